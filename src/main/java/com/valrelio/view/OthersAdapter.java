/*
 * Binds a list of OtherInfo entries to rows of the other_list_item layout. Each row shows a
 * running number, a type icon, the entry's name and on, off and pause buttons, and the highlighted
 * on or off drawable reflects the entry's state. Each button builds a request from one of the
 * entry's command strings and passes it to sendCommand. sendCommand allows at most one send per
 * 400 ms across all rows through the shared send_time field. When the entry carries a password
 * other than "-1", sendCommand first asks for it in a dialog before starting a SendThread.
 */
package com.valrelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.IconInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;

public class OthersAdapter extends BaseAdapter {

	private Context mContext;
	private BackgroundThread bgthread;
	private IconInfo iconinfo;
	private Protocol pr;
	/** 两次发送间隔 */
	private long send_time = -1;
	/** 输入密码框 */
	private AlertDialog.Builder builer_pwd;
	List<OtherInfo> items;

	private LayoutInflater mInflater;
	/**
	 * Offset added to each position so numbering continues from an earlier page; with begin 10,
	 * position 0 shows "11".
	 */
	int begin;
	GestureDetector gestureDetector;

	/**
	 * Protocol, BackgroundThread and IconInfo come from their static init() accessors rather than
	 * being built here.
	 */
	public OthersAdapter(Context context, List<OtherInfo> items, int begin,
			GestureDetector gestureDetector) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		pr = Protocol.init();
		bgthread = BackgroundThread.init();
		iconinfo = IconInfo.init();
		this.begin = begin;
		this.gestureDetector = gestureDetector;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are reused: a new row is inflated and its views cached in a ViewHolder tag only when
	 * convertView is null; otherwise the cached holder is reused and every field is rebound below.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final OtherInfo o = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.other_list_item, null);
			holder = new ViewHolder();
			holder.other_num = (TextView) convertView
					.findViewById(R.id.other_num);
			holder.other_icon_iv = (ImageView) convertView
					.findViewById(R.id.other_icon_iv);
			holder.other_name_tv = (TextView) convertView
					.findViewById(R.id.other_name_tv);
			holder.other_on = (ImageView) convertView
					.findViewById(R.id.other_on);
			holder.other_pause = (ImageView) convertView
					.findViewById(R.id.other_pause);
			holder.other_off = (ImageView) convertView
					.findViewById(R.id.other_off);
			holder.other_change = (ImageView) convertView
					.findViewById(R.id.other_change);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.other_num.setText(String.valueOf(begin + position + 1));
		// getOthersICon returns a string that is parsed with Integer.valueOf into a drawable id,
		// so a non-numeric value throws NumberFormatException.
		holder.other_icon_iv.setBackgroundResource(Integer.valueOf(iconinfo
				.getOthersICon(o.getOther_type())));
		holder.other_name_tv.setText(o.getOther_name());

		// State "1" highlights the on button, "0" highlights the off button, and any other value
		// highlights neither; a null state throws NullPointerException here.
		if (o.getOther_state().equals("1")) {
			holder.other_on
					.setBackgroundResource(R.drawable.switch_light_on_high);
			holder.other_off.setBackgroundResource(R.drawable.switch_light_off);
		} else if (o.getOther_state().equals("0")) {
			holder.other_on.setBackgroundResource(R.drawable.switch_light_on);
			holder.other_off
					.setBackgroundResource(R.drawable.switch_light_off_high);
		} else {
			holder.other_on.setBackgroundResource(R.drawable.switch_light_on);
			holder.other_off.setBackgroundResource(R.drawable.switch_light_off);
		}
		holder.other_pause.setBackgroundResource(R.drawable.switch_curtain_stop);
		// The pause button only appears when the entry has a pause command, meaning one that is
		// neither null nor "-1".
		if (o.getOther_pa() == null || o.getOther_pa().equals("-1"))
			holder.other_pause.setVisibility(View.GONE);
		else
			holder.other_pause.setVisibility(View.VISIBLE);
		holder.other_change.setVisibility(View.GONE);
		// 主题色
		String theme = SharedPreferencesXml.init().getConfigSharedPreferences(
				"theme", "0");
		// The theme preference defaults to "0"; only theme 1 recolors the number and name text.
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			holder.other_num.setTextColor(Resource.getColor(theme_i));
			holder.other_name_tv.setTextColor(Resource.getColor(theme_i));
		}

		// Listeners are set on every bind, so a recycled row's buttons always act on the current
		// item o captured here.
		holder.other_on.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String command = o.getOther_on();
				// A null, "-1" or empty command means the button has no action; the click is
				// dropped without touching the send throttle.
				if (command != null && !command.equals("-1")
						&& !command.equals("")) {
					byte b[] = pr.getRequestBag(command);
					sendCommand(o, b);
				}
			}
		});

		holder.other_off.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String command = o.getOther_off();
				if (command != null && !command.equals("-1")
						&& !command.equals("")) {
					byte b[] = pr.getRequestBag(command);
					sendCommand(o, b);
				}
			}
		});
		holder.other_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String command = o.getOther_pa();
				if (command != null && !command.equals("-1")
						&& !command.equals("")) {
					byte b[] = pr.getRequestBag(command);
					sendCommand(o, b);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView other_num;
		ImageView other_icon_iv;
		TextView other_name_tv;
		ImageView other_on;
		ImageView other_pause;
		ImageView other_off;
		ImageView other_change;
	}

	/**
	 * Throttles sends to one per 400 ms across the whole list. For example, a send at 1000 ms sets
	 * send_time; a click at 1300 ms (gap 300) only shows the "click slow" toast, and a click at
	 * 1450 ms passes. send_time starts at -1, so the first click always passes.
	 */
	private void sendCommand(final OtherInfo o, final byte b[]) {
		if (System.currentTimeMillis() - send_time < 400) {
			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow), 1500);
		} else {
			send_time = System.currentTimeMillis();
			builer_pwd = new AlertDialog.Builder(mContext);
			final String needpwd = o.getOther_np();
			// "-1" marks an entry without a password; a null password throws NullPointerException.
			if (!needpwd.equals("-1")) {// 有密码
				final EditText et = new EditText(mContext);
				et.setSingleLine(true);
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				builer_pwd.setTitle(R.string.other_input_pwd);
				builer_pwd.setView(et);
				builer_pwd.setIcon(R.drawable.config_d);
				builer_pwd.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The empty check runs before trim, so whitespace-only input gets
								// past it and is then compared as an empty string.
								if (et.getText().toString().equals("")) {
									NormalToast.init().setNormalT(
											R.string.other_pwd_null, 0);
								} else {
									String get_pwd = et.getText().toString()
											.trim();
									if (get_pwd.equals(needpwd)) {
										// The request is started only when the trimmed input
										// equals the stored password; the success toast appears as
										// soon as the thread starts, not when sending finishes.
										new Thread(new SendThread(b)).start();
										NormalToast.init().setNormalT(
												R.string.send_succ, 0);
									} else {
										NormalToast.init().setNormalT(
												R.string.other_pwd_err, 0);
									}
								}
							}
						}).setNegativeButton(R.string.cancle, null);
				builer_pwd.create().show();
			} else {
				// With no password the request is sent at once, with no toast.
				new Thread(new SendThread(b)).start();
			}
		}
	}

}
