/*
 * Shows a live IP camera stream in a FrameLayout, with a paged grid of the configured cameras,
 * pan, tilt, scan and stop buttons, swipe and pinch gestures, and snapshot capture. onCreate finds
 * the views, and then createAction builds the camera grid, restores the newest snapshot thumbnail
 * and calls setPassDialog. setPassDialog shows a waiting image, asks for the camera's password
 * when one is required, and then calls setKindB. setKindB builds a fresh IPCameraView and starts
 * it on a worker thread. The fields ipcameraview, posit and stream_type are shared between UI
 * callbacks and that thread. A pinch or a grid choice tears the view down and rebuilds it, and
 * leaving the page hands the view to BackgroundThread for closing.
 */
package com.valrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.CameraInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Resource;
import com.valrelio.view.ImageFilter;
import com.valrelio.view.NormalToast;
import com.valrelio.view.TouchLight;
import com.valrelio.view.TouchLight_dark;
import com.valrelio.view.getPic;
import com.valrelio.xml.SharedPreferencesXml;
import com.yj.ipcamera.view.IPCameraView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPage extends Activity implements IActivity{
	private ImageView video_left;
	private ImageView video_right;
	private GridView gridview_video_list;
	private ImageView goup,godown,goleft,goright,gocamera;
	private ImageView gostop;
	private FrameLayout layout;
	private ImageView camera_image;
	private IPCameraView  ipcameraview;
	private Context mContext;
	private ImageView back;
	private GestureDetector mGestureDetector;
	/**
	 * Counts of two-finger move events in which the finger distance grew (fada_num) or shrank
	 * (suoxiao_num); chuli compares them when a finger lifts.
	 */
	private int fada_num=0;
	private int suoxiao_num=0;
	/**
	 * Time of the last pinch that chuli acted on, used for its 1000 ms limit.
	 */
	private long time_f=0;
	private ImageView goleftright,goupdown;
	private long camera_clicktime=0;
	private long other_clicktime=0;
	/**
	 * Minimum gap in ms between stop or scan clicks; snapshots use their own 500 ms gap with
	 * camera_clicktime.
	 */
	private int time_between=300;
	private LinearLayout video_ll;
	private BackgroundThread bthread;
	private SimpleAdapter adapter;
	private AlertDialog.Builder builer_pwd;
	private SharedPreferencesXml spxml;
	private List<CameraInfo> videoinfo_list;
	private List<Map<String, Object>> video_items;
	private TouchLight touch;
	/**
	 * Index of the selected camera in videoinfo_list. It is volatile because the worker thread in
	 * setKindB reads it.
	 */
	private volatile int posit=0;
	private CameraInfo videoinfo_get;
	/**
	 * Stream that the next setKindB asks for. The worker thread reads it, so pinch handlers set it
	 * before rebuilding the view.
	 */
	IPCameraView.TYPE_NUMBER stream_type;
	Handler handler = new Handler(){
	    public void handleMessage(Message msg){

	    	    switch(msg.what){
	    	   
	    	    // IPCameraView sends CAMERA_OK with msg.obj, the path of a saved
	    	    // snapshot; it is toasted and shown as the thumbnail. This handler is created on
	    	    // the UI thread, so touching camera_image here is allowed.
	    	    case Comments.CAMERA_OK:
	    	    	String s=String.valueOf(msg.obj);
	    	    	NormalToast.init().setNormalT(Resource.getStringById(R.string.cameraok)+s, 0);
	    	    	Bitmap b=getPic.getBitmapByLM(s, 1);
	    	    	camera_image.setImageBitmap(b);
	    	    	break;
	    	  
	    	    default:
	    	    	break;
	    	    }
	    	 }
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	     	
		setContentView(R.layout.videopage);
		mContext=this.getApplicationContext();
		Comments.defaultContext=mContext;
		bthread=BackgroundThread.init();
		spxml=SharedPreferencesXml.init();
		// findAllViews must run first, because createAction and the later calls use the view
		// fields it fills.
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}
	public void findAllViews() {
		video_left=(ImageView)findViewById(R.id.video_left);
		video_right=(ImageView)findViewById(R.id.video_right);
		gridview_video_list = (GridView) findViewById(R.id.gridview_video_list);
		godown=(ImageView)findViewById(R.id.camera_down);
		goup=(ImageView) findViewById(R.id.camera_up);
		goleft=(ImageView)findViewById(R.id.camera_left);
		goright=(ImageView)findViewById(R.id.camera_right);
		gocamera=(ImageView)findViewById(R.id.camera_iv);
		goleftright=(ImageView)findViewById(R.id.camera_leftright);
		gostop=(ImageView)findViewById(R.id.camera_stop);
		goupdown=(ImageView)findViewById(R.id.camera_updown);
		camera_image=(ImageView) findViewById(R.id.camera_image);
		back=(ImageView)findViewById(R.id.back);
		
		layout=(FrameLayout)findViewById(R.id.f1);
		video_ll=(LinearLayout) findViewById(R.id.video_ll);
		
	}
	
	public void createAction() {
		touch=TouchLight.init();
		video_left.setOnTouchListener(touch);
		video_right.setOnTouchListener(touch);

		// Identity 4x5 color matrix: each of R, G, B and A copies itself, so the button
		// backgrounds keep their normal colors.
		float[] BT_NOT_SELECTED = new float[]{
				1,0,0,0,0,
				0,1,0,0,0,
				0,0,1,0,0,
				0,0,0,1,0
			};
		video_left.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
		video_right.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
		// The column count equals the page size used by setCamera, so each page fills a single
		// row.
		gridview_video_list.setNumColumns(video_column_num);	
		// When the shared camera list is null or empty, createCameraXml is called to fill it
		// before setCamera reads it.
		if(!(CameraInfo.camerainfo_list!=null&&CameraInfo.camerainfo_list.size()>0))
		{
			GetAllXml.init().createCameraXml();
		}
		stream_type=IPCameraView.TYPE_NUMBER.FIRST_MINOR;
		setCamera();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the back key path. The null event is never read, because onKeyDown only
				// uses keyCode for KEYCODE_BACK.
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
				
			}
		});
		camera_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putString("path", camerapath);
				b.putString("kind", "1");
				intent.putExtras(b);
				// Opens PicSeeView on the snapshot folder with kind "1". SINGLE_TOP reuses that
				// activity if it is already on top.
				intent.setClass(VideoPage.this, PicSeeView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		});
		camerapath=Comments.BasePath+Comments.CameraPath;
		String name=getFiles(camerapath);
		// getFiles returns null when the folder is missing or holds no image, and then the
		// thumbnail is left unset.
		if(name!=null&&!"".equals(name))
		{
			Bitmap b=getPic.getBitmapByLM(camerapath+name, 1);
			camera_image.setImageBitmap(b);
		}
		// Runs last, so the grid and thumbnail exist before the first camera (posit 0) is opened.
		this.setPassDialog();
	}
	@Override
	public void chageBackPic() {
		
	}
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only two-finger events go to decodeEvent. Every event still reaches super.onTouchEvent.
		switch(event.getPointerCount())
		{
		case 1:break;
		case 2:decodeEvent(event);break;
		default:break;
		}
		return super.onTouchEvent(event);
	}
	private double beforeLenght;//两触点距离  
	private double afterLenght;//两触点距离
	/**
	 * Needs a second pointer, since it reads getX(1). For example, if the fingers go from 100 px
	 * apart to 140 px apart on a move, afterLenght > beforeLenght and fada_num grows by one.
	 * beforeLenght is then moved forward, so each move is compared with the one before it.
	 */
	private void decodeEvent(final MotionEvent event)
	{
		float moveX=event.getX(1)-event.getX(0);
    	float moveY=event.getY(1)-event.getY(0);
    	 //获取触控动作
	      int action = event.getAction();
	      switch (action) {
	         case MotionEvent.ACTION_DOWN:
	        	 beforeLenght = (float) (Math.sqrt((moveX*moveX)+(moveY*moveY)));//获取两根手指距离
	        	 break;
	        case MotionEvent.ACTION_MOVE:
	        	 afterLenght = (float) (Math.sqrt((moveX*moveX)+(moveY*moveY)));//获取两根手指距离
		    	 if(afterLenght > beforeLenght) //当前两手指距离大于之前两手指距离,则为放大操作
		    	 {
		    		 fada_num++;
		    	 }
		    	 else if(afterLenght < beforeLenght) //当前两手指距离小于之前两手指距离,则为缩小操作
		    	 {
		    		 suoxiao_num++;
		    	 }
		    	 beforeLenght = afterLenght;
	        	 break;
	        case MotionEvent.ACTION_UP:
	        	chuli();
	        	break;
	        case MotionEvent.ACTION_POINTER_UP:
	        	chuli();
	        	break;
	        case MotionEvent.ACTION_POINTER_2_UP:
	        	chuli();
	        	break;
	        default: 
	        	break;
	      }
		
	}
	/**
	 * Acts at most once per 1000 ms. More growing moves than shrinking moves gives fangda, and
	 * anything else, including a tie or 0 to 0, gives suoxiao. The counters reset only when it
	 * acts, so counts from a pinch inside the 1000 ms window carry into the next pinch.
	 */
	private void chuli(){
		if((System.currentTimeMillis()-time_f)>=1000){
			time_f=System.currentTimeMillis();
			if(fada_num>suoxiao_num){
				fangda();
			}else{
				suoxiao();
			}
			fada_num=0;
			suoxiao_num=0;
		}
	}
	/**
	 * Switches to the main stream only when it is not already selected and a view exists. It stops
	 * the old view, clears the layout and rebuilds the view through setKindB with the new
	 * stream_type.
	 */
	public void fangda()
	{
		if(stream_type!=IPCameraView.TYPE_NUMBER.FIRST_MAIN&&ipcameraview!=null){
			if(ipcameraview!=null){
				ipcameraview.stop();
				ipcameraview.destroyDrawingCache();
				ipcameraview=null;
			}
			layout.removeAllViews();
			stream_type=IPCameraView.TYPE_NUMBER.FIRST_MAIN;
			setKindB();
		}

	}

	/**
	 * Same as fangda, but it switches back to the minor stream.
	 */
	public void suoxiao()
	{
		if(stream_type!=IPCameraView.TYPE_NUMBER.FIRST_MINOR&&ipcameraview!=null){
			stream_type=IPCameraView.TYPE_NUMBER.FIRST_MINOR;
			if(ipcameraview!=null){
				ipcameraview.stop();
				ipcameraview.destroyDrawingCache();
				ipcameraview=null;
			}
			layout.removeAllViews();
			setKindB();
		}
		
	}
	/**
	 * Turns flings on the video area into single pan or tilt steps on the view it was built with.
	 * It returns false from every callback.
	 */
	class VideoGest implements GestureDetector.OnGestureListener{
		IPCameraView view;
		public VideoGest(IPCameraView view)
		{
			this.view=view;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Thresholds: a horizontal fling needs at least 40 px, and a vertical one needs at
			// least 30 px (distance - 10). Both need a speed above 99 on their axis. For example,
			// a fling from (200,100) to (120,110) is 80 px across and 10 px down, so it is
			// horizontal, and because the start X is greater than the end X it calls
			// controlLeft(1).
			final int distance=40;
			final int speed=99;
			float s_x=e1.getX();
			float s_y=e1.getY();
			float e_x=e2.getX();
			float e_y=e2.getY();
			Log.v("GEST", "起点x:"+s_x+" y:"+s_y+" 终点：x:"+e_x+" y:"+e_y);
			float x_abs_dis=Math.abs(e_x-s_x);
			float y_abs_dis=Math.abs(e_y-s_y);
			System.out.println("this x distance:"+x_abs_dis+" this y distance:"+y_abs_dis);
			// The larger axis wins, and equal distances match neither branch, so that fling is
			// ignored.
			if(x_abs_dis>y_abs_dis&&x_abs_dis>=distance&&Math.abs(velocityX)>speed)
			{

				if(e1.getX()>=e2.getX())
				{
					if(view!=null)
						view.controlLeft(1);
				}
				else
				{
					if(view!=null)
						view.controlRight(1);
				}
				
			}
			else if(y_abs_dis>x_abs_dis&&y_abs_dis>=(distance-10)&&Math.abs(velocityY)>speed)
			{

				if(e1.getY()>e2.getY())
				{
					if(view!=null)
						view.controlUp(1);	
				}
				else
				{
					if(view!=null)
					view.controlDown(1);
				}

			}
			
			return false;
		}
		
	}
	/**
	 * Shows the waiting image first. With no cameras nothing else happens. A camera whose needpwd
	 * flag is "1" gets a password dialog, and any other camera is opened at once.
	 */
	public void setPassDialog(){
		setLayout(0);
		if(videoinfo_list.size()>=1){
			videoinfo_get=videoinfo_list.get(posit);
			if(videoinfo_get.getCamera_needpwd().equals("1")){
		    		builer_pwd=new AlertDialog.Builder(this);
		    		final EditText et=new EditText(this);
		    		et.setSingleLine(true);
		    		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    		builer_pwd.setTitle(R.string.other_input_pwd);
		    		builer_pwd.setView(et);
		    		builer_pwd.setIcon(R.drawable.config_d);
		    		builer_pwd.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty field shows the error image. Other input is trimmed and
							// compared with the stored password, so a wrong entry also ends on the
							// error image, and Cancel does the same.
							if(et.getText().toString().equals("")){
								 NormalToast.init().setNormalT(R.string.pwd_open_null, 0);
								 setLayout(1);
							}else{
								String get_pwd=et.getText().toString().trim();
								if(get_pwd.equals(videoinfo_get.getCamera_pwd())){
						    		setKindB();
								}else{
									NormalToast.init().setNormalT(R.string.pwd_open_fail, 0);
									setLayout(1);
								}
							}
							
						}
		    			
		    		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setLayout(1);
							
						}});
		    		builer_pwd.create().show();
			}else{
				setKindB();
			}
		}
	}
	/**
	 * 0 selects the waiting image, and any other value selects the error image. It replaces
	 * whatever the layout held, including a live view.
	 */
	private void setLayout(int t){
		Bitmap bitmap;
		if(t==0)
			bitmap = readBitMap( R.drawable.wait);
		else
			bitmap = readBitMap( R.drawable.error);

		layout.removeAllViews();
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(bitmap);
		layout.addView(iv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. The purgeable and shareable flags
	 * let the decoder free and share pixel memory. The stream is closed after decoding.
	 */
	private Bitmap readBitMap(int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565; 
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = mContext.getResources().openRawResource(resId);
	    Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
	    try {
	    	is.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    return bitmap;
	}
	/**
	 * Builds and attaches a new IPCameraView, then connects it on a worker thread. If any setup
	 * step throws, it returns before the button listeners below are set.
	 */
	private void setKindB(){
		
		try {

			ipcameraview = new IPCameraView(mContext,null);
			godown.setOnTouchListener(TouchLight_dark.init());
			goup.setOnTouchListener(TouchLight_dark.init());
			goright.setOnTouchListener(TouchLight_dark.init());
			goleft.setOnTouchListener(TouchLight_dark.init());
			layout.removeAllViews();
			layout.addView(ipcameraview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.startLayoutAnimation();
			// Both touch helpers get the new view, so they work on the current camera.
			touch.setIPcameraView(ipcameraview);
			TouchLight_dark.init().setIPcameraView(ipcameraview);
			VideoGest gesture=new VideoGest(ipcameraview);
			mGestureDetector = new GestureDetector(gesture);
			// Long-clickable makes the layout take the touch even when the gesture detector
			// returns false. Because of that, later move and up events keep arriving and onFling
			// can fire.
			layout.setLongClickable(true);
			layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureDetector.onTouchEvent(event);
					
				}
			});
			// Captured as a local so the worker thread can tell whether the field has since been
			// replaced.
			final IPCameraView camview=ipcameraview;
			new Thread(new Runnable(){
			
				@Override
				public void run() {
					if(videoinfo_list.size()>=1){
						videoinfo_get=videoinfo_list.get(posit);
						String ip;
						// A "home" login uses the camera's own IP, and any other login uses the
						// saved public IP. An address equal to the saved server IP is swapped for
						// the server login address.
						if(spxml.getConfigSharedPreferences("lastlogintype", "home").equals("home")){
							ip=videoinfo_get.getCamera_ip();
						}else{
							ip=spxml.getConfigSharedPreferences("PublicIP", Comments.DefaultIP);
						}
						try{
							String ServerIp=spxml.getConfigSharedPreferences("ServerIP", Comments.DefaultServerIP);
							if(ip.equals(ServerIp))
								ip=Comments.server_login_publicip;
							Thread.sleep(500);
							// A pinch or camera choice in the meantime replaced or dropped this view:
							// it is left alone.
							if(camview!=ipcameraview)
								return;
							// A port that is not a number throws NumberFormatException. It is
							// caught and logged, and the error image replaces the view.
							camview.init(ip, (Integer.valueOf(videoinfo_get.getCmaera_port())),
									videoinfo_get.getCamera_user(), videoinfo_get.getCamera_pwd(), stream_type, videoinfo_get.getCamera_flip(), handler);
							camview.play();
							camview.controlFlip();
						}catch(Exception e)
						{
							Log.e(Comments.TAG, "ipcamera play error"+e.getMessage());
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									setLayout(1);
								}
							});
						}
					}
					
				}
				
			},"ca").start();
			
		} catch (Exception e) {
			return;
		}
		// Stop and the two scan buttons share other_clicktime. A click within 300 ms of the last
		// accepted one only shows a toast and does not reset the timer.
		gostop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((System.currentTimeMillis()-other_clicktime)<time_between)
					NormalToast.init().setNormalT(R.string.clickslow, 0);
				else if(ipcameraview!=null){
					other_clicktime=System.currentTimeMillis();
					ipcameraview.controlStop();
				}
				
			}
		});
		goleftright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((System.currentTimeMillis()-other_clicktime)<time_between)
					NormalToast.init().setNormalT(R.string.clickslow, 0);
				else if(ipcameraview!=null){
				other_clicktime=System.currentTimeMillis();
				ipcameraview.controlHScan();
				}
			}
		});
		goupdown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((System.currentTimeMillis()-other_clicktime)<time_between)
					NormalToast.init().setNormalT(R.string.clickslow, 0);
				else if(ipcameraview!=null){
				other_clicktime=System.currentTimeMillis();
				ipcameraview.controlVScan();
				}
			}
		});
		// The arrow buttons' clicks only stamp other_clicktime, so stop or scan is refused for 300
		// ms after one of them.
		goup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("click");
				other_clicktime=System.currentTimeMillis();
				
			}
		});
		godown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				other_clicktime=System.currentTimeMillis();
				
			}
		});
		goleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				other_clicktime=System.currentTimeMillis();
				
			}
		});
		goright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				other_clicktime=System.currentTimeMillis();
				
			}
		});
		camerapath=Comments.BasePath+Comments.CameraPath;
		gocamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Snapshots have their own 500 ms limit. The result comes back through handler
				// case CAMERA_OK.
				if((System.currentTimeMillis()-camera_clicktime)<500)
					NormalToast.init().setNormalT(R.string.clickslow, 0);
				else if(ipcameraview!=null){
					camera_clicktime=System.currentTimeMillis();
					ipcameraview.cameraJPEG(camerapath);
				}
				
			}
		});
	}
	String camerapath;
	/**
	 * Returns the last name that File.list gives for images in the folder, or null when the path
	 * is not a directory or has no images.
	 */
	private String getFiles(String filepath)
	{
		 String[] file_names=null;
		 String s=null;
		  File dir_file=new File(filepath);
		  if(!dir_file.isDirectory()){
			  NormalToast.init().setNormalT("路径错误", 0);
		  }
		  else{
			  file_names=dir_file.list(new ImageFilter());
			  if(file_names.length>0)
				  s=file_names[file_names.length-1];
			  }
		return s;
	}
	int video_current_page=0;
	int video_column_num=8;
	/**
	 * Index of the first camera on the current page: page 2 with 8 columns gives 16.
	 */
	private int getBegin(){
		return video_current_page*video_column_num;
	}
	int video_allpage;
	private void setCamera(){
		videoinfo_list=CameraInfo.camerainfo_list;
		
		int video_len=videoinfo_list.size();
		// Page count rounded up, with at least one page: 17 cameras give 17 / 8 = 2 with remainder
		// 1, so 3 pages, and 0 to 8 cameras give 1 page.
		if(video_len<=video_column_num) video_allpage=1;else{
		if(video_len%video_column_num==0) video_allpage=video_len/video_column_num;else 
			video_allpage=(video_len/video_column_num)+1;
		}
		setVideoAdapter(video_current_page,video_column_num);

		video_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(video_current_page<=0)
				{
					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				}
				else{
					video_current_page--;
					setVideoAdapter(video_current_page,video_column_num);
				}
				
				
			}
		});
		video_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page is advanced first and rolled back if it goes past the last. With 3
				// pages, page 2 becomes 3, 3 + 1 > 3, so it returns to 2 and shows a toast.
				video_current_page++;
				if(video_current_page+1>video_allpage)
				{
					video_current_page--;
					NormalToast.init().setNormalT(R.string.nomorecamera, 0);
				}
				else{
					setVideoAdapter(video_current_page,video_column_num);
				}
				
			}
		});
		
		
	}
	/**
	 * Lists up to v_c_num cameras starting at v_page * v_c_num. The numbers are 1-based: on page 1
	 * with 17 cameras, items 9 to 16 are shown as "9.name" and so on.
	 */
	private void setVideoAdapter(int v_page,int v_c_num)
	{
		video_items=new ArrayList<Map<String, Object>>();
		int onepagelength=v_c_num;
		int begin=v_page*onepagelength;
		if(begin<videoinfo_list.size())
		{
			for(int i=0;i<onepagelength;i++){
				if((begin+i)<videoinfo_list.size()){
					Map<String, Object> item=new HashMap<String, Object>();
					item.put("_num", begin+i+1);
					item.put("_icon", R.drawable.cam_cam);
					item.put("_text",(begin+i+1)+"."+videoinfo_list.get(begin+i).getCamera_name());
					video_items.add(item);
				}
			}
			adapter=new SimpleAdapter(this, video_items, 
				R.layout.gridview_center_list_item, 
				new String[]{"_num","_icon","_text"}, 
				new int[]{R.id.num_textview,R.id.control_imageview,R.id.control_textview});
		gridview_video_list.setAdapter(adapter);
		gridview_video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the position on the page into an index in videoinfo_list. The old view is
				// stopped before setPassDialog opens the chosen camera.
				posit=getBegin()+position;
				if(ipcameraview!=null){
					ipcameraview.stop();
					ipcameraview.destroyDrawingCache();
					ipcameraview=null;
				}
				layout.removeAllViews();
				setPassDialog();
				
			}
			
		});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is consumed, returning true, so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setcloseAction();
			return true; 
		} else { 
			return super.onKeyDown(keyCode, event); 
		}
	}
    @Override
    protected void onPause() {
    	// Pausing or stopping closes the page, so leaving it in any way ends the activity and its
    	// stream.
    	setcloseAction();
    	super.onPause();
    }
    @Override
    protected void onStop() {
    	setcloseAction();
    	super.onStop();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    /**
     * Clears the touch helper's view and passes any live view to BackgroundThread before queuing
     * CLOSEVIDEOOPEN there. Only then does it finish.
     */
    public void setcloseAction(){
		touch.setIPcameraView(null);
		if(ipcameraview!=null){
			bthread.setIPCameraView(ipcameraview);
		}
		bthread.add(BackgroundThread.CLOSEVIDEOOPEN);
    	finish();
	}
	@Override
	public void setStrings() {
		
	}
	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(video_ll);
		
	}
}
