/*
 * Shows the input names in a read-only multiple-choice list whose check marks come from CMS.pCMS.
 * The list is filled only after the bound LocalService connects. Clicks put each mark back to the
 * reported input state instead of toggling it.
 */
package com.belnotro.cms3;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class InputList extends ListActivity
{
	private String  inputList[]={"No input"};
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_list);
				
			
        ListView listView = this.getListView();
		getListView().setTextFilterEnabled(true);	
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected then fills the list,
		// and onDestroy unbinds to match this call.
		bindService(new Intent(this, LocalService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		unbindService(mConnection);
		super.onDestroy();
	}	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);		
	}
	
	private ServiceConnection mConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			inputList= CMS.pCMS.getInputsName();
			
			int sizeInTab = CMS.pCMS.getInputCount();
			
			// The adapter must be set before setItemChecked, which applies marks to the rows of
			// the current list.
			loadList();
			
			ListView listView = getListView();
			
			for (int i = 0; i < sizeInTab; i++) 
			{
				listView.setItemChecked(i, CMS.pCMS.getInputState(i));
			}
            
		}


		@Override
		public void onServiceDisconnected(ComponentName className) {}	
	};	
	
	
	public void loadList()
	{
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,inputList));
	}	

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		ListView listView=getListView();
		// Overrides the toggle the list just made, so marks only follow the input states.
		listView.setItemChecked(position,CMS.pCMS.getInputState(position));
	}
}
