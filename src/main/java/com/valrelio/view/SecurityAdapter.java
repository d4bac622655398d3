/*
 * Binds security entries to rows of the shared timer layout, showing only an icon, a name and a
 * switch. Each row pairs the display map in security_items with the SecurityInfo at the same
 * position, which supplies the always-on flag and the on/off command strings. Toggling a switch
 * turns the matching command into a request packet via Protocol, which is sent on a new SendThread
 * and throttled by sendCommand. Always-on rows are locked as checked and only show a toast when
 * tapped.
 */
package com.valrelio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.IconInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: SecurityAdapter[安全适配器]
 * </p>
 */
public class SecurityAdapter extends BaseAdapter {

	private Context mContext;
	/* 定义一个LayoutInflater用来加载列表的项 */
	private LayoutInflater mInflater;
	
	/* 定义信息对象列表集合的元素 */
	List<Map<String, Object>> security_items;
	private BackgroundThread bgthread; // 后台线程
	private long send_time = -1;
	private Protocol pr;

	/* 定义构造函数 */
	public SecurityAdapter(final Context context,
			List<Map<String, Object>> security_items) {
		mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.security_items = security_items;
		this.bgthread = BackgroundThread.init();
		this.pr = Protocol.init();
	}

	/**
	 * Only replaces the list reference; the visible rows change once the adapter is notified that
	 * the data changed.
	 */
	public void setData(List<Map<String, Object>> security_items){
		this.security_items = security_items;
	}
	
	
	@Override
	public int getCount() {
		return security_items.size();
	}

	@Override
	public Object getItem(int position) {
		return security_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 该方法是最重要的用来设置用的几间列表项和信息对象的绑定修改
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are recycled. Setup that every binding shares, such as hiding the time and week
		// texts and the primary panel, runs only on inflation, and later calls fetch the holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.timerlist_item, null);
			holder = new ViewHolder();
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.icon_time_text = (TextView) convertView
					.findViewById(R.id.icon_time_text);
			holder.icon_week_text = (TextView) convertView
					.findViewById(R.id.icon_week_text);
			holder.switchbutton_timer = (SwitchButton) convertView
					.findViewById(R.id.switchbutton_timer);
			holder.icon_text = (TextView) convertView
					.findViewById(R.id.icon_text);
			holder.icon_text.setVisibility(View.VISIBLE);
			holder.icon_time_text.setVisibility(View.GONE);
			holder.icon_week_text.setVisibility(View.GONE);
			RelativeLayout primary = (RelativeLayout) convertView
					.findViewById(R.id.primary);
			primary.setVisibility(View.GONE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String icon = (String) security_items.get(position).get("_icon");
		String text = (String) security_items.get(position).get("_text");
		holder.icon_text.setVisibility(View.VISIBLE);
		// IconInfo maps the "_icon" key to a value that Integer.valueOf turns into the drawable
		// resource id.
		holder.icon_iv.setBackgroundResource(Integer.valueOf(IconInfo.init().getSecurityICon(icon)));
		holder.icon_text.setText(text);
		
		// Only theme "1" recolors the three texts; a non-numeric setting makes Integer.valueOf
		// throw NumberFormatException.
		String theme  =  SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		if(theme_i ==1){
		    holder.icon_text.setTextColor(Resource.getColor(theme_i));
		    holder.icon_time_text.setTextColor(Resource.getColor(theme_i));
		    holder.icon_week_text.setTextColor(Resource.getColor(theme_i));
		}
		
		// Positions are shared with SecurityInfo.securityinfo_list, which must be in the same
		// order as security_items and at least as long.
		final SecurityInfo info = SecurityInfo.securityinfo_list
				.get(position);
		// The listener is cleared before any setChecked call, so a listener left from this view's
		// earlier binding cannot send a command for a state change that only displays data.
		holder.switchbutton_timer.setOnCheckedChangeListener(null);
		// 常开的安防项：开关锁定为打开，点击只提示
		if(info.getSecurity_op()!=null && info.getSecurity_op().equals("1")){
			holder.switchbutton_timer.setChecked(true);
			holder.switchbutton_timer.setClickable(false);
			holder.switchbutton_timer.setPressed(false);
			holder.switchbutton_timer.setEnabled(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NormalToast.init().setNormalT(
							R.string.security_always_open, 0);
				}
			});
		}else{
			// A "_state" of "1" shows the switch on; any other value shows it off.
			String state = (String) security_items.get(position).get("_state");
			holder.switchbutton_timer.setClickable(true);
			holder.switchbutton_timer.setEnabled(true);
			convertView.setOnClickListener(null);
			
			if(state.equals("1")){
				holder.switchbutton_timer.setChecked(true);
			}else{
				holder.switchbutton_timer.setChecked(false);
			}
			
			holder.switchbutton_timer
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					String command;
					if (isChecked) {
						// The command comes from the SecurityInfo captured when the row was bound;
						// a null, empty or "-1" command sends nothing.
						command = info.getSecurity_on();
					} else {
						command = info.getSecurity_off();
					}
					if (command != null && !command.equals("-1")
							&& !command.equals("")) {
						byte[] bag = pr.getRequestBag(command);
						sendCommand(bag);
					}
				}
			});
		}

		
		return convertView;
	}

	/* class ViewHolder 用来定义列表每一项的组件 */
	class ViewHolder {
		ImageView icon_iv;
		TextView icon_time_text;
		TextView icon_week_text;
		TextView icon_text;
		SwitchButton switchbutton_timer;
	}

	// 发送命令
	private void sendCommand(byte[] bag) {

		// Same 400 ms throttle, kept per adapter instance. send_time only advances on an accepted
		// send, and a refused toggle leaves the switch in its new position without sending
		// anything.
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
