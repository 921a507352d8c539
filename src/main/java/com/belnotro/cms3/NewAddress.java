/*
 * Edits or creates one server entry (record type 2) of a connection, stored through
 * AddressBookDBAdapter. Callers pass the entry to edit and the connection id through the static
 * setAddresForEdit before starting the screen; a null entry means a new one. Check starts a
 * CheckConnection and a 5 s timer, and during that window setAddressValid can mark the input as
 * checked. When the timer fires, endCheckingAddress reports the result. Saving from the button or
 * the menu replaces any edited record with one built from the fields, then closes the screen.
 */
package com.belnotro.cms3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class NewAddress extends Activity {		
	private static final int SAVE_ADDRESS_ID = Menu.FIRST;
	
	private EditText editNewAddress;
	private EditText editNewName;
	private EditText editNewLogin;
	private EditText editNewPass;
	private EditText editNewPort;
	/**
	 * Camera access value from the last passed check, or from the stored record when editing;
	 * saveCurrent reads it only while checkAdr is true.
	 */
	private long m_cameraAccess;
	private AddressBookDBAdapter db;
	private Context otherAppsContext = null;
    private ProgressDialog waitingDialog;
    static int id_connect;
	/**
	 * True only after setAddressValid; checkConnection clears it, so it reflects the most recent
	 * check.
	 */
	private boolean checkAdr = false;
	public Timer checkTimer;
	/**
	 * Static, so the value from setAddresForEdit stays until the next call and is read by both
	 * onCreate and saveCurrent.
	 */
	private static String address4edit = null;
	
	public static void setAddresForEdit(String _adr, int id_con){
		address4edit = _adr;
		id_connect = id_con;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        try
        {
            // Context of this same package, on which the database adapter is opened; on failure
            // the error is logged and the context stays null.
            otherAppsContext = createPackageContext(
            "com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
           Log.e("SharedPrefTestOutput", e1.getLocalizedMessage());
        }

		setContentView(R.layout.nowy_adres);
		
		//Button Save is deactive until button check will popup good connected message
		final Button buttonSave = (Button) findViewById(R.id.savebut);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				try {
					if (saveCurrent() == true){
						finish();
					}					
				} catch (Exception e) {
					new AlertDialog.Builder(NewAddress.this).setMessage("Error: " + e.getMessage()).show();
				}
			}
		});			
		// An existing entry may be saved at once, while a new entry must be checked first.
		if(address4edit == null || address4edit.equalsIgnoreCase("")){
			buttonSave.setEnabled(false);
		}
		
		//Button Check connection
		final Button buttonCheck = (Button) findViewById(R.id.ButtonCheck);
		buttonCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				// checkConnection returns true as soon as a check has started with the required
				// fields filled, so Save is enabled before the result is known.
				if (checkConnection() == true){						
					Button buttonSave = (Button) findViewById(R.id.savebut);
					buttonSave.setEnabled(true);							
				}
			}
		});
		
		editNewName = (EditText) findViewById(R.id.newaddress);
		editNewAddress = (EditText) findViewById(R.id.serveraddress);
		editNewLogin = (EditText) findViewById(R.id.login);	
		editNewPass = (EditText) findViewById(R.id.password);
		editNewPort = (EditText) findViewById(R.id.server_port);		
       
		// get the address db...
		db = new AddressBookDBAdapter(otherAppsContext);
				
		// if address4edit != null, then we've been called for editing a connection => prefill fields.
		if (address4edit != null) {
			// After the lookup by stored key, setAddressValid keeps the record's access value, so
			// saving without a new check does not write -1.
			ServerAddress3 addres = db.get(address4edit);
			if (addres != null) {
				editNewName.setText(addres.name);
				editNewAddress.setText(addres.address);				
    			editNewLogin.setText(addres.login);
    			editNewPass.setText(addres.password);
    			editNewPort.setText(String.valueOf(addres.port));	
    			setAddressValid(addres.cameraAcc);
			}
		} else {
			editNewName.setText("");
			editNewAddress.setText("");
			editNewLogin.setText("");
			editNewPort.setText("");			
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		menu.add(0, SAVE_ADDRESS_ID, 0, R.string.saveaddress);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case SAVE_ADDRESS_ID:
				try {
					if (saveCurrent() == true){
						finish();
					}
				} catch (Exception e) {
					new AlertDialog.Builder(NewAddress.this).setMessage("Error: " + e.getMessage()).show();
				}
				handled = true;
				break;
						
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}	
		return handled;
	}
	
	
	@Override
	public void onPause() {
		this.setVisible(false);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		this.setVisible(true);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (db != null) {
			db.cleanup();
		}
		super.onDestroy();
	}	
		
	private boolean saveCurrent() {
		boolean convert = false;
		ServerAddress3 addres = new ServerAddress3(); 
		addres.name = editNewName.getText().toString();
		addres.login = editNewLogin.getText().toString();
		addres.password = editNewPass.getText().toString();
		// A leading "Port:" is stripped before parsing. Empty or non-numeric text throws
		// NumberFormatException; the Save button and the menu catch it and show it in a dialog.
		addres.port = Integer.parseInt(editNewPort.getText().toString().replace("Port:", ""));
		addres.address = editNewAddress.getText().toString();
		// -1 marks an entry whose last check did not pass; otherwise the value reported by the
		// check is kept. An edited entry keeps its stored value until a check is started.
		if (checkAdr == true)
			addres.cameraAcc = m_cameraAccess;
		else
			addres.cameraAcc = -1;
		// Type 2 is the server-entry kind; NewConnect writes the connection record itself with
		// type 1.
		addres.recType = 2;
		addres.idConnect = id_connect;
		
		// Name, login and password must be non-empty, but the address may be empty. The port was
		// parsed above, so an empty port throws before this dialog can appear.
		if (!(addres.name.equals("") || addres.login.equals("") || addres.password.equals(""))){		
			// An edit is a delete of the old record followed by an insert, not an in-place update.
			if (address4edit != null)
				db.deleteServer(address4edit,id_connect,2);
			db.insert(addres);				
			convert = true;
		}
		else
			new AlertDialog.Builder(NewAddress.this).setMessage("Error: All fields must not be null.").show();
	
		
		return convert;
	}	
	
	/**
	 * Records a passed check together with the access value it reported; saveCurrent then stores
	 * that value instead of -1.
	 */
	void setAddressValid(long cameraAcc){
		m_cameraAccess = cameraAcc;
		checkAdr = true;
	}
	
	boolean checkConnection() {
		boolean connect = false;
		// The address is not required here, unlike the other four fields.
		if (!editNewName.getText().toString().equals("") && !editNewLogin.getText().toString().equals("") && !editNewPass.getText().toString().equals("")  && !editNewPort.getText().toString().equals("")){
			startWaitingDialog();
			// Cleared before the new check, so only a setAddressValid call from now on marks the
			// input as good.
			checkAdr = false;
			// Cancelling a pending timer means repeated clicks give one report, 5 s after the last
			// click.
			if (checkTimer != null)
				checkTimer.cancel();
			checkTimer =  new Timer();			
			checkTimer.schedule(new endCheckTask(), 5000);
			ServerAddress3 addres = new ServerAddress3(); 
			addres.name = editNewName.getText().toString();
			addres.login = editNewLogin.getText().toString();
			addres.password = editNewPass.getText().toString();
			// Same "Port:" stripping as saveCurrent; non-numeric text throws NumberFormatException
			// here.
			addres.port = Integer.parseInt(editNewPort.getText().toString().replace("Port:", ""));
			addres.address = editNewAddress.getText().toString();
			addres.recType = 2;
			addres.idConnect = id_connect;
			
			// If connect returns null, no check runs, but the timer still fires and reports the
			// address as incorrect because checkAdr stays false.
			CheckConnection cc = CheckConnection.connect(addres);
			if (cc != null){
				cc.start(this);			
			}	
			connect = true;
		}
		else
			new AlertDialog.Builder(NewAddress.this).setMessage("Error: All fields must not be null.").show();
		
		return connect;
	}
	
	/**
	 * Runs on the Timer thread 5 s after the check starts, and the verdict is whatever checkAdr
	 * holds at that moment. The toasts are posted to the main looper because the timer thread has
	 * none.
	 */
	void endCheckingAddress(){		
		stopWaitingDialog();		
		Handler handler = new Handler(Looper.getMainLooper());
		if (checkAdr == true){
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(NewAddress.this, "Address is correct.",
						Toast.LENGTH_LONG).show();
				}
			});
		} else {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(NewAddress.this, "Address is incorrect.",
						Toast.LENGTH_LONG).show();
				}
			});			
		}		
	}
	
	
    public void startWaitingDialog(){
    	// Indeterminate and not cancelable by the user; stopWaitingDialog closes it when the check
    	// window ends.
    	waitingDialog = ProgressDialog.show(this, null, getText(R.string.connecting), true, false);
      }	
    public void stopWaitingDialog(){
    	try{
    		if(waitingDialog != null){
    			waitingDialog.cancel();
    		}
    	} catch(NullPointerException ex){
    	}
      }    
    
	private class endCheckTask extends TimerTask {
		public void run() {
			endCheckingAddress();	 
		}
	}	
}
