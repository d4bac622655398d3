/*
 * Supplies the fixed rows of the settings list: seven labels and seven icons kept in two parallel
 * arrays indexed by position. Most rows show an arrow. The auto-login row shows a switch bound to
 * the "autologin" config preference instead. The software-download row can show a "new" badge once
 * setIsShowIv(true) has been called.
 */
package com.valrelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;

public class ConfigAdapter extends BaseAdapter {
	/**
	 * Row positions with special views. They must match the index of con_autologin (3) and
	 * con_downapk (4) in configStrings, or the switch and badge land on the wrong rows.
	 */
	private final int p_autologin = 3, p_downapk = 4;
	private Context mContext;
	String[] configStrings;
	int[] configIcon;
	private boolean isshowiv = false;
	private LayoutInflater mInflater;
	private SharedPreferencesXml spxml;

	public ConfigAdapter(Context context) {
		configStrings = new String[] {Resource.getStringById(R.string.con_suggestion), Resource.getStringById(R.string.theme),
				Resource.getStringById(R.string.con_background), Resource.getStringById(R.string.con_autologin),
				Resource.getStringById(R.string.con_downapk), Resource.getStringById(R.string.con_downxml), Resource.getStringById(R.string.con_voice) };
		
		// Must stay the same length and order as configStrings, since getView reads both with the
		// same position.
		configIcon = new int[] { R.drawable.settings_icon_feedback, R.drawable.settings_icon_bg, R.drawable.settings_icon_bg,
				R.drawable.settings_icon_login, R.drawable.settings_icon_softupda, R.drawable.settings_icon_update,R.drawable.settings_icon_voice };
		mContext = context;
		spxml = SharedPreferencesXml.init();
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only read during getView, so the badge appears once the list redraws its rows; nothing is
	 * notified here.
	 */
	public void setIsShowIv(boolean is) {
		this.isshowiv = is;
	}

	@Override
	public int getCount() {
		return configStrings.length;
	}

	@Override
	public Object getItem(int position) {
		return configStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.configlist_item, null);
			holder = new ViewHolder();
			holder.icon_iv=(ImageView) convertView.findViewById(R.id.seiconimg);
			holder.icon_text=(TextView) convertView.findViewById(R.id.icon_text);
			holder.new_iv=(ImageView) convertView.findViewById(R.id.new_iv);
			holder.icon_state=(ImageView) convertView.findViewById(R.id.sestateicon);
			holder.switchbutton=(SwitchButton) convertView.findViewById(R.id.switchbutton_timer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		
		boolean isenglish = Resource.isEnglish(mContext);
		if (isenglish) {
			// English labels are drawn 3 sp smaller than the base_size dimension, e.g. 16 sp
			// becomes 13 sp; other languages keep the layout's own text size.
			size_sp -= 3;
			holder.icon_text.setTextSize(size_sp);
		}
		
		holder.icon_text.setText(configStrings[position]);
		holder.icon_iv.setBackgroundResource(configIcon[position]);
		// Every row is reset to the arrow-only look before the switch below, because a recycled
		// view may still show the switch or badge from the row it last held.
		holder.icon_state.setBackgroundResource(R.drawable.right_arrow);
		holder.icon_state.setVisibility(View.VISIBLE);
		holder.new_iv.setVisibility(View.GONE);
		holder.switchbutton.setVisibility(View.GONE);
		switch (position) {
		case p_autologin:
			holder.switchbutton.setVisibility(View.VISIBLE);
			holder.icon_state.setVisibility(View.GONE);
			// The flag is stored as a string. Boolean.valueOf gives true only for "true" in any
			// letter case, and the default "false" covers a missing key.
			Boolean isautologin = Boolean.valueOf(spxml.getConfigSharedPreferences("autologin", "false"));
			if (isautologin == true) {
				holder.switchbutton.setChecked(true);
			} else {
				holder.switchbutton.setChecked(false);
			}
			// Each toggle writes the new state straight to the preference, so the setting is kept
			// without a separate save step.
			holder.switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						spxml.setConfigSharedPreferences("autologin", "true");
					} else {
						spxml.setConfigSharedPreferences("autologin", "false");
					}
				}
			});
			break;
		case p_downapk:
			if (isshowiv) {
				holder.new_iv.setVisibility(View.VISIBLE);
				holder.new_iv.setBackgroundResource(R.drawable.new_iv);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon_iv, icon_state,new_iv;
		TextView icon_text;
		SwitchButton switchbutton;
	}
}
