/*
 * Shows security devices in a grid with their on/off state and updates them from device feedback.
 * Setup follows the same order as the other pages: shared singletons, then views, text, images,
 * and finally the receiver and adapter. The receiver passes FEEDBACK broadcasts to process.
 * process finds the device, writes its new state into the shared static list and posts a refresh
 * or an error toast to the handler. Any other broadcast is forwarded to the handler with its
 * string message.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.view.SecurityAdapter;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityPage extends Activity implements IActivity {
	private TextView room_top_tv;
	private LinearLayout room_top_ll_bg, room_ll_bg;
	private GridView gridview_video_list;
	private ImageView hv_top_back_iv;
	private SecurityAdapter adapter;
	private Context mContext;
	/**
	 * Refers to the static SecurityInfo.securityinfo_list itself, so state written by process
	 * changes the shared list.
	 */
	private List<SecurityInfo> info_list;
	private List<Map<String, Object>> items;// 小图标,中文名显示
	private Protocol pr;
	private BackgroundThread bthread;
	private SendBroadCastReceiver brandcastreceive;
	/**
	 * Message codes for the handler; they are separate from ON and OFF, which are compared with
	 * feedback bytes.
	 */
	private final int ADAPTER_CHANGE = 1;
	private final int TOAST_FAIL = 2;
	private final int TOAST_ERROR = 3;
	private SharedPreferencesXml spxml;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示
		setContentView(R.layout.roompage);
		mContext = getApplicationContext();
		Comments.defaultContext = mContext;// 保存application的context
		pr = Protocol.init();
		bthread = BackgroundThread.init();
		spxml = SharedPreferencesXml.init();

		findAllViews();
		setStrings();
		setImages();
		createAction();

	}

	/** 控件赋值 */
	public void findAllViews() {
		room_ll_bg = (LinearLayout) findViewById(R.id.room_ll_bg);
		room_top_ll_bg = (LinearLayout) findViewById(R.id.room_top_ll_bg);
		room_top_tv = (TextView) findViewById(R.id.room_top_tv);
		gridview_video_list = (GridView) findViewById(R.id.gridview_video_list);
		hv_top_back_iv = (ImageView) findViewById(R.id.hv_top_back_iv);
	}

	/** 监听赋值 */
	public void createAction() {
		// Filled before the receiver and adapter are set up, since setAdapter calls size() on this
		// list.
		if (SecurityInfo.securityinfo_list == null
				|| SecurityInfo.securityinfo_list.size() <= 0) {
			GetAllXml.init().createSecurityXml();
		}
		hv_top_back_iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);

			}
		});

		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_security);
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);

		setAdapter();
	}

	private void setAdapter() {
		info_list = SecurityInfo.securityinfo_list;// 获取安防信息

		items = new ArrayList<Map<String, Object>>();
		if (Comments.DEBUG) {
			System.out.println("list size is " + info_list.size());
		}
		if (info_list.size() != 0) {
			for (int i = 0; i < info_list.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				// The device type is stored under _icon and the state string under _state for the
				// adapter.
				item.put("_icon", info_list.get(i).getSecurity_type());
				item.put("_text", info_list.get(i).getSecurity_name());
				item.put("_state", info_list.get(i).getSecurity_state());
				items.add(item);
			}
		}
		adapter = new SecurityAdapter(mContext, items);
		gridview_video_list.setAdapter(adapter);
	}

	/** 设置文本信息 */
	public void setStrings() {
		int size = getResources().getDimensionPixelSize(
				R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		boolean isenglish = Resource.isEnglish(mContext);
		if (isenglish) {
			size_sp -= 3;
		}
		room_top_tv.setTextSize(size_sp + 3);
		room_top_tv.setText(R.string.security_all);
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}

	}

	/** 设置图片 */
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
	}

	/** 换背景方法 */
	public void chageBackPic() {

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADAPTER_CHANGE:
				setAdapter();
				break;
			case TOAST_FAIL:
				// getthenum is set by process just before this message is sent, so the toast names
				// the matched device.
				NormalToast.init().setNormalT(
						info_list.get(getthenum).getSecurity_name()
								+ Resource.getStringById(R.string.send_fail),
						Toast.LENGTH_LONG);
				break;
			case TOAST_ERROR:
				NormalToast.init().setNormalT(
						info_list.get(getthenum).getSecurity_name()
								+ Resource.getStringById(R.string.send_error),
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Index of the device matched by the last feedback; process resets it to 0 each time, so an id
	 * that matches no device falls back to the first entry.
	 */
	private int getthenum = 0;
	/**
	 * Compared with byte 3 of the feedback content, which selects the command.
	 */
	private final int ON = 2;
	private final int OFF = 3;

	public void process(FeedBackInfo feedbackinfo) {// 反馈命令的处理，将其传递给adapter刷新使用
		byte[] fbinfo_content;
		getthenum = 0;
		// After conversion, byte 2 is matched against device ids and byte 3 against ON or OFF.
		fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		// The loop never breaks, so if two devices share an id, the last one wins.
		for (int i = 0; i < info_list.size(); i++) {
			if (Integer.valueOf(info_list.get(i).getSecurity_id()) == fbinfo_content[2]) {
				getthenum = i;
			}
		}
		// State 0 shows a failure toast, 1 stores the new state and refreshes the grid, 2 shows an
		// error toast. Other states and other commands do nothing.
		if (fbinfo_content[3] == ON) {
			if (feedbackinfo.getFeedBackState() == 0) {
				handler.sendEmptyMessage(TOAST_FAIL);
			}
			if (feedbackinfo.getFeedBackState() == 1) {
				info_list.get(getthenum).setSecurity_state("1");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if (feedbackinfo.getFeedBackState() == 2) {
				handler.sendEmptyMessage(TOAST_ERROR);
			}
		}
		if (fbinfo_content[3] == OFF) {
			if (feedbackinfo.getFeedBackState() == 0) {
				handler.sendEmptyMessage(TOAST_FAIL);
			}
			if (feedbackinfo.getFeedBackState() == 1) {
				// A confirmed OFF stores "0", just as a confirmed ON stores "1".
				info_list.get(getthenum).setSecurity_state("0");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if (feedbackinfo.getFeedBackState() == 2) {
				handler.sendEmptyMessage(TOAST_ERROR);
			}
		}

	}

	public class SendBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");

			Log.v(Comments.TAG, "secu接收广播");
			// For FEEDBACK the "message" extra is a serialized FeedBackInfo rather than a string,
			// so it takes a separate path.
			if (handleid == Comments.FEEDBACK) {// 同步处理反馈
				FeedBackInfo feedbackinfo = (FeedBackInfo) bundle
						.getSerializable("message");
				process(feedbackinfo);
			} else {

				String mess = bundle.getString("message");
				Message m = handler.obtainMessage(handleid, 0, 0, mess);
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Unregisters only on the first call, while the activity is not yet finishing.
	 */
	public void finish() {
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Covers destruction that did not pass through finish.
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}

	/** 返回事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK finishes the page and consumes the key; other keys fall through to the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
