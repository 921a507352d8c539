package com.belnotro.cms3;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SelectServer extends ListActivity {

	/**
	 * Static, so the selection and server names outlive this activity instance; ServerAdapter is a
	 * static nested class and reads mStrServers directly.
	 */
	private static int selected = -1;
	private static String[] mStrServers = null;
	private AddressBookDBAdapter db;
	/**
	 * Both values come from setConnectionId and stay 0 until it is first called.
	 */
	private static int m_ConnectionId;
	private static int m_indexForNew;
	private Context otherAppsContext = null;


	public void onPause() {
	     this.setVisible(false);
	     super.onPause();
	}

	public void onResume() {
        this.setVisible(true);
		super.onResume();
		// Reloading here makes names added or changed while the screen was hidden show up when it
		// returns.
		this.loadServerList();
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		try {
			otherAppsContext = this.createPackageContext("com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
		}   
       	
        setContentView(R.layout.select_server);
        
        db = new AddressBookDBAdapter(otherAppsContext);

        // Reset because the field is static and may still hold a pick from an earlier visit.
        selected = -1;
		this.loadServerList();
        

        getListView().setTextFilterEnabled(true);
           
    }
    
	protected void onDestroy() {
		if (db != null) db.cleanup();
		super.onDestroy();
	}

	/**
	 * If the database has no names, the demo servers are inserted and the names read again. After
	 * four empty reads the method returns without setting an adapter.
	 */
	private void loadServerList() {
	    int maxAdr = 0;
	    int countRep = 0;

	    do {
		   mStrServers = db.getAllServersName(); 

		    // number of names is the index of the first empty slot
		    for (int i = 0; i < 100; i++) {
		    	if (mStrServers[i] == null) {
		    		maxAdr = i;
		    		break;
		    	}
		    }
		    
		    // An empty address book is seeded so the list always offers something to connect to.
		    if (maxAdr == 0) {
		    	addDemoServer();
		    }
		    
		    // Stops the retries once four reads have come back empty.
		    if (++countRep > 3) return;

	    } while (maxAdr == 0);	    
	    
        getListView().setAdapter(new ServerAdapter(this, maxAdr));           
	}
	
	private void addDemoServer() {

        ServerAddress3 addres = new ServerAddress3();

        addres.name = "EUROPE POLAND";
        addres.login = "demo";
        addres.password = "demo";
        addres.port = 9000;
        addres.address = "demo1.example";
        addres.idConnect = 0;
        addres.recType = 2;
        // All 32 low bits set.
        addres.cameraAcc = 0xFFFFFFFFL;
        db.insert(addres);

        addres = new ServerAddress3();

        addres.name = "USA FLORIDA";
        addres.login = "demo";
        addres.password = "demo";
        addres.port = 9000;
        addres.address = "demo2.example";
        addres.idConnect = 0;
        addres.recType = 2;
        addres.cameraAcc = 0xFFFFFFFFL;
        db.insert(addres);

        addres = new ServerAddress3();

        addres.name = "EUROPE POLAND 2";
        addres.login = "demo";
        addres.password = "demo";
        addres.port = 9000;
        addres.address = "demo3.example";
        addres.idConnect = 0;
        addres.recType = 2;
        addres.cameraAcc = 0xFFFFFFFFL;
        db.insert(addres);

        addres = new ServerAddress3();

        addres.name = "DEMO CONNECTION";
        addres.login = "";
        addres.password = "";
        addres.port = 0;
        addres.address = "";
        addres.idConnect = 0;
        // This entry keeps empty address, login and port and uses recType 1, unlike the three
        // recType 2 servers above.
        addres.recType = 1;
        db.insert(addres);
        
	}

    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns the row position, so the parsed value is an index into mStrServers.
        selected = Integer.valueOf(l.getItemAtPosition(position).toString());
        
        if  (selected != -1) {
        	ServerAddress3 addresCon = new ServerAddress3();

            // The name is the server name followed by the connection id, e.g. "USA FLORIDA" with
            // id 2 gives "USA FLORIDA2".
            addresCon.name = mStrServers[selected] + m_ConnectionId;
            addresCon.address = mStrServers[selected];
            addresCon.login = "";
            addresCon.password = "";
            addresCon.port = 0;
            addresCon.idConnect = m_ConnectionId;
            addresCon.index = m_indexForNew;
            // The stored address is the server's name, not its host.
            addresCon.recType = 3;
            db.insert(addresCon);

        	this.finish();
        }
    }

    /**
     * Call this before opening the screen; the values go into the record that onListItemClick
     * inserts.
     */
    public static void setConnectionId(int mCurConnectId, int indexForNew) {
        m_ConnectionId = mCurConnectId;
        m_indexForNew = indexForNew;
    }

	private static class ServerAdapter extends BaseAdapter {

        private int countAdr;

		public ServerAdapter(Context context, int maxAdr) {
            this.countAdr = maxAdr;

            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is the number of server names.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return countAdr;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            // onListItemClick parses this value back into an index.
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
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                // Creates a ViewHolder and store a reference to the child view
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(mStrServers[position]);

            return convertView;
        }

        static class ViewHolder {
            TextView text;
        }

        private LayoutInflater mInflater;
    }

}
