/*
 * Shows outputs and inputs in one multiple-choice list whose check marks mirror the states held by
 * CMS.pCMS. Rows 0 to sizeOutTab-1 are outputs and later rows are inputs, so input indexes are
 * shifted by sizeOutTab. A Handler reruns mCheckCurState every 700 ms to refresh the marks.
 * Clicking an output sends its new state and closes the screen a few ticks later.
 */
package com.belnotro.cms3;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class InOutList extends ListActivity
{
	private String  			outputList[]={"No output"};
	private String  			inputList[]={"No input"};
	private String  			sumaList[]={""};
	private int 				sizeInTab;	
	private int 				sizeOutTab;	
	private ListView 			listView;
	/**
	 * Static, so it is shared across instances. 0 means idle; an output click sets 1 and each tick
	 * adds one, so the count passes MAXCOUNTTOCLOSE and closes the screen on the third tick after
	 * the click.
	 */
	private static int 			countToClose=0;
	private int MAXCOUNTTOCLOSE = 3;

	
	private Handler mHandler = new Handler();
	private Runnable mCheckCurState = new Runnable()
	{
		@Override
		public void run()
		{	
			
			setInputState();
			setOutputState();
			
			// Rescheduled before the close check, so ticks continue until onDestroy removes the
			// callback.
			mHandler.postDelayed( this, 700 );
			
			if(countToClose>0) countToClose++; // closing countdown, started by an output click
			
			if(countToClose > MAXCOUNTTOCLOSE) {
				countToClose = 0;
				finishList();
			}
		}
	};		

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_list);
		getListView().setTextFilterEnabled(true);	
		listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
		
		inputList = CMS.pCMS.getInputsName();
		outputList = CMS.pCMS.getOutputsName();
		sizeInTab = CMS.pCMS.getInputCount();
		sizeOutTab = CMS.pCMS.getOutputCount();		
		
		// getOutputsName and getInputsName must hold at least the counted names, or the copies
		// below throw.
		sumaList = new String[sizeInTab + sizeOutTab];
		
		
		for(int i=0;i<sizeOutTab;i++){
			sumaList[i] = outputList[i];	
		}
	
		for(int i=0;i<sizeInTab;i++){
		sumaList[sizeOutTab+i] = inputList[i];
		}
		
		loadList();
		
		listView = getListView();
		
		
		if(sizeInTab + sizeOutTab == 0)finish();
		
		setInputState();
		setOutputState();
		// Calling run directly refreshes the marks at once and schedules the first 700 ms tick.
		mCheckCurState.run();
	}

	@Override
	public void onDestroy()
	{		
		mHandler.removeCallbacks(mCheckCurState);
		super.onDestroy();
	}	

	
	public void loadList()
	{
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,sumaList));
	}
	
	public void setOutputState()
	{
		if(listView!=null){
		for (int i = 0; i < sizeOutTab; i++) {
			listView.setItemChecked(i, CMS.pCMS.getOutputState(i));
		}
		listView.postInvalidate();
		}
	
	}
	
	private void setInputState()
	{
		
		if(listView!=null){
			for (int i = 0; i < sizeInTab; i++) {
				listView.setItemChecked(sizeOutTab+i,CMS.pCMS.getInputState(i));
			}			
		}	
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		if(position<sizeOutTab){
			countToClose = 1;
			CMS.pCMS.setOutputState(position,l.isItemChecked(position), true, 1);
		}
		else{
			// Input rows cannot be toggled by the user: the mark is reset to the reported input
			// state.
			l.setItemChecked(position, CMS.pCMS.getInputState(position - sizeOutTab));
		}
	}
	
	private void finishList()
	{
		finish();
	}
	
}
