/*
 * Shows the home screen of a home-control client: a dock of icons that open other pages, four
 * buttons that send home and away arm or disarm commands, and a three-page swipeable panel with
 * security shortcuts, weather and clock, and up to four room shortcuts. Background workers (the
 * receive thread, the TimeRunnable clock thread, BackgroundThread) and a broadcast receiver report
 * results as Messages to one main-thread Handler, which updates views, shows toasts, throttles
 * reconnect notices and restarts the receive thread. onCreate must run findAllViews before
 * setStrings, setImages and createAction, because those dereference the view fields it assigns.
 * createAction builds the pager pages, and building the weather page starts the clock thread that
 * feeds the handler. The stored "theme" preference picks text colours, and the "islanguage" and
 * "lastlanguage" preferences pick the locale on each resume.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.action.CloseAction;
import com.valrelio.info.RoomInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.net.CSocket;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.ReceiveThread;
import com.valrelio.thread.SendThread;
import com.valrelio.thread.TimeRunnable;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.view.TouchLight;
import com.valrelio.xml.SharedPreferencesXml;
import com.valrelio.xml.StateXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class HostPage extends Activity implements IActivity {
	
	/**
	 * Registered in createAction; unregistered either in finish or in onDestroy, and set to null
	 * by finish afterwards.
	 */
	private SendBroadCastReceiver brandcastreceive;

	private LinearLayout host_ll_bg, host_top_bg, host_bottom_bg;
	private TextView host_camera_tv, host_room_tv, host_app_tv, host_sce_tv,
			host_music_tv, host_timer_tv, host_config_tv, host_logo_tv;
	private ImageView host_camera_iv, host_room_iv, host_app_iv, host_sce_iv,
			host_music_iv, host_time_iv, host_other_iv, host_config_iv;

	private LinearLayout host_security_ll_1, host_security_ll_2;
	private ImageView host_security_iv_1, host_security_iv_2;
	private TextView host_security_tv_1, host_security_tv_2;

	private TextView host_other_tv;

	private ImageView weather_iv;
	private TextView weather_tv, weather_time, weather_time_all,home_nose,home_se,goout_no,goout_se;
	private TextView weather_all_tv;

	private TextView room_1, room_2, room_3, room_4, exit;

	private ImageView gotoroom;
	private Protocol pr;

	private TouchLight touch;
	private BackgroundThread bgthread;
	private BackgroundLongThread bglongthread;
	private SharedPreferencesXml spxml;
	private Context mContext;
	private TimeRunnable tr;

	/**
	 * The worker behind the receive thread, kept so a restart can call stopReceive on it before
	 * replacing it.
	 */
	private ReceiveThread receivethread = null;
	/**
	 * Public and static, so the current receive thread can be reached outside this instance; it is
	 * replaced on every restart.
	 */
	public static Thread receive;

	/**
	 * Index of the pager page shown first; it decides which indicator dot starts lit and has to
	 * match the setCurrentItem(1) call in createAction.
	 */
	private int cur_view = 1;
	/**
	 * Time of the last accepted security command, used by sendCommand for its 400 ms debounce; -1
	 * lets the first click through.
	 */
	private long send_time = -1;

	/**
	 * Time of the last reconnect-failure toast, 0 until the first failure; with connect_t (the
	 * failure level) it throttles the toast in the hanlde_reconnect_fail case.
	 */
	private long connecttime = 0;
	private int connect_t = 0;

	private final int GEAALLXML = 2;
	private final int TEXT_RETURN = 3;

	/**
	 * Minimum gap in ms between checks of whether the weather text is still empty, compared
	 * against weather_be on each clock tick.
	 */
	private int time_between = 6000;

	/**
	 * Pager pages in the order security, weather, room; MyAdapter hands out these same view
	 * objects instead of inflating new ones.
	 */
	ArrayList<View> list;	
	ViewGroup group;
	TextView textView;
	TextView[] textViews;		//负责滑动视图的指示灯	
	LayoutInflater inflater;	
	private MyAdapter viewadapter;
	
	ViewPager viewPager;

	/**
	 * Runs on the main thread and is the one place where background results reach the views:
	 * TimeRunnable posts clock and weather messages, SendBroadCastReceiver forwards broadcasts,
	 * and msg.what selects the case.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			String mess = null;
			int handlerid = msg.what;
			switch (handlerid) {
			case Comments.ToastShow:
				mess = (String) msg.obj;
				NormalToast.init().setNormalT(mess, 0);
				break;
			case Comments.CHAGNEBACKPIC:
				chageBackPic();
				break;
			case Comments.handle_time:
				if (weather_time != null) {
					mess = (String) msg.obj;

					weather_time.setText(mess);
					long now = System.currentTimeMillis();

					// Each tick updates the clock, but the weather is only re-checked once
					// time_between ms have passed since weather_be; with 6000 ms, ticks 2 s and 4
					// s after a check skip it and a tick just past 6 s may re-request.
					if (now - weather_be > time_between) {
						CharSequence temp_tv = weather_tv.getText();
						CharSequence temp_all_tv = weather_all_tv.getText();
						// The English layout only needs the short weather line; otherwise the
						// detail text must also be filled before the re-request is skipped.
						if (Resource.isEnglish(mContext)) {
							if (temp_tv == null
									|| temp_tv.toString().equals(""))
								checkWeather();
						} else {
							if (temp_tv == null
									|| temp_all_tv == null
									|| temp_all_tv.toString().equals("")
									|| temp_tv.toString().equals(""))
								checkWeather();
						}
						// Reset whether or not a re-request was made, so the check stays periodic.
						weather_be = now;
					}
				}
				break;
			case Comments.handle_all_time:
				if (weather_time_all != null) {

					mess = (String) msg.obj;
					weather_time_all.setText(mess);
					// weather_time reports width 0 before its first layout, so the minimum width
					// is only applied once it has been measured, and 20 px is added to the full
					// time line.
					int width = weather_time.getWidth();
					System.out.println("weatehr timel:" + width);
					if (width > 0)
						weather_time_all.setMinWidth(width + 20);
				}
				break;
			case Comments.handle_weather:
				String weather = (String) msg.obj;
				System.out.println("ll:" + weather.length());
				// weather_size_set is static, so the shrink only happens for the first weather
				// message in the process; later messages and later HostPage instances keep the
				// size. Chinese example at 18 sp: a 13-character text becomes 16 sp, a
				// 15-character text becomes 15 sp and is then capped at 14.
				if (!weather_size_set) {
					if (Resource.isEnglish(mContext)) {
						// Any English text over 20 characters is also over 14, so English always
						// takes the full 3 sp reduction and the 14 sp cap.
						if (weather.length() > 20) {

							float s = weather_tv.getTextSize();
							// getTextSize returns pixels while setTextSize(float) takes sp, so the
							// size is converted before the arithmetic.
							s = Util.init().px2sp(mContext, s);
							s = s - 2;
							if (weather.length() > 14) {
								s = s - 1;
								if (s > 14)
									s = 14;
							}
							weather_tv.setTextSize(s);
							weather_time_all.setTextSize(s);
						}
					} else {

						if (weather.length() > 12) {

							float s = weather_tv.getTextSize();
							s = Util.init().px2sp(mContext, s);

							s = s - 2;
							if (weather.length() > 14) {
								s = s - 1;
								if (s > 14)
									s = 14;
							}
							weather_tv.setTextSize(s);
							weather_time_all.setTextSize(s);
						}

					}
				}
				// Set even when the text was short and nothing shrank, so the first message alone
				// decides the size.
				weather_size_set = true;

				weather_tv.setText(weather);

				break;

			case Comments.handle_weatherimage:
				String image = (String) msg.obj;
				// "nothing" leaves the current icon as it is.
				if (image.equals("nothing")) {

				} else {
					int imageid = -1;
					try {

						// The parsed code selects a drawable by ranges; codes outside 0 to 31 use
						// the default icon, and a string that is not an integer throws in
						// Integer.valueOf, so the catch shows that same default icon.
						switch (Integer.valueOf(image)) {
						// 晴天
						case 0:
							imageid = R.drawable.wiadd_0_01;
							break;
						case 1:
						case 2:
							imageid = R.drawable.wiadd_0_02;
							break;
						// 多云
						case 3:
						case 4:
							imageid = R.drawable.wiadd_0_07;
							break;
						// 雾霾
						case 5:
							imageid = R.drawable.wiadd_0_10;
							break;
						// 阴天
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
							imageid = R.drawable.wiadd_0_08;
							break;
						// 雷雨
						case 13:
						case 14:
							imageid = R.drawable.wiadd_0_11;
							break;
						// 冰雹
						case 15:
						case 16:
						case 17:
							imageid = R.drawable.wiadd_0_12;
							break;
						// 小雨
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
							imageid = R.drawable.wiadd_0_08;
							break;
						// 雪天
						case 26:
						case 27:
						case 28:
							imageid = R.drawable.wiadd_0_13;
							break;
						// 风
						case 29:
						case 30:
						case 31:
							imageid = R.drawable.wiadd_0_06;
							break;
						default:
							imageid = R.drawable.wiadd_0_01;
							break;
						}
						if (imageid != -1)
							weather_iv.setBackgroundResource(imageid);
					} catch (Exception e) {
						weather_iv.setBackgroundResource(R.drawable.wiadd_0_01);
					}
				}
				break;
			// 更新项目
			case Comments.DOWN_COM:
				// arg1 is the "type" extra set by SendBroadCastReceiver: type 0 appends the
				// download-error string to each entry and type 1 the download string, each entry
				// on its own line.
				String[] mess1 = (String[]) msg.obj;
				int type = msg.arg1;
				if (mess1 != null && mess1.length >= 0) {
					String accum = "";
					for (int i = 0; i < mess1.length; i++) {
						if (type == 0)
							accum += "\n"
									+ mess1[i]
									+ Resource
											.getStringById(R.string.down_error);
						else if (type == 1)
							accum += "\n" + mess1[i]
									+ Resource.getStringById(R.string.down);
					}

				}
				break;
			case Comments.HOST_SECURITY_CHANGE:
				// obj arrives as a String from the broadcast, so it is parsed here; a non-numeric
				// value throws. Only the pair the mode belongs to is recoloured, so the home and
				// away highlights change independently.
				int mode = Integer.valueOf(String.valueOf(msg.obj));
				//根据是居家行为还是出门行为来切换对应的颜色
				if(mode==pr.in_nose)
				{
					home_nose.setTextColor(getTextSelectColor());
					home_se.setTextColor(getTextNormalColor());
				}
				else if(mode==pr.in_se)
				{
					home_se.setTextColor(getTextSelectColor());
					home_nose.setTextColor(getTextNormalColor());
				}
				else if(mode==pr.out_nose)
				{
					goout_no.setTextColor(getTextSelectColor());
					goout_se.setTextColor(getTextNormalColor());
				}
				else if(mode==pr.out_se)
				{
					goout_se.setTextColor(getTextSelectColor());
					goout_no.setTextColor(getTextNormalColor());
				}
				break;
			case Comments.handle_weather_righttex:
				String m = String.valueOf(msg.obj);
				// A leading newline is placed before the detail text.
				weather_all_tv.setText("\n" + m);
				break;
			case Comments.hanlde_thread_go:
				mess = String.valueOf(msg.obj);
				// A RECONNECT request is dropped if one was queued less than 8000 ms ago; time_re
				// starts at -1, so the first one goes through. SENDHEART is queued every time.
				if (mess.equals(BackgroundThread.RECONNECT)) {
					if ((System.currentTimeMillis() - time_re) > 8000) {
						NormalToast
								.init()
								.setToast_NoDelay(
										Resource.getStringById(R.string.reconnecting),
										0);

						bgthread.add(BackgroundThread.RECONNECT);
						time_re = System.currentTimeMillis();
					}

				} else if (mess.equals(BackgroundThread.SENDHEART)) {
					bgthread.add(BackgroundThread.SENDHEART);
				}
				break;

			case Comments.hanlde_receive_restart:
				// The old worker is asked to stop first; then a new ReceiveThread on
				// Comments.defaultContext replaces both receivethread and the static receive
				// thread.
				if (receivethread != null)
					receivethread.stopReceive();
				receivethread = new ReceiveThread(Comments.defaultContext);
				receive = new Thread(receivethread, "receivethread");
				receive.start();
				break;
			case Comments.hanlde_reconnect_fail:
				// The first three failures toast at once; from the fourth on, a toast needs enough
				// time since the last one (over 25 s, 30 s, then 35 s), else connect_t steps back
				// and the failure stays silent. connecttime only moves when a toast is shown.
				// Example: failure 4 arrives 10 s after the third toast, so dis is 10000,
				// connect_t returns to 3 and nothing shows; a failure 30 s after that toast
				// passes.
				connect_t++;
				long dis = 0;

				long t = System.currentTimeMillis();
				if (connecttime == 0)
					connecttime = System.currentTimeMillis();
				else {
					dis = t - connecttime;
					if (Comments.DEBUG)
						Log.v("CT", "dis:" + dis);
				}

				if (Comments.DEBUG)
					Log.v("CT", "before t:" + connect_t);
				if ((connect_t == 4) && (dis > 25000)) {

					connecttime = t;
				} else if (connect_t == 4) {
					connect_t--;
					break;
				}

				if ((connect_t == 5) && (dis > 30000)) {

					connecttime = t;
				} else if (connect_t == 5) {
					connect_t--;
					break;
				}
				// At the sixth level connect_t is held at 5, so every later toast needs a gap over
				// 35 s; a gap over 84 s resets the count to 0, and the next three failures toast
				// at once again.
				if ((connect_t == 6) && (dis > 35000)) {

					connecttime = t;
					connect_t--;
					if (dis > 84000)
						connect_t = 0;

				} else if (connect_t == 6) {
					connect_t--;
					break;
				}

				connecttime = t;

				if (Comments.DEBUG)
					Log.v("CT", "real dis:" + dis + "  i:" + connect_t);

				NormalToast.init().setNormalT(R.string.reconnect_fail, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Logs the name of each thread in the process by climbing to the root ThreadGroup and
	 * enumerating it. activeCount is only an estimate, so just the first actualSize slots are
	 * read, and threads beyond the array size are left out.
	 */
	public void findAllThreads() {
		// Find the root ThreadGroup to list from.
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		ThreadGroup topGroup = group;

		/* Traverse the list of ThreadGroups */
		while (group != null) {
			topGroup = group; // Record last non-null group
			group = group.getParent();
		}

		int estimatedSize = topGroup.activeCount();
		Thread[] slackList = new Thread[estimatedSize];

		// Put the actual number of threads in the array.
		int actualSize = topGroup.enumerate(slackList);

		for (int i = 0; i < actualSize; i++) {
			Log.v(Comments.TAG, "线程" + i + ":" + slackList[i].getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hostpage);

		mContext = getApplicationContext();
		// Stored globally first, because the receive-thread restart and createWeatherView read
		// Comments.defaultContext.
		Comments.defaultContext = mContext;
		GetAllXml.init().setLocalandDown();
		Comments.publicip_username_temp = Util.init().getLoginUserName();
		bgthread = BackgroundThread.init();
		spxml = SharedPreferencesXml.init();
		bglongthread = BackgroundLongThread.init();
		pr = Protocol.init();

		// Starts the weather-check interval at launch, so the first check comes at least
		// time_between after creation.
		weather_be = System.currentTimeMillis();

		bgthread.setTime_In_Be(System.currentTimeMillis());

		inflater=getLayoutInflater();
		// findAllViews must come before setStrings, setImages and createAction, which all
		// dereference the views it assigns.
		findAllViews();
		setStrings();
		setImages();
		
		//上电后发送一个心跳包
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The socket write runs on this worker thread, not the main thread; an
					// IOException is only printed, so a failed heartbeat leaves the page running.
					byte[] heartbag = pr.getHeartBag();

					CSocket.init().sendToServer(heartbag);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Runs last because it needs pr, spxml and every view found above.
		createAction();

	}

	@Override
	public void findAllViews() {
		//滑动界面最外层的指示灯
		group=(ViewGroup) findViewById(R.id.viewGroup);
		//滑动界面布局
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		
		home_se=(TextView)findViewById(R.id.home_se);
		home_nose=(TextView)findViewById(R.id.home_nose);
		goout_no=(TextView)findViewById(R.id.goout_nose);
		goout_se=(TextView)findViewById(R.id.goout_se);


		host_camera_tv = (TextView) findViewById(R.id.host_camera_tv);
		host_camera_iv = (ImageView) findViewById(R.id.host_camera_iv);

		host_room_tv = (TextView) findViewById(R.id.host_room_tv);
		host_room_iv = (ImageView) findViewById(R.id.host_room_iv);

		host_app_tv = (TextView) findViewById(R.id.host_app_tv);
		host_app_iv = (ImageView) findViewById(R.id.host_app_iv);

		host_sce_tv = (TextView) findViewById(R.id.host_sce_tv);
		host_sce_iv = (ImageView) findViewById(R.id.host_sce_iv);

		host_music_tv = (TextView) findViewById(R.id.host_music_tv);
		host_music_iv = (ImageView) findViewById(R.id.host_music_iv);

		host_time_iv = (ImageView) findViewById(R.id.host_timer_iv);
		host_timer_tv = (TextView) findViewById(R.id.host_timer_tv);

		host_other_iv = (ImageView) findViewById(R.id.host_other_iv);
		host_other_tv = (TextView) findViewById(R.id.host_other_tv);

		host_config_tv = (TextView) findViewById(R.id.host_config_tv);
		host_config_iv = (ImageView) findViewById(R.id.host_config_iv);

		//选择屏
		host_logo_tv = (TextView) findViewById(R.id.host_logo_tv);

		host_ll_bg = (LinearLayout) findViewById(R.id.host_ll_bg);

		host_top_bg = (LinearLayout) findViewById(R.id.host_top_ll_bg);
		host_bottom_bg = (LinearLayout) findViewById(R.id.host_bott_ll_bg);

		exit = (TextView) findViewById(R.id.exit);

	}

	/**
	 * Theme "1" makes the active security option black and any other number white; a non-numeric
	 * stored theme makes Integer.valueOf throw.
	 */
	private int getTextSelectColor() {
		// 获取当前主题究竟是黑色还是白色
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int back = 0;
		// 主题颜色
		if (Integer.valueOf(theme) == 1) {
			back = Color.BLACK;
		} else {
			back = Color.WHITE;
		}
		return back;
	}

	private int getTextNormalColor() {
			//普通模式颜色都是灰色
		return Color.GRAY;
	}
	
	@Override
	public void createAction() {

		// One shared TouchLight serves every dock icon and is reused for gotoroom in
		// createRoomView, so it has to exist before the pages are built.
		touch = TouchLight.init();
		host_camera_iv.setOnTouchListener(touch);
		host_room_iv.setOnTouchListener(touch);
		host_app_iv.setOnTouchListener(touch);
		host_sce_iv.setOnTouchListener(touch);
		host_music_iv.setOnTouchListener(touch);
		host_time_iv.setOnTouchListener(touch);
		host_other_iv.setOnTouchListener(touch);
		host_config_iv.setOnTouchListener(touch);

		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.receive);
		// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// limits it to this app's broadcasts. Both branches require senders to hold
		// Comments.brand_permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		}

		// The receive thread starts here once per activity; later restarts go through the
		// hanlde_receive_restart case.
		receivethread = new ReceiveThread(mContext);
		receive = new Thread(receivethread, "receive");
		receive.start();

		try {
			// "0"为撤防，"1"为布防；第一项为居家，第二项为外出
			home_nose.setTextColor(getTextNormalColor());
			home_se.setTextColor(getTextNormalColor());
			goout_no.setTextColor(getTextNormalColor());
			goout_se.setTextColor(getTextNormalColor());
			// All four options start grey, so a null or unrecognised state leaves none
			// highlighted; index 0 drives the home pair and index 1 the away pair.
			String[] inandout = StateXml.init().getInOutState();
			if (inandout != null) {
				if ("0".equals(inandout[0]))
					home_nose.setTextColor(getTextSelectColor());
				else if ("1".equals(inandout[0])) {
					home_se.setTextColor(getTextSelectColor());
				}

				if ("0".equals(inandout[1])) {
					goout_no.setTextColor(getTextSelectColor());
				} else if ("1".equals(inandout[1])) {
					goout_se.setTextColor(getTextSelectColor());
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		exit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The true flag differs from the Back-key path in onKeyDown, which uses the
				// one-argument constructor.
				new CloseAction(HostPage.this,true);
			}
		});
		//居家撤防
		home_nose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(Comments.TAG, "home nose click");
				// The four buttons only send a request through sendCommand; their highlight is not
				// changed here but by the HOST_SECURITY_CHANGE case of the handler.
				byte[] bag = pr.getSecurityInandOut(pr.in_nose);
				sendCommand(bag);
			}
		});
		//居家布防
		home_se.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(Comments.TAG, "home se click");
				byte[] bag = pr.getSecurityInandOut(pr.in_se);
				sendCommand(bag);
			}
		});
		//外出撤防
		goout_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				byte[] bag = pr.getSecurityInandOut(pr.out_nose);
				sendCommand(bag);
			}
		});
		//外出布防
		goout_se.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				byte[] bag = pr.getSecurityInandOut(pr.out_se);
				sendCommand(bag);
			}
		});
		
		//创建指示器
        list=new ArrayList<View>();
        // Page order fixes the pager positions (0 security, 1 weather, 2 room); createWeatherView
        // also starts the clock thread.
        View v_security=createSecurityView();
        View v_weather=createWeatherView();
		View v_room=createRoomView();
		list.add(v_security);
        list.add(v_weather);
        list.add(v_room);      
        //加载点位置
        textViews=new TextView[list.size()];
        // One 10 by 10 px dot per page with 7 px side margins; the LinearLayout params given to
        // addView replace the ones set on the view just before.
        for(int i=0;i<list.size();i++){
        	textView=new TextView(mContext);
        	LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(10, 10);
        	ll.setMargins(7, 0, 7, 0);
        	textView.setLayoutParams(new LayoutParams(10, 10));
        	textViews[i]=textView;
        	if(i==cur_view)textViews[i].setBackgroundResource(R.drawable.main_deskpos2);
        	else textViews[i].setBackgroundResource(R.drawable.main_deskpos1);
        	group.addView(textViews[i],ll);
        }
   
        viewadapter=new MyAdapter();
        viewPager.setAdapter(viewadapter);
        viewPager.setOnPageChangeListener(new MyListener());
        // Opens on the weather page, which agrees with cur_view, so the lit dot and the visible
        // page match.
        viewPager.setCurrentItem(1);

		// Each dock icon opens its page with FLAG_ACTIVITY_SINGLE_TOP, so a page already at the
		// top of the stack is reused instead of launched again.
		host_camera_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, VideoPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_room_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, RoomPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_sce_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, ScenePage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_time_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, TimerPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_music_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, MusicPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_other_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, OtherPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_config_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, ConfigPage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

		host_app_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.setClass(HostPage.this, AppliancePage.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent1);
			}
		});

	}

	/**
	 * Time the last RECONNECT was queued by the handler; -1 lets the first one pass the 8000 ms
	 * check.
	 */
	public long time_re = -1;

	/**
	 * Static, so it outlives this activity instance within the process; once true the weather font
	 * is not shrunk again.
	 */
	private static boolean weather_size_set = false;

	/**
	 * Drops a command sent less than 400 ms after the last accepted one and shows a 1500 ms toast
	 * instead; rejected clicks leave send_time alone, so a click 400 ms after the last accepted
	 * one passes. Each accepted command runs on its own SendThread.
	 */
	private void sendCommand(byte[] bag) {
		if (System.currentTimeMillis() - send_time < 400) {
			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow), 1500);
		} else {

			send_time = System.currentTimeMillis();
			new Thread(new SendThread(bag)).start();
		}
	}

	@Override
	public void setStrings() {
		// base_size is read in pixels and converted to sp for setTextSize; English subtracts 6 sp
		// and top-bar text adds 2. Example: a 20 sp base gives 14 sp dock labels and 16 sp top
		// text in English.
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		System.out.println("size_px:" + size + " size_sp:" + size_sp);
		if (Resource.isEnglish(mContext))
			size_sp = size_sp - 6;

		int size_top_sp = size_sp + 2;
		/**
		 * get string from strings.xml
		 */
		host_camera_tv.setTextSize(size_sp);
		host_app_tv.setTextSize(size_sp);
		host_room_tv.setTextSize(size_sp);
		host_sce_tv.setTextSize(size_sp);
		host_music_tv.setTextSize(size_sp);
		host_timer_tv.setTextSize(size_sp);
		host_other_tv.setTextSize(size_sp);
		host_config_tv.setTextSize(size_sp);

		host_camera_tv.setText(R.string.host_camera);
		host_room_tv.setText(R.string.host_room);
		host_app_tv.setText(R.string.host_app);
		host_sce_tv.setText(R.string.host_sce);
		host_music_tv.setText(R.string.host_music);
		host_timer_tv.setText(R.string.host_timer);
		host_other_tv.setText(R.string.host_other);
		host_config_tv.setText(R.string.host_config);

		//防区文字
		home_se.setTextSize(size_top_sp);
		home_nose.setTextSize(size_top_sp);
		goout_se.setTextSize(size_top_sp);
		goout_no.setTextSize(size_top_sp);
		
		exit.setTextSize(size_top_sp);
		host_logo_tv.setTextSize(size_top_sp);

		//居家模式的设置
		home_se.setText(R.string.home_se);
		home_nose.setText(R.string.home_nose);
		//外出模式的设置
		goout_se.setText(R.string.goout_se);
		goout_no.setText(R.string.goout_nose);		
		
		exit.setText(R.string.exit);
		host_logo_tv.setText(R.string.host_smarthome);

		// Label colour follows the stored theme number through Resource.getColor; chageBackPic
		// calls this method again, so sizes and colours are re-applied after a theme change.
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		host_camera_tv.setTextColor(Resource.getColor(theme_i));
		host_room_tv.setTextColor(Resource.getColor(theme_i));
		host_app_tv.setTextColor(Resource.getColor(theme_i));
		host_sce_tv.setTextColor(Resource.getColor(theme_i));
		host_music_tv.setTextColor(Resource.getColor(theme_i));
		host_timer_tv.setTextColor(Resource.getColor(theme_i));
		host_other_tv.setTextColor(Resource.getColor(theme_i));
		host_config_tv.setTextColor(Resource.getColor(theme_i));
	}

	@Override
	public void setImages() {

		// The main background comes from ChangeBackPicAction, the same call chageBackPic repeats;
		// the bars and icons are set here only once.
		ChangeBackPicAction.init().setBackPic(host_ll_bg);

		host_top_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
		host_bottom_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_dock));

		host_camera_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_camera));

		host_room_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_room));

		host_app_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_tv));

		host_sce_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_scene));

		host_music_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_music));

		host_time_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_time));

		host_other_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_others));
		host_config_iv.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_settings));

	}

	/**
	 * Delegates to the TimeRunnable created in createWeatherView; it is only called from the
	 * handle_time case, which runs after that thread has started.
	 */
	private void checkWeather() {
		tr.checkWeather();
	}

	/**
	 * @Description :创建安防界面
	 * @Return : View
	 */
	private View createSecurityView() {
		        // Inflated without a parent, since MyAdapter attaches it to the pager; labels use
		        // the base size minus 2 sp, after the same English 6 sp reduction as setStrings.
		        View v=inflater.inflate(R.layout.host_security, null);
		        host_security_ll_1 = (LinearLayout) v.findViewById(R.id.security_ll_1);
				host_security_ll_2 = (LinearLayout) v.findViewById(R.id.security_ll_2);
				host_security_iv_1 = (ImageView) v.findViewById(R.id.security_iv_1);
				host_security_iv_2 = (ImageView) v.findViewById(R.id.security_iv_2);
				host_security_tv_1 = (TextView) v.findViewById(R.id.security_tv_1);
				host_security_tv_2 = (TextView) v.findViewById(R.id.security_tv_2);

				int size = getResources().getDimensionPixelSize(R.dimen.base_size);
				int size_sp = Util.init().px2sp(mContext, size);
				System.out.println("size_px:" + size + " size_sp:" + size_sp);
				if (Resource.isEnglish(mContext))
					size_sp = size_sp - 6;

				host_security_tv_1.setTextSize(size_sp - 2);
				host_security_tv_2.setTextSize(size_sp - 2);

				host_security_iv_1
						.setBackgroundDrawable(iconinfo
								.getResourceDrawable(R.drawable.main_desk_defence));
				host_security_iv_2
						.setBackgroundDrawable(iconinfo
								.getResourceDrawable(R.drawable.main_desk_alarminquiry));

				host_security_tv_1.setText(R.string.host_security_1);
				host_security_tv_2.setText(R.string.host_security_2);

				changeSecurityTextColor();

				// The first tile opens SecurityPage and the second AlarmMessagePage.
				host_security_ll_1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						Intent intent1 = new Intent();
						intent1.setClass(HostPage.this, SecurityPage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
				host_security_ll_2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						Intent intent1 = new Intent();
						intent1.setClass(HostPage.this, AlarmMessagePage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
				return v;
	}
	
	/**
	 * Also re-run from chageBackPic when the theme changes.
	 */
	private void changeSecurityTextColor() {
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		host_security_tv_1.setTextColor(Resource.getColor(theme_i));
		host_security_tv_2.setTextColor(Resource.getColor(theme_i));
	}

	/**
	 * Needs touch to be set already, since gotoroom shares the TouchLight; roomcreate then fills
	 * the four room slots.
	 */
	private View createRoomView() {
		View v=inflater.inflate(R.layout.host_room, null);
		       room_1 = (TextView) v.findViewById(R.id.host_room_1);
				room_2 = (TextView) v.findViewById(R.id.host_room_2);
				room_3 = (TextView) v.findViewById(R.id.host_room_3);
				room_4 = (TextView) v.findViewById(R.id.host_room_4);
				gotoroom=(ImageView)v.findViewById(R.id.gotoroom);

				gotoroom.setOnTouchListener(touch);
				gotoroom.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent();
						intent1.setClass(HostPage.this, RoomPage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
				roomcreate();
				return v;
	}

	/**
	 * Runs when the room page is built and again on every onResume through changeRoom, so room
	 * changes made elsewhere show on return.
	 */
	private void roomcreate() {
		// A null or empty room list is rebuilt from stored XML first; the loop below expects
		// roominfo_list to be non-null after this.
		if (RoomInfo.roominfo_list == null || RoomInfo.roominfo_list.size() <= 0)
			GetAllXml.init().createRoomXml();
		
		// Every slot and listener is cleared first, so if the list shrank from 4 rooms to 2, slots
		// 3 and 4 end blank and unclickable.
		room_1.setText("");
		room_2.setText("");
		room_3.setText("");
		room_4.setText("");
		room_1.setOnClickListener(null);
		room_2.setOnClickListener(null);
		room_3.setOnClickListener(null);
		room_4.setOnClickListener(null);
		
		changeRoomTextColor();

		int nummax=4;
		
		// Only the first nummax (4) rooms get a slot; each slot sends its index as "roomposition"
		// to RoomSinglePage.
		for (int i = 0; i < RoomInfo.roominfo_list.size()&&i<nummax; i++) {

			if (i == 0) {
				room_1.setText(RoomInfo.roominfo_list.get(i).getRoom_name());
				room_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent1 = new Intent();
						Bundle b = new Bundle();
						b.putInt("roomposition", 0);
						intent1.putExtras(b);
						intent1.setClass(HostPage.this, RoomSinglePage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
			}
			if (i == 1) {
				room_2.setText(RoomInfo.roominfo_list.get(i).getRoom_name());
				room_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent();
						Bundle b = new Bundle();
						b.putInt("roomposition", 1);
						intent1.putExtras(b);
						intent1.setClass(HostPage.this, RoomSinglePage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
			}
			if (i == 2) {
				room_3.setText(RoomInfo.roominfo_list.get(i).getRoom_name());
				room_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent1 = new Intent();
						Bundle b = new Bundle();
						b.putInt("roomposition", 2);
						intent1.putExtras(b);
						intent1.setClass(HostPage.this, RoomSinglePage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
			}
			if (i == 3) {
				room_4.setText(RoomInfo.roominfo_list.get(i).getRoom_name());
				room_4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent1 = new Intent();
						Bundle b = new Bundle();
						b.putInt("roomposition", 3);
						intent1.putExtras(b);
						intent1.setClass(HostPage.this, RoomSinglePage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent1);
					}
				});
			}

		}
	}
	
	private void changeRoomTextColor() {
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		room_1.setTextColor(Resource.getColor(theme_i));
		room_2.setTextColor(Resource.getColor(theme_i));
		room_3.setTextColor(Resource.getColor(theme_i));
		room_4.setTextColor(Resource.getColor(theme_i));
	}

	/**
	 * @Description :创建天气界面
	 * @Return : View
	 */
	public View createWeatherView() {
		// Also wires the clock: TimeRunnable gets this page's handler and starts on its own
		// thread, so time and weather messages begin once this view is built. In English the
		// weather line is cut to 25 characters by a length filter.
		View v=inflater.inflate(R.layout.weatherview, null);
		       weather_iv = (ImageView) v.findViewById(R.id.weather_iv);
				weather_tv = (TextView) v.findViewById(R.id.weather_tv);
				weather_time = (TextView) v.findViewById(R.id.weather_time);
				weather_time_all = (TextView) v.findViewById(R.id.weather_time_all);
				weather_all_tv = (TextView) v.findViewById(R.id.weather_all_tv);

				// Lets the detail text scroll when it is longer than its box.
				weather_all_tv.setMovementMethod(new ScrollingMovementMethod());
				if (Resource.isEnglish(Comments.defaultContext)) {
					weather_tv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							25) });
				}

				changeWeatherTextColor();
				
				tr = TimeRunnable.init();
				tr.setH(handler);
				tr.setTimeFlag(true);
				new Thread(tr, "timethread").start();
				return v;
	}

	private void changeWeatherTextColor() {
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		weather_time.setTextColor(Resource.getColor(theme_i));
		weather_time_all.setTextColor(Resource.getColor(theme_i));
		weather_all_tv.setTextColor(Resource.getColor(theme_i));

		weather_tv.setTextColor(Resource.getColor(theme_i));

	}
	
	

	/**
	 * Back is consumed and handed to CloseAction instead of finishing directly; Home is consumed
	 * with no action; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_boolean = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new CloseAction(this);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
		} else {
			return_boolean = super.onKeyDown(keyCode, event);
		}
		return return_boolean;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// When "islanguage" is true the saved language is re-applied: empty means the system
		// locale, Comments.EN English, Comments.ZH simplified Chinese, and any other value changes
		// nothing. This and the room rebuild happen before super.onResume.
		boolean islanguage = Boolean.valueOf(spxml
				.getConfigSharedPreferences("islanguage", "false"));
		if (islanguage) {
			String lastlanguage = spxml.getConfigSharedPreferences(
					"lastlanguage", "");
			if (lastlanguage.equals("")) {

				Resource.updateLange(mContext, Locale.getDefault());
			} else if (lastlanguage.equals(Comments.EN)) {
				Resource.updateLange(mContext, Locale.ENGLISH);
			} else if (lastlanguage.equals(Comments.ZH)) {
				Resource.updateLange(mContext, Locale.SIMPLIFIED_CHINESE);
			}

		}
		changeRoom();

		super.onResume();
	}

	private void changeRoom() {
		roomcreate();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// finish() unregisters while isFinishing() is still false, so after a normal finish this
		// branch is skipped; if the activity is destroyed without finishing, the receiver is
		// unregistered here instead.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}

	@Override
	public void chageBackPic() {

		// Reached through the CHAGNEBACKPIC message; re-applies the background, label sizes and
		// text colours on all three pager pages after a theme change.
		ChangeBackPicAction.init().setBackPic(host_ll_bg);
		setStrings();

		changeRoomTextColor();
		changeSecurityTextColor();
		changeWeatherTextColor();
	}

	/**
	 * Time of the last weather check in the handle_time case; first set in onCreate.
	 */
	private long weather_be;

	@Override
	public void finish() {
		// Unregisters before super.finish, while isFinishing() is still false, so onDestroy later
		// skips its own unregister.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		brandcastreceive = null;
		super.finish();
	}
	
	/**
	 * Serves the prebuilt views in list: instantiateItem adds a page view to the pager and returns
	 * that view as its key, so isViewFromObject compares by identity, and destroyItem removes it
	 * so the same view can be added again later.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
		 	return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 ((ViewPager)container).removeView(list.get(position));
		 }
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
		    return list.get(position);
		}
		
	}
  
    /**
	 * 负责监听页面切换的监听器
	 */
    class MyListener implements ViewPager.OnPageChangeListener{
		
		/**
		 * 滑动状态改变时调用
		 */
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 当前页面被滑动时调用
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * 当新的页面被选中时调用
		 */
		public void onPageSelected(int position) {
			//当新的页面被选中时，改变指示灯状态
			for(int i=0;i<textViews.length;++i){
				// The selected dot gets main_deskpos2 and every other dot main_deskpos1; textViews
				// holds one dot per page in list.
				textViews[position].setBackgroundResource(R.drawable.main_deskpos2);
				if(position!=i){
					textViews[i].setBackgroundResource(R.drawable.main_deskpos1);
				}
			}
		}
	}

	private int mn = 0;

	/**
	 * Turns each broadcast into a handler Message keyed by the "handleid" extra: DOWN_COM carries
	 * a String array in "message" and its "type" as arg1, while every other id carries one String
	 * as obj.
	 */
	public class SendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");
			String[] mess = null;
			if (handleid == Comments.DOWN_COM) {
				mess = bundle.getStringArray("message");
				int type = bundle.getInt("type");
				Message m = handler.obtainMessage(handleid, type, 0, mess);
				handler.sendMessage(m);
			} else {
				String mess1 = bundle.getString("message");
				Log.v(Comments.TAG, "接收广播");
				Message m = handler.obtainMessage(handleid, 0, 0, mess1);
				handler.sendMessage(m);
			}
		}
	}

}
