package com.valrelio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valrelio.R;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter of the camera strip (gridview_center_list_item) of RoomSinglePage and
 * OtherPage: the camera name follows the theme colour and language size as in MySimpleAdapter.
 */
public class MySimpleAdapterVideo extends SimpleAdapter {
	private Context mContext;

	public MySimpleAdapterVideo(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		MySimpleAdapter.setText(mContext, (TextView) v.findViewById(R.id.control_textview));
		return v;
	}
}
