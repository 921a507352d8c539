/*
 * Lists the saved connections from the address-book database, marks the clicked row with a check
 * icon, and routes the button bar to connect, add, edit, remove or switch to the server list. An
 * empty database is seeded with demo records before the list is shown. onListItemClick sets the
 * static selected index plus the address and curConnectId fields, which onConnect, onChange and
 * onRemove then read. The static mStrings array is shared with the row adapter, so loadAddressList
 * must fill it before any row is drawn.
 */
package com.belnotro.cms3;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AddresBookList extends ListActivity {

    private final static int NEW_ADDRESS_ID = Menu.FIRST;
    private final static int CHANGE_ID = Menu.FIRST + 1;
    private final static int REMOVE_ID = Menu.FIRST + 2;
    private final static int OPEN_ADDRESS_ID = Menu.FIRST + 3;

    /**
     * Context for this package from createPackageContext; stays null if the lookup fails, and the
     * database adapter is built from it.
     */
    private Context otherAppsContext = null;
    private AddressBookDBAdapter db;
    /**
     * Connection names indexed by list position; static so the static adapter class can read them.
     */
    private static String[] mStrings = null;

    /**
     * Highest connection id, refreshed on each load; onNewConnect gives a new connection this
     * value plus one.
     */
    private int maxConnectionId = -1;

    /**
     * List position of the checked row, or -1 for none; static so the adapter can compare each row
     * against it.
     */
    private static int selected = -1;
    /**
     * Record of the checked row; null until a row is clicked and again after a removal.
     */
    private ServerAddress3 address;
    private int curConnectId;

    @Override
    public void onPause() {
        setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        setVisible(true);
        super.onResume();
        // Reloads on each resume so changes saved while another screen was on top appear in the
        // list.
        loadAddressList();
    }

    @Override
    protected void onDestroy()
    {
        if(db!=null)
            db.cleanup();
        super.onDestroy();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {
            // Builds a context for this app's own package, ignoring security checks; on failure
            // only a log line is written.
            otherAppsContext = createPackageContext("com.belnotro.cms3",
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
        }

        setContentView(R.layout.address_book);

        db = new AddressBookDBAdapter(this.otherAppsContext);
        // Static state outlives earlier instances, so the selection is reset for each new screen.
        selected= -1;

        loadAddressList();
        getListView().setTextFilterEnabled(true);        
        address = null;
        
        
        
        Button button_servery = (Button)findViewById(R.id.ButtonServery);
        button_servery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                serverList();
            }
        });
        
        Button button_open = (Button)findViewById(R.id.ButtonOpen);
        button_open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConnect();
            }
        });
        
        Button button_new = (Button)findViewById(R.id.ButtonNewConnect);
        button_new.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNewConnect();
            }
        });
        
        Button button_change = (Button)findViewById(R.id.ButtonChange);
        button_change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onChange();
            }
        });
        
        Button button_remove = (Button)findViewById(R.id.ButtonRemove);
        button_remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRemove();
            }
        });
    }
    
    /**
     * Reads the names and highest id, counts the leading non-null names, and seeds demo servers
     * while that count is zero, then installs an adapter sized to the count.
     */
    private void loadAddressList()
    {
        int countRep= 0;
        int maxAdr= 0;

        do
        {
            mStrings= db.getConnectionName();
            maxConnectionId= db.getMaxConnectionId();

            // Scans at most 100 slots of the names array.
            for(int i= 0; i< 100; i++)
            {
                // The first null ends the names and its index is the row count: three names then
                // null gives maxAdr 3.
                if(mStrings[i] == null) // koniec!
                {
                    maxAdr= i;
                    break;
                }
            }

            if(maxAdr==0) // baza pusta
            {
                // dodaj demo servery
                addDemoServer();
            }

            countRep++;

            // Caps the loop at four passes, each of which may insert another demo set if the
            // database still reads as empty; on giving up no adapter is set.
            if(countRep>3)
            {
                return;
            }
        } while (maxAdr == 0); // dopoki nie zostana dodane servery

        setListAdapter(new AddressBookAdapter(this, maxAdr));
    }

    /**
     * Inserts three pairs, each a recType 2 record with host and port followed by a recType 3
     * record whose address is the first record's name and whose index is 1, 2 or 3. A recType 1
     * record named DEMO CONNECTION with empty fields follows; every record uses idConnect 0.
     */
    private void addDemoServer()
    {
        ServerAddress3 addres = new ServerAddress3();
        addres.name = "EUROPE POLAND";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "demo-eu.example";
        addres.idConnect= 0;
        addres.recType= 2;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        addres = new ServerAddress3();
        addres.name = "EUROPE POLAND0";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "EUROPE POLAND";
        addres.idConnect= 0;
        addres.recType= 3;
        addres.index= 1;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        addres = new ServerAddress3();
        addres.name = "USA FLORIDA";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "demo-us.example";
        addres.idConnect= 0;
        addres.recType= 2;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        addres = new ServerAddress3();
        addres.name = "USA FLORIDA0";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "USA FLORIDA";
        addres.idConnect= 0;
        addres.recType= 3;
        addres.index= 2;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        addres = new ServerAddress3();
        addres.name = "EUROPE POLAND 2";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "demo-eu2.example";
        addres.idConnect= 0;
        addres.recType= 2;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        addres = new ServerAddress3();
        addres.name = "EUROPE POLAND 20";
        addres.login = "demo";
        addres.password = "demo";
        addres.port= 9000;
        addres.address= "EUROPE POLAND 2";
        addres.idConnect= 0;
        addres.recType= 3;
        addres.index= 3;
        addres.cameraAcc= 4294967295L;

        db.insert(addres);

        ServerAddress3 addresCon = new ServerAddress3();
        addresCon.name = "DEMO CONNECTION";
        addresCon.login = "";
        addresCon.password = "";
        addresCon.port= 0;
        addresCon.address= "";
        addresCon.idConnect= 0;
        addresCon.recType= 1;

        db.insert(addresCon);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    
    /**
     * Does nothing unless a row is checked; otherwise deletes that connection by its id, clears
     * all selection state, and reloads the list.
     */
    private void onRemove() {
        if (selected!=-1)
        {
            db.deleteConnection(curConnectId);
            selected= -1;
            address= null;

            // Unchecks the row in the ListView too, so its own checked position does not survive
            // the reload.
            int selItem= getListView().getCheckedItemPosition();
                if(selItem!= -1)
                    getListView().setItemChecked(selItem, false);

            loadAddressList();
        }
    }

    /**
     * Requires a clicked row; the connection id is handed to NewConnect through its static setter
     * before that screen starts.
     */
    private void onChange() {
        if(address!=null)
        {
            NewConnect.setConnectForEdit(curConnectId);

            Intent connectEdit = new Intent().setClass(this, NewConnect.class);
            startActivity(connectEdit);
        }
    }

    private void onNewConnect() {
        // The new id is one above the current maximum: a highest id of 4 gives 5.
        NewConnect.setConnectForEdit(maxConnectionId+1);

        Intent connectEdit = new Intent().setClass(this, NewConnect.class);
        startActivity(connectEdit);
    }
    
    /**
     * Loads the server addresses of the checked connection and, when the list is not null, passes
     * them with the checked record to the shared CMS instance; then releases the database and
     * closes this screen.
     */
    private void onConnect() {
        if (address!=null)
        {
            List<ServerAddress3> adrList = db.getServerAddress(curConnectId);
            db.getConnectionParameters(curConnectId);
            
            if (adrList!=null)
                CMS.pCMS.connectServers(adrList, address);
            
            db.cleanup();
            finish();
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's getItem returns the position itself, so toString and Integer.valueOf turn
        // it back into the same int index.
        selected =  Integer.valueOf(l.getItemAtPosition(position).toString());

        if (selected!=-1)
        {
            // Fetches the full record by its name, so the row text must match a stored connection
            // name.
            address = db.get(mStrings[selected]);
            curConnectId= address.idConnect;
        }
        ((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
    }
    
    private void finishAfterButtonClick() {
        finish();
    }
    
    /**
     * Closes this screen first and then starts the server list in its place.
     */
    private void serverList(){
        finish();
        Intent serverList = new Intent().setClass(this, ServerList.class);
        startActivity(serverList);
    }
    
    private static class ViewHolder {
        TextView text;
        ImageView icon;
    }

    /**
     * Row adapter reading names from the static mStrings and the check from the static selected
     * index, so it holds no reference to the activity.
     */
    private static class AddressBookAdapter extends BaseAdapter {
        /**
         * Fixed at construction; each reload builds a new adapter with a fresh count.
         */
        private int countAdr;
        
        private LayoutInflater mInflater;

        private Bitmap mIcon1;

        public AddressBookAdapter(Context context, int maxAdr) {
            countAdr= maxAdr;

            mInflater = LayoutInflater.from(context);

            // Decoded once here and shared by every row that shows the check.
            mIcon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_check_on);
        }

        /**
         * The number of items in the list is the number of loaded connection
         * names.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return countAdr;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data.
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
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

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
            // Only the checked row gets the icon; other rows clear it explicitly because a
            // recycled view may still show it.
            if (position!=selected)
            {
                holder.icon.setImageBitmap(null);
            }
            else
            {
                holder.icon.setImageBitmap(mIcon1);
            }
            
            
            return convertView;
        }
    }
}
