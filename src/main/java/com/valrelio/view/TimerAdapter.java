/*
 * Binds timer entries to timerlist_item rows, with the final entry acting as an "add" tile that
 * broadcasts through Util. Each other row decodes its "_text" integer into a time and a set of
 * weekday flags. It shows these with the timer name and an on/off switch, and broadcasts its
 * position when the icon is tapped. Toggling a switch takes the on or off command from
 * TimerInfo.timerinfo_list at the same position and builds a request packet with Protocol. The
 * packet is sent on a new SendThread, throttled by sendCommand.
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
import com.valrelio.info.IconInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.thread.BackgroundThread;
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
 * Title: TimerAdapter[定时列表适配器]
 * </p>
 */
public class TimerAdapter extends BaseAdapter {

	private Context mContext;
	/* 定义一个LayoutInflater用来加载列表的项 */
	private LayoutInflater mInflater;
	/* 定义信息对象列表集合的元素 */
	List<Map<String, Object>> timer_items;

	private BackgroundThread bgthread; // 后台线程
	private long send_time = -1;
	private Protocol pr;

	/* 定义构造函数 */
	public TimerAdapter(Context context,
			List<Map<String, Object>> items) {
		mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.timer_items = items;
		this.bgthread = BackgroundThread.init();
		this.pr = Protocol.init();
	}

	@Override
	public int getCount() {
		return timer_items.size();
	}

	@Override
	public Object getItem(int position) {
		return timer_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 该方法是最重要的用来设置用的几间列表项和信息对象的绑定修改
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated afresh on each call, so no listener or visibility state from another
		// row carries over.
		convertView = mInflater.inflate(R.layout.timerlist_item, null);
		ViewHolder holder = new ViewHolder();

		holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
		holder.icon_time_text = (TextView) convertView
				.findViewById(R.id.icon_time_text);
		holder.icon_week_text = (TextView) convertView
				.findViewById(R.id.icon_week_text);
		holder.switchbutton_timer = (SwitchButton) convertView
				.findViewById(R.id.switchbutton_timer);

		holder.icon_name = (TextView) convertView
				.findViewById(R.id.icon_time_name_text);
		holder.icon_text = (TextView) convertView
				.findViewById(R.id.icon_text);
		// icon_text is hidden for ordinary rows and only shown again for the add entry below.
		holder.icon_text.setVisibility(View.GONE);
		convertView.setTag(holder);
		
		// In an English locale the week text is drawn 3 sp smaller than base_size as converted by
		// px2sp. For example, a base of 16 sp gives 13 sp, since setTextSize reads a plain number
		// as sp.
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		boolean isenglish  = Resource.isEnglish(mContext);
		if(isenglish){
			size_sp = size_sp - 3;
			holder.icon_week_text.setTextSize(size_sp);
		} 
		
		String theme  =  SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		if(theme_i ==1){
		    holder.icon_time_text.setTextColor(Resource.getColor(theme_i));
            holder.icon_week_text.setTextColor(Resource.getColor(theme_i));
            holder.icon_text.setTextColor(Resource.getColor(theme_i));
            holder.icon_name.setTextColor(Resource.getColor(theme_i));
		}
		
		// 最后一项为“添加”入口
		if (position == timer_items.size() - 1) {
			holder.icon_iv
					.setBackgroundDrawable(IconInfo.init().getResourceDrawable(
							R.drawable.scene_icon));
			holder.icon_text.setText(R.string.add);
			holder.icon_iv.setVisibility(View.INVISIBLE);
			holder.switchbutton_timer.setVisibility(View.INVISIBLE);
			holder.icon_week_text.setVisibility(View.INVISIBLE);
			holder.icon_time_text.setVisibility(View.INVISIBLE);
			holder.icon_text.setVisibility(View.VISIBLE);
			holder.icon_name.setVisibility(View.INVISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("click");
					// The add entry broadcasts with Comments.brand_timer and the payload
					// "nothing".
					Util.init().Broad(Comments.brand_timer,67,"nothing");
				}
			});
		} else {
			holder.icon_name.setText((String) timer_items.get(position).get("_name"));
			holder.icon_iv.setBackgroundDrawable(IconInfo.init()
					.getResourceDrawable(R.drawable.timer_icon));

			String value = (String) timer_items.get(position).get("_text");
			// The decimal string is parsed, split into bytes by Protocol and decoded into an int
			// array. Fields 0 and 1 form the clock text, and fields 3 to 9 are per-day flags, each
			// shown only when it equals 1.
			int[] day = Util.init().decodeTimerTime(pr.intToBytes(Integer.valueOf(value)));
			
			String timer = "";
			// Each of the first two fields is padded to two digits, so 7 and 5 give "07:05" while
			// 12 and 30 give "12:30".
			if (day[0] <= 9) {
				timer = "0" + day[0];
			} else {
				timer = timer + day[0];
			}
			if (day[1] <= 9) {
				timer = timer + ":" + "0" + day[1];
			} else {
				timer = timer + ":" + day[1];
			}

			String week = Resource.getStringById(R.string.week);
			// English drops the leading week label, so the result begins with a space: flags at 3
			// and 5 give " " + one + " " + three.
			if(isenglish){
			  week = "";
			}
			
			if (day[3] == 1) {
				week = week + " " + Resource.getStringById(R.string.one);
			}
			if ((day[4]) == 1) {
				week = week + " " + Resource.getStringById(R.string.two);
			}
			if (day[5] == 1) {
				week = week + " " + Resource.getStringById(R.string.three);
			}
			if (day[6] == 1) {
				week = week + " " + Resource.getStringById(R.string.four);
			}
			if (day[7] == 1) {
				week = week + " " + Resource.getStringById(R.string.five);
			}
			if (day[8] == 1) {
				week = week + " " + Resource.getStringById(R.string.six);
			}
			if (day[9] == 1) {
				week = week + " " + Resource.getStringById(R.string.seven);
			}

			holder.icon_time_text.setText(timer);
			holder.icon_week_text.setText(week);

			// A null or empty "_state" shows the switch off, as does any value other than "1".
			String state = (String) timer_items.get(position).get("_state");
			if (state != null && !state.equals("")) {
				if (state.equals("1")) {
					holder.switchbutton_timer.setChecked(true);
				} else {
					holder.switchbutton_timer.setChecked(false);
				}
			} else {
				holder.switchbutton_timer.setChecked(false);
			}
			
			holder.switchbutton_timer
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							String command;
							if (isChecked) {
								// TimerInfo.timerinfo_list shares positions with timer_items,
								// apart from the trailing add entry.
								command = TimerInfo.timerinfo_list.get(position)
										.getTimer_on();
							} else {
								command = TimerInfo.timerinfo_list.get(position)
										.getTimer_off();
							}
							// A null, empty or "-1" command sends nothing, so the switch only
							// moves on screen.
							if (command != null && !command.equals("-1")
									&& !command.equals("")) {
								byte[] bag = pr.getRequestBag(command);
								sendCommand(bag);
							}
						}
					});

			// 点击设置 修改定时setting
			holder.icon_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the icon broadcasts the row position as a string with
					// Comments.brand_timer.
					Util.init().Broad(Comments.brand_timer, 68, String.valueOf(position));
				}
			});
		}
		return convertView;
	}

	/* class ViewHolder 用来定义列表每一项的组件 */
	class ViewHolder {
		TextView icon_text;
		ImageView icon_iv;
		TextView icon_name;
		TextView icon_time_text;
		TextView icon_week_text;
		SwitchButton switchbutton_timer;
	}

	// 发送命令
	private void sendCommand(byte[] bag) {

		// A toggle within 400 ms of the last accepted send is refused and shows the click-slow
		// toast, with 1500 as its duration argument. send_time starts at -1, so the first toggle
		// always passes.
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
