/*
 * Binds a list of scene maps to inflated list_item rows, and treats the final entry as an "add"
 * tile. getView reads the display text from the maps, but the send action comes from
 * SceneInfo.sceneinfo_list at the same position, so both lists must line up. A tap either
 * broadcasts an event through Util or turns a scene action into a request packet from Protocol.
 * That packet is sent on a new SendThread, throttled by sendCommand.
 */
package com.valrelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.IconInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: SceneAdapter[场景适配器]
 * </p>
 */
public class SceneAdapter extends BaseAdapter {

	private Context mContext;
	/* 定义一个LayoutInflater用来加载列表的项 */
	private LayoutInflater mInflater;
	/* 定义信息对象列表集合的元素 */
	List<Map<String, Object>> scene_items;
	/**
	 * Time of the last accepted send. Starting at -1 lets the first tap through, because its
	 * difference from the current time is far above 400.
	 */
	private long send_time = -1;
	private Protocol pr;

	public SceneAdapter(Context context,
			List<Map<String, Object>> items) {
		mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pr = Protocol.init();
		this.scene_items = items;

	}

	@Override
	public int getCount() {
		return scene_items.size();
	}

	@Override
	public Object getItem(int position) {
		return scene_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 该方法是最重要的用来设置用的几间列表项和信息对象的绑定修改
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the listeners and visibility set below start
		// from the layout defaults rather than from another row.
		convertView = mInflater.inflate(R.layout.list_item, null);
		ViewHolder holder = new ViewHolder();

		holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
		holder.icon_text = (TextView) convertView.findViewById(R.id.icon_text);
		holder.normal_text = (TextView) convertView
				.findViewById(R.id.normal_text);
		convertView.setTag(holder);

		String theme  =  SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0");
		// Only theme "1" recolors the texts, and any other number keeps the layout colors; a
		// non-numeric setting makes Integer.valueOf throw NumberFormatException.
		int theme_i = Integer.valueOf(theme);
		if(theme_i ==1){
		    holder.icon_text.setTextColor(Resource.getColor(theme_i));
		    holder.normal_text.setTextColor(Resource.getColor(theme_i));
		}
		
		// 最后一项为“添加”入口
		if (position == scene_items.size() - 1) {

			holder.icon_iv.setBackgroundDrawable(IconInfo.init()
					.getResourceDrawable(R.drawable.scene_icon));

			holder.icon_iv.setVisibility(View.INVISIBLE);
			holder.icon_text.setText(R.string.add);
			holder.normal_text.setVisibility(View.INVISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.init().Broad(Comments.brand_scene,Comments.SCENE_ADD,"nothing");
				}
			});
		} else {
			holder.icon_iv.setBackgroundDrawable(IconInfo.init()
					.getResourceDrawable(R.drawable.scene_icon));
			// String.valueOf turns a null map value into the text "null" instead of failing.
			String textString = String.valueOf(scene_items.get(position).get(
					"_text"));
			String normalTextString = String.valueOf(scene_items.get(position)
					.get("_normaltext"));
			holder.icon_text.setText(textString);
			holder.normal_text.setText(normalTextString);

			holder.normal_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String command = SceneInfo.sceneinfo_list.get(position)
							.getScene_action();
					// A null, empty or "-1" action sends nothing.
					if (command != null && !command.equals("-1")
							&& !command.equals("")) {
						byte[] bag = pr.getRequestBag(command);
						sendCommand(bag);

					}
				}
			});

			holder.icon_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures the final position and broadcasts it as a string
					// together with SCENE_CON.
					Util.init().Broad(Comments.brand_scene, Comments.SCENE_CON, String.valueOf(position));
				}
			});

		}
		return convertView;
	}

	/* class ViewHolder 用来定义列表每一项的组件 */
	class ViewHolder {
		TextView icon_text;
		ImageView icon_iv;
		TextView normal_text;
	}
	private void sendCommand(byte[] bag) {
		// A tap within 400 ms of the last accepted send only shows the click-slow toast. A refused
		// tap does not move send_time, so the window counts from the last real send: after a send
		// at 1000, a tap at 1300 gives 300 < 400 and is refused, while a tap at 1450 is sent.
		if (System.currentTimeMillis() - send_time < 400) {
			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow), 1500);
		} else {
			send_time = System.currentTimeMillis();
			Thread sendThread = new Thread(new SendThread(bag));
			sendThread.start();
		}

	}

}
