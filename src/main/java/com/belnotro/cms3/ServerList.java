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

public class ServerList extends ListActivity {
	/**
	 * List position of the chosen server, -1 for none. It is static so ServerAdapter can mark the
	 * row.
	 */
	private static int selected = -1;
	/**
	 * Static for the same reason; ServerAdapter reads row text from it.
	 */
	private static String[] mStrServers = null;
	private long curServerId; // id zdefiniowanego servera
	private AddressBookDBAdapter db;
	private Context otherAppsContext = null;

	@Override
	public void onPause() {
		setVisible(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reloads on every resume so changes made in NewAddress show up.
		setVisible(true);
		super.onResume();
		loadServerList();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.cleanup();
		}
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		try {
			// If the package is not found, otherAppsContext stays null and is still handed to the
			// database adapter.
			otherAppsContext = createPackageContext( "com.belnotro.cms3", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
		}        
		
		setContentView(R.layout.server_list);

		// otwarcie bazy
		db = new AddressBookDBAdapter(otherAppsContext);

		// Static fields outlive the activity, so the selection is reset on each create.
		selected = -1;
		loadServerList();
		getListView().setTextFilterEnabled(true);

		Button buttonConnection = (Button) findViewById(R.id.ButtonConnection);
		buttonConnection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connectionList();
			}
		});

		Button buttonAdd = (Button) findViewById(R.id.ButtonAddToServerList);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNewServer();
			}
		});

		Button buttonEdit = (Button) findViewById(R.id.ButtonEditServer);
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onChange();
			}
		});

		Button buttonRemove = (Button) findViewById(R.id.ButtonRemove);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRemove();
			}
		});
	}

	/**
	 * Counts names up to the first null within the first 100 slots. When there are none, it
	 * inserts the demo servers and reads again. After four reads it returns without setting an
	 * adapter, and each empty read inserts the demos again.
	 */
	private void loadServerList() {
		int countRep = 0;
		int maxAdr = 0;
		do {
			mStrServers = db.getAllServersName();
			for (int i = 0; i < 100; i++) {
				if (mStrServers[i] == null) {
					maxAdr = i;
					break;
				}
			}
			if (maxAdr == 0) {
				addDemoServer();
			}
			countRep++;
			if (countRep > 3) {
				return;
			}
		} while (maxAdr == 0);
		setListAdapter(new ServerAdapter(this, maxAdr));
	}

	/**
	 * Three demo servers plus one entry with recType 1 and an empty address. cameraAcc sets all 32
	 * low bits.
	 */
	private void addDemoServer() {
		ServerAddress3 addres = new ServerAddress3();
		addres.name = "EUROPE POLAND";
		addres.login = "demo";
		addres.password = "demo";
		addres.port = 9000;
		addres.address = "demo-eu.example";
		addres.idConnect = 0;
		addres.recType = 2;
		addres.cameraAcc = 0xFFFFFFFFL;
		db.insert(addres);
		ServerAddress3 addres2 = new ServerAddress3();
		addres2.name = "USA FLORIDA";
		addres2.login = "demo";
		addres2.password = "demo";
		addres2.port = 9000;
		addres2.address = "demo-us.example";
		addres2.idConnect = 0;
		addres2.recType = 2;
		addres2.cameraAcc = 0xFFFFFFFFL;
		db.insert(addres2);

		ServerAddress3 addres3 = new ServerAddress3();
		addres3.name = "EUROPE POLAND 2";
		addres3.login = "demo";
		addres3.password = "demo";
		addres3.port = 9000;
		addres3.address = "demo-eu2.example";
		addres3.idConnect = 0;
		addres3.recType = 2;
		addres3.cameraAcc = 0xFFFFFFFFL;
		db.insert(addres3);

		ServerAddress3 addresCon = new ServerAddress3();
		addresCon.name = "DEMO CONNECTION";
		addresCon.login = "";
		addresCon.password = "";
		addresCon.port = 0;
		addresCon.address = "";
		addresCon.idConnect = 0;
		addresCon.recType = 1;
		db.insert(addresCon);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Deletes by the id saved at click time. Selection and checked state are cleared before
	 * reloading, since positions shift.
	 */
	private void onRemove() {
		if (selected != -1) {
			db.delete(curServerId);
			selected = -1;
			int selItem = getListView().getCheckedItemPosition();
			if (selItem != ListView.INVALID_POSITION) {
				getListView().setItemChecked(selItem, false);
			}

			loadServerList();
		}
	}

	private void onChange() {
		if (selected != -1) {
			String adrName;
			adrName = mStrServers[selected];
			// NewAddress takes its input from this static setter, which must be called before the
			// activity starts.
			NewAddress.setAddresForEdit(adrName, -1);

			Intent addressIntEdit = new Intent().setClass(this, NewAddress.class);
			startActivity(addressIntEdit);
		}
	}

	private void onNewServer() {
		// An empty name opens NewAddress for a new entry.
		NewAddress.setAddresForEdit("", -1);
		Intent addressIntEdit = new Intent().setClass(this, NewAddress.class);
		startActivity(addressIntEdit);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the position itself, so selected ends up equal to the clicked position.
		selected = Integer.valueOf(l.getItemAtPosition(position).toString());
		if (selected != -1) {
			ServerAddress3 address = db.get(mStrServers[selected]);
			curServerId = address.id;
		}
		// Redraws the rows, so the check icon moves to the tapped one.
		((BaseAdapter) l.getAdapter()).notifyDataSetChanged();
	}

	private void connectionList() {		
		// Finishing first keeps this list off the back stack.
		finish();
		Intent addressInt = new Intent().setClass(this, AddresBookList.class);
		startActivity(addressInt);
	}

	/**
	 * The row count is fixed when the adapter is built; loadServerList builds a new one after each
	 * change.
	 */
	private static class ServerAdapter extends BaseAdapter {
		private int countAdr;
		private LayoutInflater mInflater;
		private Bitmap mIcon1;

		public ServerAdapter(Context context, int maxAdr) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			countAdr = maxAdr;
			mInflater = LayoutInflater.from(context);

			mIcon1 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.btn_check_on);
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
		 * The position itself identifies the server name in the array.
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
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text,
						null);

				// Creates a ViewHolder and store references to the two children
				// views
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

			holder.text.setText(mStrServers[position]);
			// The icon is cleared explicitly because recycled rows keep the previous bitmap.
			if (position != selected) {
				holder.icon.setImageBitmap(null);
			} else {
				holder.icon.setImageBitmap(mIcon1);
			}

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
}
