/*
 * Shows an alarm popup for one security device. It reads the alarm id, picture names and alarm
 * kind from the launching intent, finds the matching security entry and its linked camera, and
 * starts that camera's live view on a worker thread. Pictures fill a gallery; files not yet on
 * disk are queued on the long background thread and swapped in when a pic_down message reaches the
 * handler. A registered receiver forwards feedback to the same handler, which either appends a
 * line for this alarm or offers to open a page for another one, and every exit goes through
 * setcloseAction.
 */
package com.valrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.CameraInfo;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.getPic;
import com.valrelio.xml.SharedPreferencesXml;
import com.yj.ipcamera.view.IPCameraView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlarmPopPage extends Activity implements IActivity,
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private LinearLayout video_ll;
	private FrameLayout layout;
	/**
	 * Set true in onResume and cleared by setcloseAction and finish, so it is true only while this
	 * page is resumed and not yet closing.
	 */
	public static volatile boolean istop = false;
	private SharedPreferencesXml spxml;

	private Button back_bt, ok_bt;
	private TextView alarm_tv;
	private ImageSwitcher imageswitcher;
	private Gallery gallery;
	ImageAdapter imageAdapter;

	private IPCameraView ipcameraview;
	private CameraInfo videoinfo_get;
	

	private BackgroundThread bthread;

	private BackgroundLongThread bglongthread;

	private Context context;
	private String alarmid;
	private BroadcastReceiver brandcastreceive;

	private Protocol pr;

	private List<SecurityInfo> securityinfo_list;
	private List<CameraInfo> videoinfo_list;
	

	/**
	 * The two values that type and a feedback's state are compared against; setStrings treats any
	 * type other than zhengshi like yubao.
	 */
	private final int zhengshi = 1, yubao = 2;
	private String b_pic_path;// 本地图片目录，全路径
	/**
	 * Colon-separated picture file names from the intent; the empty string means the alarm has no
	 * pictures.
	 */
	private String pics = "";
	private int type = 1;
	private int h, w;
	/**
	 * The adapter holds this same list object, so refilling it and calling notifyDataSetChanged
	 * refreshes the gallery; imagesCache maps each file name, plus the placeholder names, to its
	 * bitmap.
	 */
	private List<String>image_list = new ArrayList<String>();
	public HashMap<String, Bitmap>imagesCache = new HashMap<String, Bitmap>();
	private String loading_pic="loading_pic.jpg";//正在下载的图片
	private String nothave_pic="nothave_pic.jpg";//没有图片的图片

	/**
	 * Indexes into securityinfo_list and videoinfo_list; both stay 0 when setPosit finds no match.
	 */
	private volatile int security_posit = 0;
	private volatile int video_posit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_popview);

		context = AlarmPopPage.this.getApplicationContext();
		Comments.defaultContext = context;
		spxml = SharedPreferencesXml.init();
		
		bglongthread = BackgroundLongThread.init();//初始化
		bthread = BackgroundThread.init();//初始化
		pr = Protocol.init();
		b_pic_path = Comments.BasePath + Comments.LocalPath;

		Display display = this.getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		System.out.println("width:"+w+" height:"+h);
		// The shared lists are built only when absent or empty, and are read back from the static
		// fields afterwards.
		if(CameraInfo.camerainfo_list==null||CameraInfo.camerainfo_list.size()<=0){
			//camera没有载入
			GetAllXml.init().createCameraXml();//创建摄像机列表
		}
		videoinfo_list = CameraInfo.camerainfo_list;
		
		if(SecurityInfo.securityinfo_list==null||SecurityInfo.securityinfo_list.size()<=0){
			//安防没有载入
			GetAllXml.init().createSecurityXml();//创建安防列表
		}
		securityinfo_list = SecurityInfo.securityinfo_list;
		
		// Must run after both lists are assigned because it scans them, and before setStrings and
		// createAction, which read type, pics, security_posit and video_posit.
		setPosit();

		findAllViews();
		setStrings();
		setImages();
		createAction();

	}

	@Override
	public void findAllViews() {
		video_ll = (LinearLayout) findViewById(R.id.video_ll);
		layout = (FrameLayout) findViewById(R.id.f1);
		imageswitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		gallery =(Gallery)findViewById(R.id.gallery);
		alarm_tv = (TextView) findViewById(R.id.alarm_tv);
		ok_bt = (Button) findViewById(R.id.ok_bt);
		back_bt = (Button) findViewById(R.id.back_bt);

		// Lets alarm_tv scroll once appended alarm lines overflow it.
		alarm_tv.setMovementMethod(new ScrollingMovementMethod());
		gallery.setSpacing(3);
	}

	@Override
	public void createAction() {
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_alarmpop);
		// Only broadcasts from senders holding Comments.brand_permission are delivered; finish
		// unregisters the receiver.
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);

		// This must be set before setKindB, because the camera thread reads stream_type when it calls
		// init.
		stream_type = IPCameraView.TYPE_NUMBER.FIRST_MINOR;
		setKindB();
		image_list.clear();
		imagesCache.clear();

		if(!pics.equals("")){
			Bitmap image = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_pic);
			imagesCache.put(loading_pic, image);
			System.out.println("pics:"+pics);
			// Names are colon-separated: "a.jpg:b.jpg" gives two gallery entries. Missing files
			// stay in the list and show the placeholder until pic_down arrives.
			String pics_split[] = pics.split(":");
			Collections.addAll(image_list, pics_split);
			// Becomes true if at least one named file is missing; one download request then covers
			// the whole list, including files already present.
			boolean isdown = false;
			for(int i=0,len=pics_split.length;i<len;i++){
				String imagepath = b_pic_path + pics_split[i];
				if (!Util.init().IsExist(imagepath)) {
					isdown = true;
					//没有存在
				}else{
					Bitmap b = getPic.getBitmap(imagepath);
					imagesCache.put(pics_split[i], b);
				}
			}
			if(isdown)
			{
				bglongthread.setImageList(image_list);
				bglongthread.add(BackgroundLongThread.ALARMPOPDOWNPIC);
			}
		}else{
			//没有图片
			Bitmap image = BitmapFactory.decodeResource(getResources(),
					R.drawable.nothave_pic);
			imagesCache.put(nothave_pic, image);
			image_list.add(nothave_pic);
			image_list.add(nothave_pic);
		}

		imageAdapter = new ImageAdapter(this,image_list);

		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);

         ok_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// The action is chosen by the button's current label, which setStrings and process
				// set from type.
				String s = ok_bt.getText().toString().trim();
				String close_alarm = Resource
						.getStringById(R.string.close_alarm);
				String close_alarm_pop = Resource
						.getStringById(R.string.close_alarm_pop);
				if (s.equals(close_alarm)) {
					String command = securityinfo_list.get(security_posit)
							.getSecurity_off();
					//暂时不处理解除报警发生的错误
					if (command == null || command.equals("-1")
							|| command.equals("")) {

					} else {

						byte[] bag = pr.getRequestBag(command);
						sendCommand(bag);
					}

					setcloseAction();
				} else if (s.equals(close_alarm_pop)) {
					// alarmid must parse as an int here; otherwise Integer.valueOf throws.
					byte[] bag = pr.getAlarmCloseYuBao(Integer.valueOf(alarmid));
					sendCommand(bag);
					setcloseAction();
				}
			}
         });
         
         back_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//关闭报警弹出页面的同时让前一个在主页面运作的视频打开
			setcloseAction();
			}
    	 
             
         });

	}
	 /**
	  * Each command gets its own new thread running SendThread, keeping the send off the UI
	  * thread.
	  */
	 private void sendCommand(byte[] bag){
	    	new Thread(new SendThread(bag)).start();
	    }
	/**
	 * Finds the security entry whose id equals the intent's "posit" and then the camera whose id
	 * equals that entry's cid; loops never break, so the last match wins, e.g. ids ["3","5"] with
	 * alarmid "5" gives security_posit 1. Without extras, pics stays empty and type stays 1.
	 */
	private void setPosit() {
		Bundle info = this.getIntent().getExtras();
		
		if(info!=null){
			alarmid = info.getString("posit");
			for (int i = 0; i < securityinfo_list.size(); i++) {

				if (securityinfo_list.get(i).getSecurity_id()
						.equals(alarmid)) {
					security_posit = i;
					
					String cid = securityinfo_list.get(i).getSecurity_cid();
					for(int j=0;j<videoinfo_list.size();j++){
						if(videoinfo_list.get(j).getCamera_id().equals(cid)){
							video_posit = j;
						}
					}
				}
				
			}
			pics = info.getString("pics");
			// A missing "type" key yields 0, which setStrings words like yubao.
			type = info.getInt("type");
		}
		
	}

	private IPCameraView.TYPE_NUMBER stream_type;
	private AlertDialog alert_d=null;

	/**
	 * The view is added to the layout at once on the UI thread, while connecting and playing run
	 * on the thread named "ca".
	 */
	private void setKindB() {
		try {
			ipcameraview = new IPCameraView(context, null);
			layout.addView(ipcameraview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.startLayoutAnimation();
			new Thread(new Runnable() {
				public void run() {
					// With no camera entries the view is left without a stream.
					if (videoinfo_list.size() >= 1) {
						videoinfo_get = videoinfo_list.get(video_posit);
						
						String ip;
						
						// Login type "home" uses the camera's own address; any other type uses the
						// configured PublicIP.
						if(spxml.getConfigSharedPreferences("lastlogintype", "home").equals("home")){
							ip = videoinfo_get.getCamera_ip();
						}else{
							ip  = spxml.getConfigSharedPreferences("PublicIP", Comments.DefaultIP);
						}
						try {

							String ServerIp = spxml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
							// An address equal to the configured server IP is swapped for
							// Comments.server_login_publicip.
							if(ip.equals(ServerIp)){
								ip = Comments.server_login_publicip;
							}
							Thread.sleep(500);
							// A port string that does not parse throws here and is only logged,
							// like any other init or play failure.
							ipcameraview.init(ip, Integer
									.valueOf(videoinfo_get.getCmaera_port()),
									videoinfo_get.getCamera_user(), videoinfo_get
											.getCamera_pwd(), stream_type,videoinfo_get.getCamera_flip(),
											handler);
							ipcameraview.play();
							ipcameraview.controlFlip();
						} catch (Exception e) {
							Log
									.e(Comments.TAG, "ipcamera play error"
											+ e.getMessage());
						}
					}
				}
			}, "ca").start();

		} catch (Exception e) {
		}
		;
	}

	@Override
	public void setStrings() {

		// Appends a timestamped line to the text already in alarm_tv rather than replacing it.
		if (type == zhengshi) {
			ok_bt.setText(R.string.close_alarm);
            
            String s = showMess(Resource.getStringById(R.string.alarm_get));
            
			alarm_tv
					.setText(alarm_tv.getText().toString() + "\n"+ s);
		} else {
			ok_bt.setText(R.string.close_alarm_pop);
			
			String s = showMess(Resource.getStringById(R.string.alarm_pop));
			alarm_tv
					.setText(alarm_tv.getText().toString() + "\n"+ s);        
		}

		back_bt.setText(R.string.back);
	}

	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(video_ll);
		
		// The factory has to be set before any setImageDrawable call, because ImageSwitcher
		// creates its two child views through makeView.
		imageswitcher.setFactory(this);
		imageswitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

	}

	@Override
	public void chageBackPic() {
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and routed through setcloseAction so the camera view is handed over
		// like the other exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setcloseAction();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		//将前一个activty重新恢复打开
		setcloseAction();
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {
		istop = true;
		super.onResume();
	}

	@Override
	public void finish() {
		// activity结束时解注册
		if (brandcastreceive != null)
			this.unregisterReceiver(brandcastreceive);
		// Clearing the field makes a repeated finish, such as onPause after a button already
		// closed the page, skip unregisterReceiver, which throws for a receiver that is no longer
		// registered.
		brandcastreceive = null;
		imagesCache.clear();
		istop = false;
		super.finish();
	}

	/**
	 * The view is passed to bthread only while still held; it is nulled afterwards, so a second
	 * call queues CLOSEVIDEOOPEN without passing the view again.
	 */
	public void setcloseAction() {
		//让前一个ACTIVITY重新打开
		istop = false;
		if(ipcameraview!=null)
			bthread.setIPCameraView(ipcameraview);
		
		
		bthread.add(BackgroundThread.CLOSEVIDEOOPEN);
		ipcameraview = null;
        this.finish();
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return imageView;
	}

	/**
	 * FEEDBACK broadcasts become handler_process messages carrying the FeedBackInfo; any other
	 * handleid is posted with that id as what and the string extra as obj, e.g. pic_down with a
	 * file name.
	 */
	public class SendBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");
			Log.v(Comments.TAG, "secu接收广播");
			 if(handleid==Comments.FEEDBACK){
				FeedBackInfo feedbackinfo = (FeedBackInfo)bundle.getSerializable("message");
				Message m = handler.obtainMessage(handler_process,feedbackinfo);
				handler.sendMessage(m);
			}
			else{
				
				String mess = bundle.getString("message");
				Message m = handler.obtainMessage(handleid,0,0,mess);
				
				handler.sendMessage(m);
			}
		}
		
	}

	/**
	 * Must differ from Comments.pic_down, since duplicate case labels in the switch below would
	 * not compile.
	 */
	private final int handler_process = 1;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case Comments.pic_down://一张图片下载成功，通知gallery改变
				
				String imagename = (String)msg.obj ;
				String imagepath = b_pic_path+imagename;
				Bitmap b = null;
				// If the file is still missing, the cache is untouched and the item keeps its
				// placeholder, but the adapter is refreshed anyway.
				if(Util.init().IsExist(imagepath)){
					//存在
					b = getPic.getBitmap(imagepath);
					imagesCache.put(imagename, b);
				}
				imageAdapter.notifyDataSetChanged();
				
				// The large image is replaced only when the newly downloaded picture is the
				// selected item; others appear on their next selection.
				String name = (String) gallery.getSelectedItem();
				if(name.equals(imagename)){
					//当前选中的为新下载的图片
					if(b!=null){
						BitmapDrawable bd =  new BitmapDrawable(context.getResources(),b);
						imageswitcher.setImageDrawable(bd);
					}
				}
				break;
			case handler_process:
				FeedBackInfo f = (FeedBackInfo) msg.obj;
				process(f);
				break;
			}
			
			
		}
	};

	/**
	 * Builds a new thumbnail view per call without reusing convertView; names without a cached
	 * bitmap show the loading_pic placeholder.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;//获取当前上下文信息
		int mGalleryItemBackground;
		List<String>imagelist;

		public ImageAdapter(Context context,List<String> imagelist) {
			mContext = context;
			// Reads the first attribute of the Gallery styleable as the item background and
			// recycles the array right away.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);//获取style
			mGalleryItemBackground = typedArray.getResourceId(
					0, 0);
			typedArray.recycle();
			this.imagelist = imagelist;
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public Object getItem(int position) {

			return imagelist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);
			
			Bitmap image =imagesCache.get(imagelist.get(position));
			if(image==null)
				image =imagesCache.get(loading_pic);
			imageView.setImageBitmap(image);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Displays wider than 1024 pixels get 120x120 thumbnails, others 100x90.
			if(w>1024){
			    imageView.setLayoutParams(new Gallery.LayoutParams(120, 120));
			}else{
				imageView.setLayoutParams(new Gallery.LayoutParams(100, 90));
			}
			imageView.setBackgroundResource(mGalleryItemBackground);
			
			return imageView;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Positions outside image_list are ignored; a name not yet cached shows the loading
		// placeholder.
		if(position<image_list.size()){
			Bitmap b =  imagesCache.get(image_list.get(position));
			if(b==null)
				b=imagesCache.get(loading_pic);
			BitmapDrawable bd =  new BitmapDrawable(context.getResources(),b);
			imageswitcher.setImageDrawable(bd);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" time, the device label, the device name at security_posit, then
	 * w, with no separators added.
	 */
	private String showMess(String w){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = new Date(System.currentTimeMillis());
		String time_s = format.format(time);
		//获取报警设备名
		String alarmname = SecurityInfo.securityinfo_list.get(security_posit).getSecurity_name();
		return time_s+Resource.getStringById(R.string.device)+alarmname+w;
	}
	/**
	 * Feedback for this alarm id updates the page: a yubao page receiving zhengshi gets a new
	 * line, the close-alarm label and type zhengshi; same-kind feedback only adds a line; zhengshi
	 * receiving yubao is ignored. Feedback for any other id opens the prompt dialog.
	 */
	public void process(FeedBackInfo feedbackinfo){
		String seid_temp = feedbackinfo.getFeedBackData();
		feedbackinfo.getFeedBackPostData();
              int type_temp = feedbackinfo.getFeedBackState();
		if(seid_temp.equals(alarmid)){
			if(type==yubao&&type_temp==zhengshi){
				 String s = showMess(Resource.getStringById(R.string.alarm_get));
				alarm_tv.setText(alarm_tv.getText().toString()+"\n"+s
						);
				ok_bt.setText(R.string.close_alarm);// 设置关闭报警的字符
				this.type = type_temp;
			}else if(type==yubao&&type_temp==yubao){
				String s = showMess(Resource.getStringById(R.string.alarm_pop));
				alarm_tv
						.setText(alarm_tv.getText().toString()
								+ "\n"+s);
			}else if(type==zhengshi&&type_temp==yubao){
				//现在不处理这些东东
				
			}else if(type==zhengshi&&type_temp==zhengshi){
				String s = showMess(Resource.getStringById(R.string.alarm_get));
				alarm_tv
						.setText(alarm_tv.getText().toString()
								+"\n"+s);
			}
		}else{
			showTiShiDialog(feedbackinfo);
		}
	}
	
	/**
	 * Keeps at most one prompt showing: an older one is cancelled, so the newest other alarm wins.
	 * Cancel only dismisses.
	 */
	private void showTiShiDialog(final FeedBackInfo feedbackinfo) {
		

		if (alert_d != null && alert_d.isShowing()) {
			alert_d.cancel();
			
		}
			
        alert_d =  new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info).setTitle(
				R.string.dialog_title).setMessage(R.string.alarm_coming)// 设置内容
		.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {// 设置取消按钮
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.ok,// 设置确定按钮
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {


						// This page hands back its camera view and finishes first; the new page
						// then gets the feedback's id, picture names and state under the same
						// extra keys setPosit reads.
						setcloseAction();
						
						Intent intent = new Intent();
						Bundle b = new Bundle();

						b.putString("posit", feedbackinfo.getFeedBackData());
						b.putString("pics", feedbackinfo.getFeedBackPostData());
						b.putInt("type", feedbackinfo.getFeedBackState());
						intent.putExtras(b);
						intent.setClass(AlarmPopPage.this, AlarmPopPage.class);
						intent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
					}

				}).create();// 创建
        alert_d.show();

	}
}
