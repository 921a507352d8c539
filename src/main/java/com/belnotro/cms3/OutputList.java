/*
 * Binds to LocalService and, once connected, fills a multiple-choice list with output names from
 * CMS.pCMS and ticks each row by its current state. A Handler loop then re-syncs the ticks every
 * 700 ms while the screen is in front. Clicking a row sends its new state and arms a close
 * countdown that the loop advances.
 */
package com.belnotro.cms3;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Multi-choice list of the outputs; checking an item switches its output
 * and the list closes shortly afterwards.
 */
public class OutputList extends ListActivity {
	
	private ListView listView;
	/**
	 * 0 means no countdown is running. A click sets it to 1, each tick adds one, and the list
	 * closes once it passes 3. For example, after a click it goes 1, then 2, 3 and 4 over three
	 * ticks, so the list closes 1.4 to 2.1 s after the click.
	 */
	private static int countToClose = 0;
	private String[] outputList = {"No output"};
	private int MAXCOUNTTOCLOSE = 3;
    private Handler mHandler = new Handler();	
    
	private Runnable mCheckCurState = new Runnable(){
		public void run(){						
			setOutputState();
			
			// Rescheduled before the close test; onPause removes it, which ends the loop, and onResume
			// starts it again once the list is loaded.
			mHandler.postDelayed(this, 700);
			if(countToClose > 0)
				countToClose++;			
			if(countToClose > MAXCOUNTTOCLOSE){
				countToClose = 0;
				finishList();
			}
		}	
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	outputList = CMS.pCMS.getOutputsName();
    		loadList();
        	
        	// The field is set only here, so onResume does not start the loop before the service
        	// connects; the run() call below starts it instead.
        	listView = getListView();

    		setOutputState();
    		
        	mCheckCurState.run();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
	};
	
	
	
	public void setOutputState(){
		if(listView != null){
			for (int i = 0; i < outputList.length; i++) {
				listView.setItemChecked(i, CMS.pCMS.getOutputState(i));
			}
			listView.postInvalidate();
		}
	}
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_list);
        
        // This local shadows the field, which stays null until onServiceConnected.
        ListView listView = getListView();
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setBackgroundColor(0xff333333);
        bindService(new Intent(this, LocalService.class), mConnection, Context.BIND_AUTO_CREATE);
    }
	
	  @Override
	  public void onDestroy() {
	    unbindService(mConnection);
	    super.onDestroy();
	  }
	  
	  @Override
	  protected void onPause() {	
		    super.onPause();
        	mHandler.removeCallbacks(mCheckCurState);
	  }

	  @Override
	  protected void onResume() {
		    super.onResume();
		    if (listView != null)
		    	mHandler.post(mCheckCurState);
	  }
	  	  	   	  
	      
    
	public void loadList(){
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
        		outputList));
	}
    		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Each further click resets the countdown to 1, so the list stays open while the user
		// keeps switching outputs.
		countToClose = 1;
	    CMS.pCMS.setOutputState(position, l.isItemChecked(position), true, 1);
	}	
	
	private void finishList(){
		finish();
	}
	
}
