package com.belnotro.cms3;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the cameras of all connected servers; a tap shows that camera and closes the list.
 */
public class CameraList extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.camera_list_item, R.id.CameraListText,
                CMS.pCMS.getCameraNames()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // selectCamByIndex takes the 1-based local index.
        CMS.pCMS.selectCamByIndex(position + 1);
        finish();
    }
}
