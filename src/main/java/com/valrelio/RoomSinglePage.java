/*
 * Shows the devices and cameras of one room and lets the user switch them. onCreate picks a
 * RoomInfo by the index passed in the intent. createAction then registers a broadcast receiver and
 * fills info_list with the switches, curtains, sockets and other devices whose room id matches. It
 * also binds that list to the centre grid and sets up the paged camera list and the VideoView. The
 * bulk buttons turn each device's on or off command string into a protocol packet and hand the
 * list to a SendThread; a send within 400 ms of the last accepted one is refused. Host feedback
 * arrives as a broadcast, process matches it to an entry of info_list and updates that entry's
 * state, and all resulting UI changes are posted through handler.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.valrelio.info.CurtainInfo;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.RoomInfo;
import com.valrelio.info.RoomSingleInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.SwitchInfo;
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
import com.valrelio.view.RoomSingleAdapter;
import com.valrelio.view.TouchLight;
import com.valrelio.view.VideoView;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every room, device and camera record comes from static lists on the info classes; this activity
 * keeps only an index into the room list and lists built from them.
 */
public class RoomSinglePage extends Activity implements IActivity {
	RoomSingleAdapter adapter;

	private LinearLayout hv_ll_bg;
	private LinearLayout hv_top_ll_bg;
	private LinearLayout hv_bottom_ll_bg;
	private LinearLayout videoopen_llayout;
	private LinearLayout hv_middle_ll;
	private TextView hv_top_tv;
	private TextView hv_bottom_tv1;
	private TextView hv_bottom_tv2;
	private TextView hv_bottom_tv3;
	private TextView hv_bottom_tv4;

	private ImageView hv_top_back_iv;
	private ImageView light_arrow_iv;
	private ImageView video_left;
	private ImageView video_right;
	private GridView gridview_center_list;

	private GridViewNoScroll gridview_video_list;
	private VideoView video;
	private SimpleAdapter video_adapter;
	private List<Map<String, Object>> video_items;
	
	private int w;
	private int h;
	private SharedPreferencesXml spxml;
	private TouchLight touch;
	private Context mContext;
	private RoomInfo roominfo;
	/**
	 * Index into RoomInfo.roominfo_list; stays 0, the first room, when the intent carries no
	 * extras.
	 */
	private int roomposition=0;
	
	private Protocol pr;
	/**
	 * Shared by both bulk buttons and cleared before each fill, so packets from an earlier click
	 * are never resent.
	 */
	private List<byte[]> command_list = new ArrayList<byte[]>();
	private List<RoomSingleInfo> info_list;
	private List<CameraInfo> videoinfo_list;
	private BackgroundThread bthread;
	private SendBroadCastReceiver brandcastreceive;
	/**
	 * Starting at -1 makes the first send pass the 400 ms check, since the current time minus -1
	 * is far above 400.
	 */
	private long send_time = -1;
	/**
	 * Message codes for handler; it also handles Comments.GRIDVIEW_COLUMN_CHANGE, and the receiver
	 * may forward other ids, which fall through the switch.
	 */
	private final int ADAPTER_CHANGE = 1;
	private final int TOAST_FAIL = 2;
	private final int TOAST_ERROR = 3;

	
	/**
	 * Camera paging: video_column_num cameras per page, video_current_page counts from 0 and
	 * video_allpage is set in setCamera.
	 */
	int video_allpage;
	int video_current_page=0;
	int video_column_num =6;
	/**
	 * Index in videoinfo_list of the camera given to the VideoView.
	 */
	private volatile int posit=0;
	private int column_num = 2;
	/**
	 * Index in info_list matched by process, or -1 when the feedback matches no entry.
	 */
	private int getthenum=0;
	/**
	 * Compared with byte 3 of the feedback word to tell an on answer from an off answer.
	 */
	private final int ON = 2;
	private final int OFF = 3;
	
	/** activity生命周期函数 起始函数 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature before setContentView; called after it, it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hasviedeopage);

		Display display = getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		System.out.println("width:" + w + " height:" + h);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		int width1 = dm.widthPixels;
		int height1 = dm.heightPixels;
		int width2 = (int)(dm.widthPixels * density + 0.5f);
		int height2 = (int)(dm.heightPixels * density + 0.5f);
		
		// 获取上个界面传来的数据
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			roomposition = extras.getInt("roomposition");
		}
		
		// Loads the rooms from XML when the static list is empty; get then throws
		// IndexOutOfBoundsException if roomposition is still outside the list.
		if(RoomInfo.roominfo_list==null||RoomInfo.roominfo_list.size()<=0)
			GetAllXml.init().createRoomXml();
		
		roominfo = RoomInfo.roominfo_list.get(roomposition);
		mContext = this.getApplicationContext();
		Comments.defaultContext = mContext;

		bthread = BackgroundThread.init();

		spxml = SharedPreferencesXml.init();
		pr = Protocol.init();
		
		// The order matters: the later calls use the view fields found here, and createAction also
		// needs roominfo, set above.
		findAllViews();
		
		setStrings();
		setImages();

		createAction();

		
	}
	
	
	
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
	
	public void createAction() {
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_roomsingle);
		// On API 33 and later RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; both
		// branches also require senders to hold Comments.brand_permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		}
		
		
		// The camera list must be loaded before setCamera reads it below.
		if(CameraInfo.camerainfo_list==null||CameraInfo.camerainfo_list.size()<=0)
			GetAllXml.init().createCameraXml();
		
		// The identity colour matrix, so the filter leaves the arrow images' colours as they are.
		float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 ,};
		touch = TouchLight.init();
		video_left.setOnTouchListener(touch);
		video_right.setOnTouchListener(touch);
		video_left.getBackground().setColorFilter(
				new ColorMatrixColorFilter(BT_NOT_SELECTED));
		video_right.getBackground().setColorFilter(
				new ColorMatrixColorFilter(BT_NOT_SELECTED));
		// A transparent selector hides the grid's pressed highlight.
		gridview_center_list.setSelector(new ColorDrawable(0));
		
		// 点击屏幕
		TextView screen = (TextView) this.findViewById(R.id.screen);
		int ivis = screen.getVisibility();
		// Returning false leaves each touch to the grid's own handling.
		gridview_center_list.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
		
		
		// 获取所有的设备组链表
		info_list = new ArrayList<RoomSingleInfo>();
		// info_list must be filled before setAdapter binds it, and setCamera must run before the
		// VideoView setup below because it sets videoinfo_list and posit.
		getAllRoomDevices(info_list);
		setAdapter();
		setCamera();

		// 返回按钮
		hv_top_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 控制一键关闭
		hv_bottom_tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Devices whose off command is null, empty or "-1" are skipped; with three devices
				// and one "-1", two packets go out together in one SendThread.
				command_list.clear();
				if(info_list.size()>0)
				{
					for(int i=0;i<info_list.size();i++)
					{
						RoomSingleInfo o = info_list.get(i);
						String command=o.getInfo_off();

						if(command!=null&&!command.equals("-1")&&!command.equals(""))
						{
							byte[] bag = pr.getRequestBag(command);
							command_list.add(bag);
						}

					}
					
					// If every command was skipped, an empty list is still passed on and, when the
					// 400 ms check passes, resets send_time.
					sendCommand(command_list);
				}
			}
		});
		// 控制一键打开
		hv_bottom_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				command_list.clear();
				// With no devices in the room nothing is sent and send_time is unchanged.
				if(info_list.size()>0)
				{
					for(int i=0;i<info_list.size();i++)
					{
						RoomSingleInfo o = info_list.get(i);
						String command=o.getInfo_on();
						
						if(command!=null&&!command.equals("-1")&&!command.equals(""))
						{
							byte[] bag = pr.getRequestBag(command);
							command_list.add(bag);
						}
						
					}
					
					sendCommand(command_list);
				}
			}
		});
		// 打开家电页面
		hv_bottom_tv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RoomSinglePage.this, AppliancePage.class);
				// SINGLE_TOP reuses the AppliancePage instance if it is already at the top of the
				// stack instead of creating another.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				RoomSinglePage.this.startActivity(intent);
			}
		});
		// 打开情景页面
		hv_bottom_tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RoomSinglePage.this, ScenePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				RoomSinglePage.this.startActivity(intent);
			}
		});
		
		video = VideoView.init();
		video.setData(this,handler);
		// The bounds check leaves the VideoView without a camera when the room has none; setVideo
		// is still called.
		if(videoinfo_list.size()>0&&posit<videoinfo_list.size())
		{
			CameraInfo c = videoinfo_list.get(posit);
			video.setCameraInfo(c);
		}
		video.setVideo();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread; process and the receiver post here instead of touching views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADAPTER_CHANGE:
					adapter.notifyDataSetChanged();
					break;
			case TOAST_FAIL:
					// arg1 carries the index into info_list found by process.
					NormalToast.init().setNormalT(info_list.get(msg.arg1).getInfo_name()+Resource.getStringById(R.string.send_fail), 1);
					break;
				
			case TOAST_ERROR:
					NormalToast.init().setNormalT(info_list.get(msg.arg1).getInfo_name()+Resource.getStringById(R.string.send_error), 1);
				break;
				
			// arg1 of 0 selects one column and any other value two; the adapter is rebuilt so the
			// grid picks up the new layout.
			case Comments.GRIDVIEW_COLUMN_CHANGE:
	    		int c = msg.arg1;
	    		int data = column_num;
	    		if(c==0)
	    			data =1;
	    		else
	    			data =2;
	    		
	    		column_num=data;
	    		gridview_center_list.setNumColumns(column_num);
	    		setAdapter();
	    		break;
			}
			
		}
	};
	
	/** 发送单个指令 **/
	private void sendCommand(byte[] bag) {
		// A click within 400 ms of the last accepted send only shows a toast for 1500 ms; an
		// accepted one starts a new thread per send.
		if ((System.currentTimeMillis() - send_time) < 400) {
			NormalToast.init().setToast_NoDelay(
					Resource.getStringById(R.string.clickslow), 1500);
		} else {
			send_time = System.currentTimeMillis();
			new Thread(new SendThread(bag)).start();
		}
	}
	
	/** 发送相同类型设备 指令 **/
	private void sendCommand(List<byte[]> bag){
        // Same 400 ms rule as the single-packet overload; the whole list is handed to one
        // SendThread.
        if((System.currentTimeMillis()-send_time)<400){
        	NormalToast.init().setToast_NoDelay(Resource.getStringById(R.string.clickslow),1500);
        }else{
        	send_time = System.currentTimeMillis();
    		new Thread(new SendThread(bag)).start();
        }
	}
	
	/** 获取所有房间设备 **/
	private void getAllRoomDevices(List<RoomSingleInfo> list) {
		List<SwitchInfo> switchinfo_list = SwitchInfo.switchinfo_list;
		List<CurtainInfo> curtaininfo_list = CurtainInfo.curtaininfo_list;
		List<SocketInfo> socketinfo_list = SocketInfo.socketinfo_list;
		List<OtherInfo> otherinfo_list = OtherInfo.otherinfo_list;
		// Each device list is loaded from XML when empty, before its size is read below.
		if(switchinfo_list==null||switchinfo_list.size()<=0)
			GetAllXml.init().createSwitchXml();
		
		if(curtaininfo_list==null||curtaininfo_list.size()<=0)
			GetAllXml.init().createCurtainXml();
		
		if(socketinfo_list==null||socketinfo_list.size()<=0)
			GetAllXml.init().createSocketXml();
		
		if(otherinfo_list==null||otherinfo_list.size()<=0)
			GetAllXml.init().createOtherXml();
		
		int sl = switchinfo_list.size();
		int cl = curtaininfo_list.size();
		int sol = socketinfo_list.size();
		int ol = otherinfo_list.size();
		String roomid = roominfo.getRoom_id();
		for (int i = 0; i < sl; i++) {
			// Room match is exact string equality between the device's room id and the room's id.
			if (switchinfo_list.get(i).getSwitch_rid().equals(roomid)) {
				SwitchInfo sinfo = switchinfo_list.get(i);
				RoomSingleInfo ro_s_info = new RoomSingleInfo();
				ro_s_info.setInfo_id(sinfo.getSwitch_id());
				ro_s_info.setInfo_name(sinfo.getSwitch_name());
				ro_s_info.setInfo_off(sinfo.getSwitch_off());
				ro_s_info.setInfo_on(sinfo.getSwitch_on());
				ro_s_info.setInfo_other(sinfo.getSwitch_ot());
				ro_s_info.setInfo_state(sinfo.getSwitch_state());
				ro_s_info
						.setInfo_type(2);
				ro_s_info.setSwitchtype(sinfo.getSwitch_type());
				list.add(ro_s_info);
			}
		}
		for (int i = 0; i < cl; i++) {
			if (curtaininfo_list.get(i).getCurtain_rid().equals(roomid)) {
				CurtainInfo sinfo = curtaininfo_list.get(i);
				RoomSingleInfo ro_s_info = new RoomSingleInfo();
				ro_s_info.setInfo_id(sinfo.getCurtain_id());
				ro_s_info.setInfo_name(sinfo.getCurtain_name());
				ro_s_info.setInfo_off(sinfo.getCurtain_off());
				ro_s_info.setInfo_on(sinfo.getCurtain_on());
				ro_s_info.setInfo_other(sinfo.getCurtain_pa());
				ro_s_info.setInfo_state(sinfo.getCurtain_state());
				ro_s_info.setInfo_type(3);
				list.add(ro_s_info);
			}
		}
		for (int i = 0; i < sol; i++) {
			if (socketinfo_list.get(i).getSocket_rid().equals(roomid)) {
				SocketInfo sinfo = socketinfo_list.get(i);
				RoomSingleInfo ro_s_info = new RoomSingleInfo();
				ro_s_info.setInfo_id(sinfo.getSocket_id());
				ro_s_info.setInfo_name(sinfo.getSocket_name());
				ro_s_info.setInfo_off(sinfo.getSocket_off());
				ro_s_info.setInfo_on(sinfo.getSocket_on());
				// Sockets carry no extra parameter, so "-1" is stored as their other value.
				ro_s_info.setInfo_other("-1");
				ro_s_info.setInfo_state(sinfo.getSocket_state());
				ro_s_info
						.setInfo_type(9);
				list.add(ro_s_info);
			}
		}
		for (int i = 0; i < ol; i++) {
			if (otherinfo_list.get(i).getOther_rid().equals(roomid)) {

				OtherInfo oinfo = otherinfo_list.get(i);
				RoomSingleInfo ro_s_info = new RoomSingleInfo();
				ro_s_info.setInfo_id(oinfo.getOther_id());
				ro_s_info.setInfo_name(oinfo.getOther_name());
				ro_s_info.setInfo_off(oinfo.getOther_off());
				ro_s_info.setInfo_on(oinfo.getOther_on());
				ro_s_info.setInfo_other(oinfo.getOther_pa());
				ro_s_info.setInfo_state(oinfo.getOther_state());
				ro_s_info
						.setInfo_type(15);
				// Only switches and other devices set a switch type; others also keep their np
				// value.
				ro_s_info.setSwitchtype(oinfo.getOther_type());
				ro_s_info.setOther_np(oinfo.getOther_np());
				list.add(ro_s_info);
			}
		}
	}
	
	/** 初始化摄像头 **/
	private void setCamera()
	{
		
		
		videoinfo_list= CameraInfo.camerainfo_list;
		int video_len = videoinfo_list.size();
		if(video_len<=video_column_num)
		{
			video_allpage=1;
		}
		else
		{
			// Rounds the page count up: 7 cameras give 2 pages, 12 give 2, 13 give 3.
			if(video_len%video_column_num==0){
				video_allpage =(video_len/video_column_num);
			} else{
				video_allpage = (video_len/video_column_num)+1;
			}
		}
		// A camera id of "-1" resets posit to 0; otherwise the loop takes the first camera with a
		// matching id, and with no match posit keeps its current value.
		String cid = roominfo.getRoom_cid();
		if("-1".equals(cid))
			posit=0;
		for(int i=0;i<videoinfo_list.size();i++)
		{
			if(videoinfo_list.get(i).getCamera_id().equals(cid)){
				posit=i;
				break;
			}
		}
		/** 位置无效时使用第一个摄像头 **/
		if(posit==-1)
			posit=0;
		
		setVideoAdapter(video_current_page, video_column_num);
		
		// On page 0 the left arrow only shows a toast.
		video_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video_current_page <= 0) {
					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				}else{
					video_current_page--;
					setVideoAdapter(video_current_page, video_column_num);
				}
			}
		});
		
		video_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward, then steps back if past the last page: with 7 cameras there are 2
				// pages, so on page 1 the page becomes 2, 2+1 > 2 holds and it returns to 1.
				video_current_page++;
				if (video_current_page+1 > video_allpage ) {
					video_current_page--;
					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				} else {
					setVideoAdapter(video_current_page, video_column_num);
				}
			}
		});
		
	}
	

	/**
	 * Builds the grid items for page v_page with v_c_num cameras per page: begin is
	 * v_page*v_c_num, so page 1 of 8 cameras lists cameras 7 and 8. A page starting past the list
	 * returns before setting an adapter, leaving the previous one in place.
	 */
	private void setVideoAdapter(int v_page,int v_c_num){
		/** 设置视频列表 **/
		video_items = new ArrayList<Map<String, Object>>();
		int onepagelength = v_c_num;
		
		int begin = onepagelength*v_page;
		if(begin>=videoinfo_list.size())
			return;
		for(int i=0;i<onepagelength;i++)
		{
			if(begin+i>=videoinfo_list.size())
				break;
			Map<String, Object> item = new HashMap<String, Object>();
			// The number is 1-based across all pages, not within the page.
			item.put("_num", begin+i+1);
			item.put("_icon", R.drawable.cam_cam);
			item.put("_text", (begin+i+1)+"."+videoinfo_list.get(begin+i).getCamera_name());
			video_items.add(item);
		}
		
		video_adapter = new MySimpleAdapterVideo(this, video_items,
				R.layout.gridview_center_list_item, new String[] { "_num",
						"_icon", "_text" }, new int[] { R.id.num_textview,
						R.id.control_imageview, R.id.control_textview });
		gridview_video_list.setAdapter(video_adapter);
		
		
		gridview_video_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// 点击切换视频
						int po = getBegin()+position;
						if (posit != po ) {
							posit = po;
							video.setCameraInfo(videoinfo_list.get(posit));
						}
							video.setVideoShow();
					}
				});
	}
	
	private int getBegin()
	{
		// Uses the page current at click time, which is the page this adapter was built for.
		return video_current_page*video_column_num;
	}

	/** 对列表进行设置 **/
	private void setAdapter() {
		// A new adapter on each call; the field is replaced, so ADAPTER_CHANGE notifies the
		// adapter now on screen.
		adapter = new RoomSingleAdapter(this, info_list,0);
		gridview_center_list.setAdapter(adapter);
	}

	/** 设置所有文字 **/
	public void setStrings() {
		hv_top_tv.setText(roominfo.getRoom_name());
		hv_bottom_tv1.setText(R.string.allclose);
		hv_bottom_tv2.setText(R.string.allopen);
		hv_bottom_tv3.setText(R.string.redcontrol);
		hv_bottom_tv4.setText(R.string.host_sce);

		// The base size is converted from pixels to sp and reduced by 3 for English; a 16 sp base
		// becomes 13, giving 16 sp for the title and 15 sp for the bottom buttons.
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		boolean isenglish = Resource.isEnglish(mContext);
		if(isenglish){
			size_sp=size_sp-3;
		}
		hv_top_tv.setTextSize(size_sp + 3);
		hv_bottom_tv1.setTextSize(size_sp + 2);
		hv_bottom_tv2.setTextSize(size_sp + 2);
		hv_bottom_tv3.setTextSize(size_sp + 2);
		hv_bottom_tv4.setTextSize(size_sp + 2);

		// The theme is stored as a string; Integer.valueOf throws NumberFormatException on a
		// non-numeric value, and only theme 1 recolours the texts.
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			hv_top_tv.setTextColor(Resource.getColor(theme_i));
			hv_bottom_tv1.setTextColor(Resource.getColor(theme_i));
			hv_bottom_tv2.setTextColor(Resource.getColor(theme_i));
			hv_bottom_tv3.setTextColor(Resource.getColor(theme_i));
			hv_bottom_tv4.setTextColor(Resource.getColor(theme_i));
		}
	}

	/** 设置所有图片 **/
	public void setImages() {

		ChangeBackPicAction.init().setBackPic(hv_ll_bg);

		hv_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
		hv_bottom_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.cam_bottom));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("activity ontouchevent");
		return false;
	}
	@Override
	public void chageBackPic() {}
	@Override
	protected void onPause() {
		// Hands the VideoView's stateArrow call in before the activity pauses.
		video.stateArrow();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void finish() {
		// Unregisters the receiver registered in createAction, once. This runs on the back button,
		// the top back icon and the back key; a destroy without finish() unregisters it in onDestroy.
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}


	// 解析数据使用process
	public void process(FeedBackInfo feedbackinfo) {		
		getthenum = -1;
		// Bytes 1 to 3 of this array are read below.
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		for(int i=0;i<info_list.size();i++){
			RoomSingleInfo info = info_list.get(i);
			// The feedback word is split into bytes: byte 1 must equal the info_type set in
			// getAllRoomDevices (2, 3, 9 or 15) and byte 2 the numeric device id. If no entry
			// matches, the answer is for a device of another room and is ignored.
			if(fbinfo_content[1]==info.getInfo_type()&&Integer.valueOf(info.getInfo_id())==(fbinfo_content[2])){
				getthenum=i;
				break;
			}
		}
		if(getthenum==-1) return;
		// For an on or off answer, state 0 shows a fail toast, 1 stores the new state ("1" for on,
		// "0" for off) and refreshes the grid, 2 shows an error toast; other states and other
		// values of byte 3 change nothing.
		if(fbinfo_content[3]==ON){
			if(feedbackinfo.getFeedBackState()==0){
				handler.obtainMessage(TOAST_FAIL, getthenum, 0).sendToTarget();
			}
			if(feedbackinfo.getFeedBackState()==1){
				info_list.get(getthenum).setInfo_state("1");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if(feedbackinfo.getFeedBackState()==2){
				handler.obtainMessage(TOAST_ERROR, getthenum, 0).sendToTarget();
			}
		}
		if(fbinfo_content[3]==OFF){
			if(feedbackinfo.getFeedBackState()==0){
				handler.obtainMessage(TOAST_FAIL, getthenum, 0).sendToTarget();
			}
			if(feedbackinfo.getFeedBackState()==1){
				info_list.get(getthenum).setInfo_state("0");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if(feedbackinfo.getFeedBackState()==2){
				handler.obtainMessage(TOAST_ERROR, getthenum, 0).sendToTarget();
			}	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the video is shown, back calls stateArrow instead of leaving; back is consumed in
		// both cases by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(video!=null&&video.isVideoShow())
			video.stateArrow();
			else{
				finish();
			}
		}
		else{
				return super.onKeyDown(keyCode, event);	
		}
		return true;
	}

	public class SendBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// getInt returns 0 when the extra is absent.
			int handleid = bundle.getInt("handleid");
			
			Log.v(Comments.TAG,"secu接收广播");
			// 72: 主机反馈信息
			if(handleid==Comments.FEEDBACK){
				 FeedBackInfo feedbackinfo = (FeedBackInfo)bundle.getSerializable("message");
				 process(feedbackinfo);
			}
			else
			{
				String mess = bundle.getString("message");	
				Message m = handler.obtainMessage(handleid,0,0,mess);
				handler.sendMessage(m);
			}
		}
	}	
}
