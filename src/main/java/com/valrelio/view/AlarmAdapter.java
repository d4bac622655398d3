/*
 * Backs a list of security warnings: each row shows one WarnInfo as an icon and a sentence. The
 * icon is loaded from the first picture name in the warning's picture field. The sentence joins
 * the matching security device's name with the warning time. The device name comes from the static
 * SecurityInfo.securityinfo_list, so that list must be filled before rows are drawn.
 */
package com.valrelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.WarnInfo;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
	Context context;
	List<WarnInfo> list;
	private LayoutInflater mInflater;
	public AlarmAdapter(Context context, List<WarnInfo> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<WarnInfo> list) {
		this.list = list;
	}

	/**
	 * Clears the same list object passed to the constructor or setList, so the caller's list is
	 * emptied too; neither this nor setList notifies the view.
	 */
	public void clearAll() {
		this.list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row text size comes from the alarm_item dimension, converted from pixels to sp
		// because setTextSize(float) reads sp.
		int size = context.getResources().getDimensionPixelSize(R.dimen.alarm_item);
		int size_sp = Util.init().px2sp(context, size);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alarmmess_item, null);
			holder = new ViewHolder();
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.icon_text = (TextView) convertView.findViewById(R.id.icon_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon_text.setTextSize(size_sp);
		// 安防预警信息获取图标路径,生成bitmap
		String bapath = Comments.BasePath + Comments.LocalPath;
		Bitmap bit=null;
		WarnInfo w = list.get(position);
		String[] imagename_all;
		if (w.getWarn_allpic() != null && !w.getWarn_allpic().equals("")) {
			try {
				// Only the first colon-separated name is used: "a.jpg:b.jpg" loads a.jpg from the
				// local picture folder at 50 by 50. ":b.jpg" gives an empty first name and ":"
				// gives an empty array; both throw into the catch, which loads the no_pic
				// placeholder instead.
				imagename_all = w.getWarn_allpic().split(":");
				if (imagename_all.length > 0 && !imagename_all[0].equals("")) {
					bit = getPic.getBitmapByLM(bapath + imagename_all[0], 50, 50);
				}else{
					throw new Exception();
				}
			} catch (Exception e) {
				e.printStackTrace();
				bit = getPic.getBitmapByLM(R.drawable.no_pic, 51, 50);
			}
		}else{
			bit = getPic.getBitmapByLM(R.drawable.no_pic, 51, 50);
		}
		// 安防名称
		String sid = w.getWarn_sid();
		String name = "";
		// Linear scan: the first device whose id equals the warning's sid gives the name. If none
		// matches, the name stays empty and the message starts with the connecting word.
		int l = SecurityInfo.securityinfo_list.size();
		for (int i = 0; i < l; i++) {
			SecurityInfo s = SecurityInfo.securityinfo_list.get(i);
			if (s.getSecurity_id().equals(sid)) {
				name = s.getSecurity_name();
				break;
			}
		}
		String mess = name + Resource.getStringById(R.string.zai) + w.getWarn_time() + Resource.getStringById(R.string.alarm);
		holder.icon_iv.setImageBitmap(bit);
		holder.icon_text.setText(mess);
		return convertView;
	}

	class ViewHolder {
		ImageView icon_iv;
		TextView icon_text;
	}
}
