package com.belnotro.cms3;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Implements list adapter for handler with listView. Show the label, check box and small image each of anchor.
 * */
public class CameraListAdapterWithCheckBox extends BaseAdapter {

    public static class ViewHolder{
        public TextView text;
        public ImageView image;
        public CheckBox check;
    }

    private String[] data;
	/**
	 * Static, so every adapter uses the inflater of the most recently built one.
	 */
	private static LayoutInflater inflater = null;
	private boolean[] checkBoxTable = null;

	public CameraListAdapterWithCheckBox(CameraAccess parent, String[] cameraList, boolean[] checkBT) {
		data = cameraList;
		inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept by reference, so toggles made here are exactly what CameraAccess.onPause reads
		// back.
		checkBoxTable = checkBT;
	}
	
	public boolean getCheckBoxState (int pos) {
	    return checkBoxTable[pos];
	}
	
	public void setStateForAll(boolean state) {

	    // Loops over data.length, so the table must be at least as long as the name list;
	    // CameraAccess passes 32 entries.
	    for (int i=0; i<data.length; i++)
	        checkBoxTable[i] = state;
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    ViewHolder holder;

	    if (convertView == null) {
	        vi = inflater.inflate(R.layout.camera_list_item_with_checkbox, null);
	        holder = new ViewHolder();
	        holder.text = (TextView) vi.findViewById(R.id.CameraListText);
	        holder.image = (ImageView) vi.findViewById(R.id.CameraListImage);
	        holder.check = (CheckBox) vi.findViewById(R.id.CheckBox);
	        // Attached only to fresh views and the position argument is ignored: the row is read
	        // from the checkbox text, which is rewritten on every bind, so a recycled view toggles
	        // its current row.
	        holder.check.setOnClickListener(new myOnClickListener(position));
	        vi.setTag(holder);
	    } else {
            holder = (ViewHolder) vi.getTag();
	    }

	    // Set the text (invisible position number, read back by the click listener)
	    holder.check.setText(String.valueOf(position));
	    // Alpha 0 makes the row number fully transparent.
	    holder.check.setTextColor(0x00);
	    holder.text.setText(data[position]);

	    Bitmap bm = CMS.pCMS.getCMSView().getThread().getMultiViewBitmap(position);
	    // With no bitmap the image is cleared, so a recycled view does not keep the image of the
	    // row it showed before.
	    if (bm != null) {
	        holder.image.setImageBitmap(bm);
	    } else {
	        holder.image.setImageBitmap(null);
	    }
	    
	    // Set the selected state
	    holder.check.setChecked(checkBoxTable[position]);
	    return vi;
	}

    public class myOnClickListener implements View.OnClickListener {
        myOnClickListener(int position){
        }
        
        public void onClick(View v){
            CheckBox checkBox =(CheckBox)v;
            // Parses the row number written in getView back to an index.
            String textId = (String)checkBox.getText();
            Integer pp=Integer.valueOf(textId);
            checkBoxTable[pp] = !checkBoxTable[pp];
        }
    }
}
