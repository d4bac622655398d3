/*
 * Binds RoomSingleInfo entries to the same row layout as the other-device list, with on, off and
 * pause buttons that send request bags through sendCommand. sendCommand applies the same 400 ms
 * throttle and optional password dialog as in the other list. Entries of type 2 with switch type
 * "1" get a dimmer button, where the length of a press decides the brightness passed to
 * pr.getChangeV. Switch type "2" gets a color button that shows a toast holding a seek bar, with
 * its own 1500 ms click throttle. The fields be and end are shared by all rows and hold the last
 * dimmer press's down and up times.
 */
package com.valrelio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.R;
import com.valrelio.info.IconInfo;
import com.valrelio.info.RoomSingleInfo;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;

public class RoomSingleAdapter extends BaseAdapter {

	private volatile boolean issend = false;

	private Context mContext;
	private BackgroundThread bgthread;
	private IconInfo iconinfo;
	private Protocol pr;
	/** 两次点击调色的时间间隔 */
	private long change_clice_time = -1;
	/** 两次发送间隔 */
	private long send_time = -1;
	/** 输入密码框 */
	private AlertDialog.Builder builer_pwd;

	List<RoomSingleInfo> items;

	private LayoutInflater mInflater;
	/**
	 * Time of the last ACTION_DOWN on any dimmer button; read on the matching ACTION_UP to measure
	 * the press.
	 */
	private long be;
	private long end;
	/**
	 * Offset added to each position for the displayed number; with begin 5, position 2 shows "8".
	 */
	int begin;

	public RoomSingleAdapter(Context context, List<RoomSingleInfo> items,
			int begin) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		bgthread = BackgroundThread.init();
		iconinfo = IconInfo.init();
		pr = Protocol.init();
		this.begin = begin;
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
	 * The position is copied into the final p so the anonymous listeners below can capture it
	 * along with the item o.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final int p = position;
		final RoomSingleInfo o = items.get(p);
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
		holder.other_num.setText(String.valueOf(begin + p + 1));
		// The icon depends on both the info type and the switch type; the returned string is
		// parsed into a drawable id with Integer.valueOf.
		holder.other_icon_iv.setBackgroundResource(Integer
				.valueOf(iconinfo.getRoomSingleIcon(o.getInfo_type(),
						o.getSwitchtype())));
		holder.other_name_tv.setText(o.getInfo_name());
		// State "1" highlights on, "0" highlights off and anything else highlights neither; each
		// case also prints the name and state to standard output.
		if (o.getInfo_state().equals("1")) {
			System.out.println(o.getInfo_name() + " getstate:" + "1");
			holder.other_on
					.setBackgroundResource(R.drawable.switch_light_on_high);
			holder.other_off.setBackgroundResource(R.drawable.switch_light_off);
		} else if (o.getInfo_state().equals("0")) {
			System.out.println(o.getInfo_name() + " getstate:" + "0");
			holder.other_on.setBackgroundResource(R.drawable.switch_light_on);
			holder.other_off
					.setBackgroundResource(R.drawable.switch_light_off_high);
		} else {
			System.out.println(o.getInfo_name() + " getstate:" + "else ");
			holder.other_on.setBackgroundResource(R.drawable.switch_light_on);
			holder.other_off.setBackgroundResource(R.drawable.switch_light_off);
		}
		holder.other_pause.setBackgroundResource(R.drawable.switch_curtain_stop);
		// The pause button is hidden when there is no extra command. For type 2 it shows only when
		// the switch type is not "0", and the dimmer and color branches below hide it again.
		if (o.getInfo_other() == null || o.getInfo_other().equals("-1"))
			holder.other_pause.setVisibility(View.GONE);
		else {
			if (o.getInfo_type() == 2) {
				if (o.getSwitchtype().equals("0"))
					holder.other_pause.setVisibility(View.GONE);
				else
					holder.other_pause.setVisibility(View.VISIBLE);
			} else
				holder.other_pause.setVisibility(View.VISIBLE);
		}
		// The change button is reset on every bind, and its touch listener is cleared, so a
		// recycled row that was a dimmer stops reacting once it shows a different entry.
		holder.other_change.setVisibility(View.GONE);
		holder.other_change.setOnTouchListener(null);
		// 主题色
		String theme = SharedPreferencesXml.init().getConfigSharedPreferences(
				"theme", "0");
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			holder.other_num.setTextColor(Resource.getColor(theme_i));
			holder.other_name_tv.setTextColor(Resource.getColor(theme_i));
		}

		// Only type 2 entries get the change button, and only for switch type "1" (dimmer) or "2"
		// (color lamp).
		if (o.getInfo_type() == 2) {
			if (o.getSwitchtype().equals("1")) {
				// 调光器
				holder.other_change
						.setBackgroundResource(R.drawable.room_dimmer_button);
				holder.other_change.setVisibility(View.VISIBLE);
				holder.other_pause.setVisibility(View.GONE);
				// Returning true consumes every touch event, so the dimmer button reacts only
				// through this listener and never fires a click.
				holder.other_change.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							System.out.println("change_deon");
							// The press start goes into the shared field be, since the up event
							// arrives in a later call of this listener.
							be = System.currentTimeMillis();
							v.setBackgroundResource(R.drawable.room_color_icon);
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.room_dimmer_button);
							System.out.println("change_deup");
							issend = false;
							String command = o.getInfo_other();
							end = System.currentTimeMillis();
							// Press length maps to brightness. A press under 1000 ms sends 30;
							// 1000 to 4000 ms sends t / 40, so 2000 ms gives 50; over 4000 ms
							// sends 100.
							long t = end - be;
							if (t < 1000) {
								byte b[] = pr.getChangeV(command, 30);
								sendCommand(o, b);
							} else if (t >= 1000 && t <= 4000) {
								int brightness = decodeTime(t);
								byte b[] = pr.getChangeV(command, brightness);
								sendCommand(o, b);
							} else if (t > 4000) {
								byte b[] = pr.getChangeV(command, 100);
								sendCommand(o, b);
							}
						}
						return true;
					}
				});
			} else if (o.getSwitchtype().equals("2")) {
				// 调色灯
				holder.other_change
						.setBackgroundResource(R.drawable.room_color_icon);
				holder.other_change.setVisibility(View.VISIBLE);
				holder.other_pause.setVisibility(View.GONE);
				holder.other_change.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// This throttle uses its own timestamp, so a color click does not hold
						// back or get held back by sends made through sendCommand.
						if (System.currentTimeMillis() - change_clice_time < 1500) {
							NormalToast.init().setToast_NoDelay(
									Resource.getStringById(R.string.clickslow),
									1500);
						} else {
							change_clice_time = System.currentTimeMillis();
							View toast_v = mInflater.inflate(
									R.layout.seekbar_toast, null);
							// A custom toast holding an icon and a seek bar is shown at the top
							// center, offset by 30 and 40 pixels, for the long duration.
							final Toast toast = new Toast(mContext);
							toast.setGravity(
									Gravity.TOP | Gravity.CENTER_HORIZONTAL,
									30, 40);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(toast_v);
							toast.show();
							ImageView toast_iv = (ImageView) toast_v
									.findViewById(R.id.toast_iv);
							SeekBar toast_bar = (SeekBar) toast_v
									.findViewById(R.id.toast_sb);
							toast_iv.setBackgroundResource(R.drawable.room_color_icon);

							Drawable myImage = mContext.getResources()
									.getDrawable(R.drawable.pr);
							toast_bar.setProgressDrawable(myImage);
							// Each seek bar event shows the toast again so it stays on screen
							// while the user drags.
							toast_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									System.out.println("stoptouch");
									seekBar.getProgress();
									toast.show();
								}

								@Override
								public void onStartTrackingTouch(
										SeekBar seekBar) {
									System.out.println("starttouch");
									toast.show();
								}

								@Override
								public void onProgressChanged(
										SeekBar seekBar,
										int progress, boolean fromUser) {
									System.out.println("change");
									toast.show();
								}
							});
						}

					}
				});
			}

		}

		// Keeping the on button unfocusable leaves the list row itself able to take item clicks.
		holder.other_on.setFocusable(false);
		holder.other_on.setLongClickable(false);
		holder.other_on.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("on click");

				// A null, "-1" or empty on command leaves the click with no effect.
				String command = o.getInfo_on();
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

				String command = o.getInfo_off();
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
				// The pause button sends the entry's extra command, the same string the dimmer
				// uses as its base.
				String command = o.getInfo_other();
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
	 * Same 400 ms throttle as in the other list. send_time is shared by on, off, pause and dimmer
	 * sends from every row, so a dimmer release 200 ms after an on click is dropped with the
	 * "click slow" toast.
	 */
	private void sendCommand(final RoomSingleInfo o, final byte b[]) {
		if (System.currentTimeMillis() - send_time < 400) {
			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow), 1500);
		} else {
			send_time = System.currentTimeMillis();
			builer_pwd = new AlertDialog.Builder(mContext);
			final String needpwd = o.getOther_np();
			// "-1" means no password is needed; otherwise a single-line masked field is shown in a
			// dialog.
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
								// The input is checked for emptiness before trimming, then
								// compared trimmed with the stored password.
								if (et.getText().toString().equals("")) {
									NormalToast.init().setNormalT(
											R.string.other_pwd_null, 0);
								} else {
									String get_pwd = et.getText().toString()
											.trim();
									// The request thread starts only on an exact match, and the
									// success toast appears without waiting for the send to
									// finish.
									if (get_pwd.equals(needpwd)) {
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
				// Entries without a password send at once.
				new Thread(new SendThread(b)).start();
			}
		}
	}

	/**
	 * 时间换算为亮度
	 */
	private int decodeTime(long t) {
		// Integer division by 40 turns the press length into brightness: 1000 ms gives 25, 2500 ms
		// gives 62 and 4000 ms gives 100.
		return (int) (t / 40);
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
}
