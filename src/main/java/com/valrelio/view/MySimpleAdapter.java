package com.valrelio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter of RoomPage's room list (list_item): the room name follows the theme colour
 * and the English text size like the other adapters.
 */
public class MySimpleAdapter extends SimpleAdapter {
	private Context mContext;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		setText(mContext, (TextView) v.findViewById(R.id.icon_text));
		return v;
	}

	/** Only theme 1 recolours the text; English text is 3 sp under the base size. */
	static void setText(Context context, TextView tv) {
		int theme_i = Integer.valueOf(SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0"));
		if (theme_i == 1) {
			tv.setTextColor(Resource.getColor(theme_i));
		}
		if (Resource.isEnglish(context)) {
			int size = context.getResources().getDimensionPixelSize(R.dimen.base_size);
			tv.setTextSize(Util.init().px2sp(context, size) - 3);
		}
	}
}
