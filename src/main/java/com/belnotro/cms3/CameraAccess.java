/*
 * Lets the user choose which of a server's accessible cameras are selected, kept as a bit mask.
 * setCamAcc must run before the activity starts, because it puts the current mask, the NewConnect
 * and the list of accessible cameras into static fields. onCreate turns the mask into one check
 * state per list row, and the adapter shows and toggles those states. onPause folds the states
 * back into a mask and hands it to NewConnect.setCameraSelected.
 */
package com.belnotro.cms3;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Wybor kamer.
 * 
 */
public class CameraAccess extends ListActivity {

    /**
     * Bit n set means camera n is selected; onCreate reads it and onPause rebuilds it.
     */
    static private long CamSelected;                /* Maska wybranych kamer */
    static private String[] camera_names;           /* Lista nazw kamer */
    /**
     * camIndex[row] is the camera number shown at that list row, so rows and mask bits can be
     * mapped in both directions.
     */
    static private int[] camIndex = new int[32];    /* Indeksy kamer - tablica dostepnych */
    static private boolean[] checkBoxTable = new boolean[32];
    static private int declareCamCount;
    static private NewConnect pNewConnect;
    public static int countCam;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.camera_access);
        
        checkBoxTable = new boolean[32];
        // Rows are checked from the mask through camIndex: with CamSelected 0b00100 and camIndex
        // {0, 2, 4}, only row 1 is checked, and every later slot stays false.
        for (int i = 0; i < declareCamCount; i++ )  {
            int svrIn = camIndex[i];
            long tn = 1 << svrIn;
            if ((tn & CamSelected) != 0)
                checkBoxTable[i] = true;
            else
                checkBoxTable[i] = false;
        }

        setListAdapter(new CameraListAdapterWithCheckBox(this, camera_names, checkBoxTable));

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listView.setBackgroundColor(0x55000000);
        
        final CheckBox button_selall = (CheckBox)findViewById(R.id.CheckBoxSelectAll);
        button_selall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                clickSelectAll(button_selall.isChecked());
            }
        });
    }

    public static void setCamAcc(long mCameraSelected, NewConnect newConnect, String[] camNames, int maxCamCount, long serverCameraAccess) {
        CamSelected = mCameraSelected;
        pNewConnect = newConnect;
        
        // -1 means no separate access mask was given, so the selected mask doubles as the list of
        // cameras to show.
        if (serverCameraAccess == -1)
            serverCameraAccess = mCameraSelected;
        
        // In the first pass, serverCameraAccess 0b10101 gives camIndex {0, 2, 4}, which is three
        // rows.
        int countCam = 0;
        for (int i = 0; i < 32; i++) {
            long tn = 1 << i;
            if ((tn & serverCameraAccess) != 0) {
                camIndex[countCam] = i;
                countCam++;
            }
        }
        
        camera_names = new String[countCam];
        countCam = 0; // indeks w camera_names[]
        for (int i = 0; i < 32; i++) {
            long tn = 1 << i;
            if ((tn & serverCameraAccess) != 0)
                camera_names[countCam++] = camNames[i];
            }
        // After the second pass the counter equals the row count, which is 3 in the example above.
        declareCamCount = countCam;
    }
    
    public void onPause()
    {
        // The mask is rebuilt from zero so that unchecked cameras drop out. Each row adds a
        // distinct bit, so adding is the same as OR-ing.
        CamSelected = 0;
        
        ListView listView = getListView();
        int count = ((CameraListAdapterWithCheckBox)listView.getAdapter()).getCount();
        int i;
        for (i=0; i<count; i++) {
            long tn;
            boolean st = ((CameraListAdapterWithCheckBox)listView.getAdapter()).getCheckBoxState(i);
            if ( st == true) {
                tn = 1L << camIndex[i];
                CamSelected += tn;
            }
        }

        pNewConnect.setCameraSelected(CamSelected);
        
        super.onPause();
    }
    
    public void clickSelectAll (boolean state) {
        ListView listView = getListView();
        // getChildCount covers only the row views now on screen, and their check boxes are set
        // directly. setStateForAll covers every row, including rows off screen, whose views read
        // the table when they are next bound.
        for (int i=0; i < listView.getChildCount(); i++) {
            LinearLayout li = (LinearLayout)listView.getChildAt(i);
            CheckBox c = (CheckBox)li.getChildAt(2);
            c.setChecked(state);
        }
        ((CameraListAdapterWithCheckBox)listView.getAdapter()).setStateForAll(state);
        listView.invalidate();
        listView.requestLayout();
    }
}
