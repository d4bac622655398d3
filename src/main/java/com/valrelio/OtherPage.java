/*
 * Shows a page of "other" devices in a grid, a paged grid of cameras that feeds one shared video
 * view, and buttons that open the appliance and scene pages. Device and camera data come from the
 * static lists on OtherInfo and CameraInfo. All-on and all-off taps turn each device's command
 * string into a packet through Protocol and send it on a new thread through SendThread. Device
 * feedback arrives as a broadcast; process matches it to a device, updates that device's state and
 * posts to handler, which refreshes the grid or shows a toast. onCreate must look up the views
 * before it fills text and images and wires the actions, and the receiver lives from createAction
 * until the page is finished or destroyed.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.CameraInfo;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.GridViewNoScroll;
import com.valrelio.view.MySimpleAdapterVideo;
import com.valrelio.view.NormalToast;
import com.valrelio.view.OthersAdapter;
import com.valrelio.view.TouchLight;
import com.valrelio.view.VideoView;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherPage extends Activity implements IActivity {

	private LinearLayout hv_ll_bg, hv_top_ll_bg, hv_bottom_ll_bg, videoopen_llayout, hv_middle_ll;
	private TextView hv_top_tv, hv_bottom_tv1, hv_bottom_tv2, hv_bottom_tv3, hv_bottom_tv4;

	private ImageView hv_top_back_iv, light_arrow_iv, video_left, video_right;
	private GridView gridview_center_list;
	private GridViewNoScroll gridview_video_list;

	private VideoView video;
	private Context mContext;
	private TouchLight touch;

	// Info
	private List<OtherInfo> otherinfo_list;

	OthersAdapter adapter;

	private SimpleAdapter video_adapter;

	private List<CameraInfo> videoinfo_list;

	private List<Map<String, Object>> video_items;

	/**
	 * Reused buffer of packets for the all-on and all-off buttons; it is cleared at each tap
	 * before it is refilled.
	 */
	private List<byte[]> command_list = new ArrayList<byte[]>();

	private BackgroundThread bthread;

	private SendBroadCastReceiver brandcastreceive;

	private MotionEvent e1 = null, e2 = null;

	private GestureDetector gestureDetector;

	/**
	 * Time of the last accepted send, shared by both sendCommand overloads; starting at -1 lets
	 * the first send always pass the 400 ms check.
	 */
	private long send_time = -1;
	private SharedPreferencesXml spxml;

	/**
	 * Codes for messages on handler. TOAST_FAIL and TOAST_ERROR carry in arg1 the index in
	 * otherinfo_list of the device whose name starts the toast.
	 */
	private final int ADAPTER_CHANGE = 1;

	private final int TOAST_FAIL = 2, TOAST_ERROR = 3;
	// video 当前页
	int video_current_page = 0;
	// 每页有x个
	int video_column_num = 6;

	// 存视频窗口的位置
	private volatile int posit = 0;

	/**
	 * Number of camera pages, at least 1 even with no cameras; set in setCamera.
	 */
	int video_allpage;
	private int column_num = 2;

	private int current_page = 0;

	private int getthenum = 0;// 收到反馈的设备序号

	/**
	 * Compared with byte 3 of the feedback content in process, not used as message codes, even
	 * though they share values with TOAST_FAIL and TOAST_ERROR.
	 */
	private final int ON = 2, OFF = 3;

	private Protocol pr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.hasviedeopage);
		mContext = getApplicationContext();

		// The application context, not the activity, goes into this static field, so the shared
		// field keeps no reference to this page after it is gone.
		Comments.defaultContext = mContext;

		pr = Protocol.init();

		bthread = BackgroundThread.init();

		spxml = SharedPreferencesXml.init();
		// Must run first: the three calls after it all use the view fields it fills.
		findAllViews(); // 初始化控件
		setStrings(); // 设置文字内容
		setImages(); // 设置图片背景
		createAction(); // 初始化action
	}


	@Override
	public void findAllViews() {

		hv_ll_bg = (LinearLayout) findViewById(R.id.hv_ll_bg);

		hv_top_ll_bg = (LinearLayout) findViewById(R.id.hv_top_ll_bg);
		hv_bottom_ll_bg = (LinearLayout) findViewById(R.id.hv_bottom_ll_bg);
		videoopen_llayout = (LinearLayout) findViewById(R.id.videoopen_llayout);
		hv_middle_ll = (LinearLayout) findViewById(R.id.hv_middle_ll);

		hv_top_tv = (TextView) findViewById(R.id.hv_top_tv);
		hv_bottom_tv1 = (TextView) findViewById(R.id.hv_bottom_tv1);
		hv_bottom_tv2 = (TextView) findViewById(R.id.hv_bottom_tv2);
		hv_bottom_tv3 = (TextView) findViewById(R.id.hv_bottom_tv3);
		hv_bottom_tv4 = (TextView) findViewById(R.id.hv_bottom_tv4);


		hv_top_back_iv = (ImageView) findViewById(R.id.hv_top_back_iv);
		light_arrow_iv = (ImageView) findViewById(R.id.light_arrow_iv);
		video_left = (ImageView) findViewById(R.id.video_left);
		video_right = (ImageView) findViewById(R.id.video_right);

		gridview_center_list = (GridView) findViewById(R.id.gridview_center_list);
		gridview_video_list = (GridViewNoScroll) findViewById(R.id.gridview_video_list);
	}

	@Override
	public void createAction() {

		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_other);
		// Registered here; unregistered on the first finish(), or in onDestroy() when the page is
		// destroyed without finish().
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);


		// 触摸效果
		touch = TouchLight.init();
		video_left.setOnTouchListener(touch);
		video_right.setOnTouchListener(touch);

		// A 4x5 ColorMatrix with ones on the diagonal and zero offsets, so the arrow backgrounds
		// are drawn with their colors unchanged.
		float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
		video_left.getBackground().setColorFilter(
				new ColorMatrixColorFilter(BT_NOT_SELECTED));
		video_right.getBackground().setColorFilter(
				new ColorMatrixColorFilter(BT_NOT_SELECTED));
		gridview_center_list.setSelector(new ColorDrawable(0));

		TextView screen = (TextView) this.findViewById(R.id.screen);

		if (screen.getVisibility() == View.VISIBLE) {

		}

		// 要控制开关数据
		if (OtherInfo.otherinfo_list == null
				|| OtherInfo.otherinfo_list.size() <= 0) {
			// Fills the static device list when it is null or empty, because otherinfo_list is
			// read from it a few lines below.
			GetAllXml.init().createOtherXml();
		}

		gestureDetector = new GestureDetector(new TabHostTouch());

		// Every touch on the device grid is also fed to the gesture detector; returning false
		// leaves the grid free to scroll and handle item taps itself.
		gridview_center_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// Refers to the same list object as OtherInfo.otherinfo_list, so the state changes made in
		// process are seen by any other reader of that static list.
		otherinfo_list = OtherInfo.otherinfo_list;
		setAdapter();

		// 摄像头
		setCamera();

		// Must follow setCamera, which assigns videoinfo_list; a camera is handed to the video
		// view only when posit is a valid index, so with no cameras setVideo runs without one.
		video = VideoView.init();
		video.setData(OtherPage.this, handler);
		if (videoinfo_list.size() > 0) {
			if (posit < videoinfo_list.size()) {
				CameraInfo c = videoinfo_list.get(posit);
				video.setCameraInfo(c);
			}
			
		}
		video.setVideo();

		hv_top_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				OtherPage.this.finish();
			}
		});

		hv_bottom_tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collects the off command of each device, skipping those whose command is null,
				// "-1" or empty; if every device is skipped, an empty list is still passed to
				// sendCommand.
				command_list.clear();

				if (otherinfo_list.size() > 0) {
					for (int i = 0; i < otherinfo_list.size(); i++) {

						OtherInfo o = otherinfo_list.get(i);
						String command = o.getOther_off();

						if (command == null || command.equals("-1")
								|| command.equals("")) {
							continue;
						}
						byte[] bag = pr.getRequestBag(command);
						command_list.add(bag);
					}
					sendCommand(command_list);
				}

			}
		});

		hv_bottom_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same as the all-off button, but it uses each device's on command.
				command_list.clear();

				if (otherinfo_list.size() > 0) {

					for (int i = 0; i < otherinfo_list.size(); i++) {
						OtherInfo o = otherinfo_list.get(i);
						String command = o.getOther_on();

						if (command == null || command.equals("-1")
								|| command.equals("")) {
							continue;
						}
						byte[] bag = pr.getRequestBag(command);
						command_list.add(bag);
					}
					sendCommand(command_list);
				}

			}
		});


		hv_bottom_tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(OtherPage.this, AppliancePage.class);
				// With SINGLE_TOP, an AppliancePage already on top of the stack is reused instead
				// of being stacked again.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

		hv_bottom_tv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(OtherPage.this, ScenePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

	}

	/**
	 * Drops taps that come less than 400 ms after the last accepted send and shows a toast
	 * instead. For example, a send at 1000 ms and a tap at 1300 ms gives 300 < 400, so nothing is
	 * sent and send_time stays 1000.
	 */
	private void sendCommand(byte[] bag) {

		long time = System.currentTimeMillis();
		if (time - send_time < 400) {

			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow),
					1500);
		} else {
			send_time = System.currentTimeMillis();

			new Thread(new SendThread(bag)).start();

		}
	}

	/**
	 * List version of the send; it shares send_time with the single-packet version, so a tap on
	 * either one is throttled by the other.
	 */
	private void sendCommand(List<byte[]> bag) {

		long time = System.currentTimeMillis();
		if (time - send_time < 400) {

			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow),
					1500);
		} else {
			send_time = System.currentTimeMillis();

			new Thread(new SendThread(bag)).start();

		}
	}


	/**
	 * Counts pages with ceiling division. For example, 13 cameras at 6 per page give 13 / 6 = 2
	 * with remainder 1, so 3 pages, while 12 cameras give exactly 2 and 0 to 6 cameras give 1.
	 * CameraInfo.camerainfo_list must be non-null, since size() is called on it.
	 */
	private void setCamera() {

		videoinfo_list = CameraInfo.camerainfo_list;

		int video_len = videoinfo_list.size();

		if (video_len <= video_column_num) {
			video_allpage = 1;
		} else {

			if (video_len % video_column_num == 0) {
				video_allpage = (video_len / video_column_num);
			} else {
				video_allpage = (video_len / video_column_num) + 1;
			}
		}
		setVideoAdapter(video_current_page, video_column_num);

		video_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Page 0 is the first page, so going left from it only shows a toast.
				if (video_current_page <= 0) {

					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				} else {
					video_current_page--;
					setVideoAdapter(video_current_page, video_column_num);

				}

			}
		});

		video_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Steps forward and then undoes the step if it passed the last page. With 3 pages,
				// a tap on page 2 moves to 3, and 3 + 1 > 3 puts it back to 2 with a toast.
				video_current_page++;

				if (video_current_page + 1 > video_allpage) {
					video_current_page--;

					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				} else {

					setVideoAdapter(video_current_page, video_column_num);
				}

			}
		});

	}

	/**
	 * 设置摄像头的列表
	 */
	private void setVideoAdapter(int v_page, int v_c_num) {

		// Builds the items of one page. For page 1 at 6 per page, begin is 6 and the items are
		// cameras 6 to 11, shown numbered 7 to 12; the last page holds only the remainder. If
		// begin is past the list, no new adapter is set and the grid keeps its old items.
		video_items = new ArrayList<Map<String, Object>>();
		int onepagelength = v_c_num;
		int begin = v_page * onepagelength;
		if (begin < videoinfo_list.size()) {
			for (int i = 0; i < onepagelength && begin + i < videoinfo_list.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("_num", begin + i + 1);
				item.put("_icon", R.drawable.cam_cam);
				item.put("_text", (begin + i + 1) + "."
								+ videoinfo_list.get(begin + i).getCamera_name());
				video_items.add(item);
			}

			video_adapter = new MySimpleAdapterVideo(this, video_items,
					R.layout.gridview_center_list_item, // xml布局
					// 数组的列加载到的view中
					new String[] { "_num", "_icon", "_text" },
					new int[] { R.id.num_textview, R.id.control_imageview,
							R.id.control_textview });

			gridview_video_list.setAdapter(video_adapter);

			gridview_video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Turns the tapped slot into an index into the whole camera list, so posit
					// stays valid across pages. The camera is replaced only when it changes, but
					// the video is shown on every tap.
					int po = getBegin() + position;
					if (posit != po) {
						posit = po;
						video.setCameraInfo(videoinfo_list.get(posit));
					}
					video.setVideoShow();
				}
			});

		}

	}

	/**
	 * Index of the first camera on the current page, for example 2 * 6 = 12 on page 2.
	 */
	private int getBegin() {
		return video_current_page * video_column_num;
	}

	/**
	 * 设置其他设备的适配器
	 */
	private void setAdapter() {

		// Builds a new adapter on every call, which is also how a change of column count takes
		// effect; the detector is passed on so touches inside the items can reach it too.
		adapter = new OthersAdapter(this, otherinfo_list, 0, gestureDetector);

		gridview_center_list.setAdapter(adapter);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the toasts and adapter refresh requested from process
			// and from broadcasts happen there.
			switch (msg.what) {

			case ADAPTER_CHANGE:

				adapter.notifyDataSetChanged();

				break;

			case TOAST_FAIL:
				NormalToast
						.init()
						.setNormalT(
								otherinfo_list.get(msg.arg1).getOther_name()
										+ Resource
										.getStringById(R.string.send_fail),
								1);
				break;

			case TOAST_ERROR:
				NormalToast
						.init()
						.setNormalT(
								otherinfo_list.get(msg.arg1).getOther_name()
										+ Resource
										.getStringById(R.string.send_error),
								1);
				break;

			case Comments.GRIDVIEW_COLUMN_CHANGE:
				// 切换列表和窗口
				int c = msg.arg1;
				// arg1 0 selects one column and any other value two. Going from one to two columns
				// halves current_page, for example page 5 becomes page 2.
				int before = column_num;
				if (c == 0) {
					column_num = 1;
				} else {
					column_num = 2;
				}

				if (before == 1 && column_num == 2) {
					current_page = current_page / 2;
				}

				gridview_center_list.setNumColumns(column_num);

				setAdapter();

				break;

			default:
				break;
			}
		}

	};

	@Override
	public void setStrings() {

		hv_top_tv.setText(R.string.other_top);
		hv_bottom_tv1.setText(R.string.allclose);
		hv_bottom_tv2.setText(R.string.allopen);
		hv_bottom_tv3.setText(R.string.redcontrol);
		hv_bottom_tv4.setText(R.string.host_sce);


		// Converts the base size from pixels to sp, takes 3 off for English, then adds 3 for the
		// title and 2 for the buttons. For example, 16 sp becomes 13 in English, giving 16 for the
		// title and 15 for the buttons.
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);


		int size_sp = Util.init().px2sp(mContext, size);

		boolean isenglish = Resource.isEnglish(mContext);

		// 英文时调小字号
		if (isenglish) {
			size_sp -= 3;
		}

		hv_top_tv.setTextSize(size_sp+3);
		hv_bottom_tv1.setTextSize(size_sp+2);		
		hv_bottom_tv2.setTextSize(size_sp+2);		
		hv_bottom_tv3.setTextSize(size_sp+2);		
		hv_bottom_tv4.setTextSize(size_sp+2);		

		// The theme is stored as a string with "0" as the default; a value that is not a number
		// makes Integer.valueOf throw. Only theme 1 changes the text colors.
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);

		if (theme_i == 1) {
			hv_top_tv.setTextColor(Resource.getColor(theme_i));
			ColorStateList text_c2 = getResources().getColorStateList(R.drawable.text_c2_color);
			hv_bottom_tv1.setTextColor(text_c2);
			hv_bottom_tv2.setTextColor(text_c2);
			hv_bottom_tv3.setTextColor(text_c2);
			hv_bottom_tv4.setTextColor(text_c2);
		}

		// 隐藏全关、全开按钮
		hv_bottom_tv1.setVisibility(View.INVISIBLE);
		hv_bottom_tv2.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setImages() {

		// The page background comes from the shared background action; the top and bottom bars get
		// fixed banner images.
		ChangeBackPicAction.init().setBackPic(hv_ll_bg);

		hv_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));

		hv_bottom_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.cam_bottom));
	}

	@Override
	public void chageBackPic() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the child views also go to the fling detector.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		// Hands the video view the same stateArrow call the back key uses, before the page is
		// paused.
		video.stateArrow();

		super.onPause();
	}


	@Override
	protected void onStop() {


		super.onStop();
	}

	@Override
	public void finish() {

		// isFinishing() is false only on the first finish(), so a later call does not unregister
		// again, which would throw IllegalArgumentException.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {

		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}

	/** 接收后台message的广播接收类 */
	public class SendBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// UI thread
			Bundle bundle = intent.getExtras();
			// The extras must not be null; a missing "handleid" reads as 0. FEEDBACK extras carry
			// a serialized FeedBackInfo, and any other id is forwarded to handler with its string
			// as obj and arg1 0.
			int handleid = bundle.getInt("handleid");
			Log.v(Comments.TAG, "secu接收广播");

			if (handleid == Comments.FEEDBACK) {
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

	public void process(FeedBackInfo feedbackinfo) {

		// If no id matches, the answer is for no listed device and is ignored.
		getthenum = -1;

		// The feedback content is split into bytes: byte 2 is matched against the device ids and
		// byte 3 against ON and OFF.
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo
				.getFeedBackReqContent());

		for (int i = 0; i < otherinfo_list.size(); i++) {
			OtherInfo info = otherinfo_list.get(i);

			// Each device id must be a decimal string, or Integer.valueOf throws; the first device
			// whose id equals the byte wins.
			if (Integer.valueOf(info.getOther_id()) == fbinfo_content[2]) {
				getthenum = i;
				break;
			}

		}
		if (getthenum == -1) {
			return;
		}

		// For a matched device, state 0 gives the fail toast, 1 stores "1" for on or "0" for off
		// and refreshes the grid, and 2 gives the error toast; other states and other command
		// bytes do nothing.
		if (fbinfo_content[3] == ON) { // 开

			// 超时
			if (feedbackinfo.getFeedBackState() == 0) {
				handler.obtainMessage(TOAST_FAIL, getthenum, 0).sendToTarget();
			}

			// 成功
			if (feedbackinfo.getFeedBackState() == 1) {
				otherinfo_list.get(getthenum).setOther_state("1");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}

			// 失败
			if (feedbackinfo.getFeedBackState() == 2) {
				handler.obtainMessage(TOAST_ERROR, getthenum, 0).sendToTarget();
			}

		}

		if (fbinfo_content[3] == OFF) { // 关

			// 超时
			if (feedbackinfo.getFeedBackState() == 0) {
				handler.obtainMessage(TOAST_FAIL, getthenum, 0).sendToTarget();
			}

			// 成功
			if (feedbackinfo.getFeedBackState() == 1) {
				otherinfo_list.get(getthenum).setOther_state("0");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}

			// 失败
			if (feedbackinfo.getFeedBackState() == 2) {
				handler.obtainMessage(TOAST_ERROR, getthenum, 0).sendToTarget();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. With the video shown it calls stateArrow, and otherwise
		// it finishes the page; other keys use the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (video != null && video.isVideoShow()) {
				video.stateArrow();
			} else {

				this.finish();
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 列表的滑动手势监听
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		private final int ON_TOUCH_DISTANCE = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Only when both events are present does it compute the absolute horizontal and
			// vertical distance of the fling; every fling is reported as handled.
			if (e1 != null && e2 != null) {

				float e1x = e1.getX();
				float e1y = e1.getY();
				float e2x = e2.getX();
				float e2y = e2.getY();

				float x_sub = Math.abs(e1x - e2x);
				float y_sub = Math.abs(e1y - e2y);

			}

			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
