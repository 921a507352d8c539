package com.belnotro.cms3;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Edits one connection (a recType 1 record) and the ordered list of servers that belong to it.
 */
public class NewConnect extends ListActivity{
	private AddressBookDBAdapter db;
	private Context otherAppsContext = null;
	private EditText editNewConnectName;
	/**
	 * Index into mStrings of the chosen row, or -1 for none. It is static and reset in onCreate.
	 */
	private static int selected = -1;
	private int maxAdr;
	private int maxIndex;
	/**
	 * Server names of the current connection; the first null entry ends the list.
	 */
	private static String[] mStrings = null;	
	ListView list;
	ServerAddress3 connectionAdr;
    private ProgressDialog waitingDialog;	
    private static int m_curConnectId;
    private String m_curEditServer;
    public Timer startCameraDlgTimer;
    private long m_cameraAccess;
    private long serverCameraAccess;
    private int maxCamCount;
    /**
     * 32 camera name slots. onCamButton fills them with defaults before each check, and
     * setCameraName overwrites them while the check runs.
     */
    private static final String[] cam_names = { "-", "-", "-", "-", "-", "-", "-", "-","-",
    									"-","-","-",
										"-","-","-",
										"-","-","-",
										"-","-","-",
										"-","-","-",
										"-","-","-",
										"-","-","-",
										"-","-"};
	/**
	 * Set false while SelectServer or CameraAccess is open, so the pause caused by launching it does
	 * not delete an unsaved connection. onResume sets it back to true.
	 */
	private boolean deleteWrongAdr = true;	
	
	/**
	 * Call this before launching; -1 means there is no stored connection to load.
	 */
	public static void setConnectForEdit(int curConnectId) {
		m_curConnectId = curConnectId;		
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
        try {           
            otherAppsContext = createPackageContext("com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
           Log.e("SharedPrefTestOutput", e1.getLocalizedMessage());
        }		
		    
		setContentView(R.layout.new_connect);
		
		db = new AddressBookDBAdapter(otherAppsContext);
		selected = -1;

		getListView().setTextFilterEnabled(true);
		editNewConnectName = (EditText) findViewById(R.id.newaddress);
		
		// connectionAdr stays null for a new connection until it is saved. onPause relies on this.
		if (m_curConnectId != -1) {
			connectionAdr = db.get(m_curConnectId);
			if (connectionAdr != null) {
				editNewConnectName.setText(connectionAdr.name);
			}	
		}		
		
		final Button button_add = (Button) findViewById(R.id.ButtonAddToServerList);
		button_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				selected = -1;
				onAddNew();
			}
		});
		
		final Button button_camera = (Button) findViewById(R.id.ButtonCamera);
		button_camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				if (selected != -1)
					onCamButton(selected);
			}
		});
		
		final Button button_delete = (Button) findViewById(R.id.ButtonDeleteServer);
		button_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				onRemove();
			}
		});
		final Button button_up = (Button) findViewById(R.id.ButtonUpServer);
		button_up.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				onServerUp();
			}
		});
		final Button button_down = (Button) findViewById(R.id.ButtonDownServer);
		button_down.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				onServerDown();
			}
		});
		
		final Button buttonSave = (Button) findViewById(R.id.ButtonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				try {
					if (saveCurrentConnection() == true){
						finish();
					}					
				} catch (Exception e) {
					new AlertDialog.Builder(NewConnect.this).setMessage("Error: " + e.getMessage()).show();
				}
			}
		});			
	}
	@Override
	public void onPause() {
		this.setVisible(false);
		// A connection that was never saved is removed again
		if ((connectionAdr == null) && (deleteWrongAdr == true))
			db.deleteConnection(m_curConnectId);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		this.setVisible(true);
		deleteWrongAdr = true;
		super.onResume();
		// Reloaded on every resume, so servers added in SelectServer show up.
		loadAddressList();
	}
	
	@Override
	protected void onDestroy() {
		if (db != null) {
			db.cleanup();
		}
		super.onDestroy();
	}
	
	
    public void onAddNew() {
       	deleteWrongAdr = false;
        // Hands over the connection id and the highest index from the last list load.
        SelectServer.setConnectionId(m_curConnectId,maxIndex);
        Intent serverL = new Intent().setClass(this,SelectServer.class);
        startActivity(serverL);
    }
    
    private void onRemove() {
    	if (selected != -1){
			String adrName = mStrings[selected];
			// Servers are stored under their name followed by the connection id, e.g. "Office"
			// with id 5 gives "Office5".
			db.deleteServer(adrName + m_curConnectId, m_curConnectId,3);
			selected = -1;
			// Clears the check mark so that no row stays marked after the list shrinks.
			int selItem = getListView().getCheckedItemPosition();
			if(selItem != -1)
				getListView().setItemChecked(selItem, false);
			loadAddressList();
    	}
    	
    }
    
    private void loadAddressList() {
		// if we have any records, populate list
    	maxAdr = 0;
    	mStrings = db.getAllServerNamesForCon(m_curConnectId);
    	maxIndex = db.getMaxIndex();
    	// Scans at most 100 slots and stops at the first null. If there is no null within those
    	// slots, maxAdr stays 0 and the list shows empty.
    	for (int i=0; i<100; i++){
    		if (mStrings[i] == null){
    			maxAdr = i;
    			break;
    		}
    	}
		getListView().setAdapter(new AddressBookAdapter(this, maxAdr));
    }

    /**
     * Rows come from mStrings. The row count is fixed when the adapter is built, so a new adapter
     * is made on every reload.
     */
    private class AddressBookAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mIcon1;
		private int countAdr;
		
		public AddressBookAdapter(Context context, int maxAdr) {
			countAdr = maxAdr;
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// Icons bound to the rows.
			mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_check_on);			
		}

		/**
		 * The number of items in the list is the number of addresses
		 * in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return countAdr;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficient to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls to findViewById() on each row.
			ViewHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
				convertView.setId(position);
				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Bind the data efficiently with the holder.
			holder.text.setText(mStrings[position]);
			// Recycled rows keep their old bitmap, so non-selected rows must clear the icon
			// explicitly.
			if(position != selected){
				holder.icon.setImageBitmap(null);
			}
			else
				holder.icon.setImageBitmap(mIcon1);
			
			return convertView;
			
		}

		class ViewHolder {
			TextView text;
			ImageView icon;			
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the position itself, so this parses back the same row index.
		selected = Integer.valueOf(l.getItemAtPosition(position).toString());
		((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
	}

	private boolean saveCurrentConnection () {
		boolean save = false;
		// The previous record is replaced by a fresh insert rather than updated.
		if (connectionAdr != null)
			db.delete(connectionAdr.id);		
		ServerAddress3 addres = new ServerAddress3(); 
		addres.name = editNewConnectName.getText().toString();
		addres.login = "";
		addres.password = "";
		addres.port = 0;
		addres.address = "";
		addres.cameraAcc = 0;
		addres.recType = 1;
		addres.idConnect = m_curConnectId;
		
		if (addres.name.equals("")){
			new AlertDialog.Builder(NewConnect.this).setMessage("Error: Connection name must not be null").show();
		}	
		else {
			db.insert(addres);
			connectionAdr = addres;
			save = true;
		}
		
		
		return save;
	}

	protected void onServerDown() {
		// A next row must exist, so selected can be at most maxAdr - 2.
		if(selected != -1 && selected < maxAdr-1 ){
			String next_adr = mStrings[selected+1];
			String cur_adr = mStrings[selected];
			ServerAddress3 next_adr3 = db.get(next_adr + m_curConnectId);
			ServerAddress3 cur_adr3 = db.get(cur_adr + m_curConnectId);
			int in1 = cur_adr3.index;
			int in2 = next_adr3.index;
			// The two records swap their index values, and the selection moves with the row.
			db.update_id(cur_adr3.id, in2);
			db.update_id(next_adr3.id, in1);
			selected++;
			loadAddressList();
		}
	}

	protected void onServerUp() {
		// The first row (index 0) cannot move up.
		if(selected >= 1 ){
			String prev_adr = mStrings[selected-1];
			String cur_adr = mStrings[selected];
			ServerAddress3 prev_adr3 = db.get(prev_adr + m_curConnectId);
			ServerAddress3 cur_adr3 = db.get(cur_adr + m_curConnectId);
			int in1 = cur_adr3.index;
			int in2 = prev_adr3.index;
			db.update_id(cur_adr3.id, in2);
			db.update_id(prev_adr3.id, in1);
			selected--;
			loadAddressList();
		}
	}

	
    public void startWaitingDialog(){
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
    
	private class startCameraDlgTask extends TimerTask {
		public void run() {
			startCameraDialog();	 
		}
	}	
	
	/**
	 * Runs from the timer 5 seconds after onCamButton. It uses whatever names, count and access
	 * the check reported by then.
	 */
	void startCameraDialog(){
		stopWaitingDialog();
		CameraAccess.setCamAcc(m_cameraAccess,this, cam_names, maxCamCount, serverCameraAccess);		
		deleteWrongAdr = false;
		Intent addressInt = new Intent().setClass(this, CameraAccess.class);
		startActivity(addressInt);
	}
	
	void onCamButton(int index) {	
		startWaitingDialog();
		// Defaults "Camera 1" to "Camera 32" for slots 0 to 31.
		for (int i = 1; i < 33; i++)
			cam_names[i - 1] = "Camera " + i;		
		CMS.pCMS.getCMSView().getThread().clearMultiBitmap();		
		if (startCameraDlgTimer != null)
			startCameraDlgTimer.cancel();
		startCameraDlgTimer =  new Timer();			
		startCameraDlgTimer.schedule(new startCameraDlgTask(), 5000);		
		m_curEditServer = mStrings[index];
		ServerAddress3 addres = db.get(m_curEditServer);

		m_cameraAccess = db.getAccess(m_curEditServer,m_curConnectId);
		// These stay -1 and 0 unless setCameraName is called during the check.
		serverCameraAccess = -1;		
		maxCamCount = 0;		
		CheckConnection cc = CheckConnection.connect(addres);
		if (cc != null){
			cc.start(this);
		}	
	}
	
	/**
	 * camNr is a zero-based slot, 0 to 31.
	 */
	void setCameraName(int camNr, String camName, int maxCameraNumber, long camAcc){
		cam_names[camNr] = camName;
		maxCamCount  = maxCameraNumber;
		serverCameraAccess = camAcc;
	}

	/**
	 * The selection is stored for the server last opened by onCamButton.
	 */
	void setCameraSelected(long CamSelected){
		db.updateAccess(m_curEditServer, m_curConnectId, CamSelected);
	}
}
