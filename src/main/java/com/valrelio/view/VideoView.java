/*
 * Drives the camera preview panel of one activity through a shared instance: setData supplies the
 * activity and handler, setCameraInfo the camera. The arrow toggles the panel, and opening it
 * shows a waiting image, asks for a password if the camera needs one, then puts a live
 * IPCameraView in the frame. The connection is made on a background thread, which first checks
 * that its view is still the current one. Opening and closing are reported to the handler as
 * GRIDVIEW_COLUMN_CHANGE messages.
 */
package com.valrelio.view;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelio.R;
import com.valrelio.info.CameraInfo;
import com.valrelio.info.IconInfo;
import com.valrelio.util.Comments;
import com.valrelio.xml.SharedPreferencesXml;
import com.yj.ipcamera.view.IPCameraView;

public class VideoView {
	private static VideoView video = null;
	private SharedPreferencesXml spxml = SharedPreferencesXml.init();
	private FrameLayout f1;
	private AlertDialog.Builder builer_pwd;
	/**
	 * Camera used by the arrow and by setVideoShow; if it is still null when they run, the frame
	 * keeps the waiting image.
	 */
	private CameraInfo camerainfo;
	private String ip, port, logintype;
	/**
	 * Current live view. setKindB replaces it and setVideoShow sets it to null, and the start
	 * thread compares against it to tell whether its own view is stale.
	 */
	private IPCameraView ipcameraview;
	private Handler handler;
	private Activity activity;
	private ImageView arrow;
	private LinearLayout videoopen_llayout;
	private GestureDetector mGestureDetector;
	private IconInfo iconinfo = IconInfo.init();

	public static VideoView init() {
		if (null == video) {
			video = new VideoView();
		}

		return video;
	}

	public void setData(Activity ac, Handler ha) {
		this.activity = ac;
		this.handler = ha;
	}

	public void setCameraInfo(CameraInfo ca) {
		camerainfo = ca;
	}

	/**
	 * Reads the last login type: "home", also the default when unset, takes HomeIP, and any other
	 * value takes PublicIP; both read the port from HomePort.
	 */
	public VideoView() {

		if (spxml.getConfigSharedPreferences("lastlogintype", "home").equals(
				"home")) {
			ip = spxml.getConfigSharedPreferences("HomeIP",
					Comments.DefaultIP);
			port = spxml.getConfigSharedPreferences("HomePort",
					Comments.DefaultPort);
			logintype = "home";
		} else {
			ip = spxml.getConfigSharedPreferences("PublicIP",
					Comments.DefaultIP);
			port = spxml.getConfigSharedPreferences("HomePort",
					Comments.DefaultPort);
			logintype = "server";
		}
	}

	/**
	 * The views are looked up on the stored activity, so setData must come first. setVideoShow,
	 * stateArrow and isVideoShow use these views and so need setVideo to have run.
	 */
	private void findAllViews() {
		arrow = (ImageView) activity.findViewById(R.id.light_arrow_iv);

		f1 = (FrameLayout) activity.findViewById(R.id.f1);

		videoopen_llayout = (LinearLayout) activity
				.findViewById(R.id.videoopen_llayout);

	}

	public void setVideo() {
		findAllViews();
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops any stream before either branch, so reopening starts a fresh connection
				// and closing leaves nothing playing.
				closeVideoOpen();

				if (videoopen_llayout.getVisibility() == View.GONE) {
					handler.obtainMessage(Comments.GRIDVIEW_COLUMN_CHANGE, 0, 0).sendToTarget(); //0表示open,1表示close
					videoopen_llayout.setVisibility(View.VISIBLE);
					setPassDialog(camerainfo, f1);
				} else if (videoopen_llayout.getVisibility() == View.VISIBLE) {
					videoopen_llayout.setVisibility(View.GONE);
					f1.removeAllViews();
					handler.obtainMessage(Comments.GRIDVIEW_COLUMN_CHANGE, 1, 0).sendToTarget(); //0表示open,1表示close
				}

			}
		});
	}

	public void setVideoShow() {

		// Unlike the arrow, this only opens the panel, so choosing another camera while it is open
		// switches streams in place.
		if (videoopen_llayout.getVisibility() == View.GONE) {
			handler.obtainMessage(Comments.GRIDVIEW_COLUMN_CHANGE, 0, 0).sendToTarget(); //0表示open,1表示close
			videoopen_llayout.setVisibility(View.VISIBLE);

		}

		// Clearing the reference makes a start thread still working on the old view return without
		// playing it.
		if (ipcameraview != null) {
			ipcameraview.stop();
			ipcameraview.destroyDrawingCache();//取消缓存
			ipcameraview = null;
		}
		f1.removeAllViews();
		setPassDialog(camerainfo, f1);
	}

	public void setPassDialog(final CameraInfo videoinfo,
			final FrameLayout f1) {
		// The waiting image goes in first, so the frame shows something while the dialog is open
		// or the stream connects.
		setLayout(0, f1);
		// A null camera leaves the waiting image. Only a needpwd value of exactly "1" opens the
		// dialog; any other value goes straight to the stream.
		if (videoinfo != null) {
			// 判断是否需要密码
			if (videoinfo.getCamera_needpwd().equals("1")) {
				// 需要密码再进行判断
				builer_pwd = new AlertDialog.Builder(activity);
				final EditText et = new EditText(activity);
				et.setSingleLine(true);// 单行
				et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);// 密码输入框
				builer_pwd.setTitle(R.string.other_input_pwd);
				builer_pwd.setView(et);
				builer_pwd.setIcon(R.drawable.config_d);
				builer_pwd.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This check uses the untrimmed text, so an entry of only spaces
								// passes it and is then compared as an empty string.
								if (et.getText().toString().equals("")) {
									NormalToast.init().setNormalT(
											R.string.pwd_open_null,
											0);
									setLayout(1, f1);
								} else {
									String get_pwd = et.getText().toString()
											.trim();
									// A wrong or cancelled entry leaves the error image with no
									// retry; the flow restarts when the camera is shown again.
									if (get_pwd.equals(videoinfo.getCamera_pwd())) {
										setKindB(videoinfo, f1);
									} else {
										NormalToast.init().setNormalT(
												R.string.pwd_open_fail,
												0);
										setLayout(1, f1);
									}

								}
							}
						}).setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								setLayout(1, f1);
							}
						});
				builer_pwd.create().show();
			} else {
				setKindB(videoinfo, f1);

			}

		}
	}

	/**
	 * A t of 0 shows the waiting image and any other value the error image, filling the cleared
	 * frame.
	 */
	private void setLayout(int t, FrameLayout f1) {

		Bitmap bitmap;

		if (t == 0) {
		
			bitmap = readBitMap(R.drawable.wait);

		} else {
			
			bitmap = readBitMap(R.drawable.error);
		}
		f1.removeAllViews();

		ImageView iv = new ImageView(activity);
		iv.setImageBitmap(bitmap);
		f1.addView(iv,
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
	}

	private Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = activity.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds a fresh live view wired to fling gestures, then connects and plays it off the UI
	 * thread.
	 */
	public void setKindB(final CameraInfo videoinfo, final FrameLayout f1) {
		if (videoinfo != null) {

			f1.removeAllViews();

			ipcameraview = new IPCameraView(
					activity.getApplicationContext(), null);

			VideoGest gesture = new VideoGest(ipcameraview);
			mGestureDetector = new GestureDetector(gesture);
			// The listener passes on the detector's result, false for the down event. Being
			// long-clickable lets the frame's own touch handling take the down event, so the move
			// and up events a fling needs still arrive.
			f1.setLongClickable(true);
			f1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureDetector.onTouchEvent(event);
				}
			});

			f1.addView(ipcameraview, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			f1.startLayoutAnimation();
			final IPCameraView view = ipcameraview;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						IPCameraView.TYPE_NUMBER stream_type = IPCameraView.TYPE_NUMBER.FIRST_MINOR;
						final String ip;
						// The address is chosen at connect time: the camera's own address for a
						// "home" login, otherwise the saved public address. If it equals the saved
						// server address, Comments.server_login_publicip is used instead.
						if (spxml.getConfigSharedPreferences(
								"lastlogintype", "home").equals("home")) {
							ip = videoinfo.getCamera_ip();
						} else {
							ip = spxml.getConfigSharedPreferences(
									"PublicIP", Comments.DefaultIP);
						}
						String ServerIp = spxml.getConfigSharedPreferences("ServerIP",
								Comments.DefaultServerIP);
						
						String ip_now = ip;
						
						
						if (ip.equals(ServerIp)) {
							
							ip_now=Comments.server_login_publicip;
							
						} 
						// A view that a later show replaced or dropped is left alone.
						if (view != ipcameraview)
							return;
						// A non-numeric port throws NumberFormatException here. The catch below
						// prints it and shows the error image in the frame.
						view.init(ip_now, Integer.valueOf(videoinfo.getCmaera_port())
								, videoinfo.getCamera_user(), videoinfo.getCamera_pwd(), stream_type,
								videoinfo.getCamera_flip(),handler);

						view.play();
						view.controlFlip();

					} catch (Exception e) {
						// Views may only change on the UI thread, hence the post.
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLayout(1, f1);
							}
						});
					}
				}
			}, "ca").start();

		}
	}

	/**
	 * Turns flings on the live view into one-step control calls; every callback returns false.
	 */
	class VideoGest implements GestureDetector.OnGestureListener {
		IPCameraView view;

		public VideoGest(IPCameraView ipView) {
			view = ipView;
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
			float s_x = e1.getX(), s_y = e1.getY(), e_x = e2.getX(), e_y = e2
					.getY();
			Log.v("GEST", "起点x:" + s_x + " y:" + s_y + " 终点：x:" + e_x + " y:"
					+ e_y);
			// A fling from (100,100) to (30,120) gives 70 across and 20 down, so it is horizontal.
			// 70 reaches 40, a speed of -500 passes the 99 check, and the larger start x calls
			// controlLeft(1). Equal distances do nothing.
			float x_abs_dis = Math.abs(e_x - s_x);
			float y_abs_dis = Math.abs(e_y - s_y);
			System.out.println("this x distance:" + x_abs_dis
					+ " this y distance:" + y_abs_dis);
			// 判断水平滑动还是垂直滑动
			if (x_abs_dis > y_abs_dis) {
				// 水平
				// 1.判断是否超过水平精度40(垂直精度30)
				if (x_abs_dis >= 40) {
					// 2.判断水平移动的速度
					if (Math.abs(velocityX) > 99) {
						if (e1.getX() >= e2.getX()) {
							// 左移动
							if (view != null) {
								view.controlLeft(1);
							}
						} else {
							// 右移动
							if (view != null) {
								view.controlRight(1);
							}
						}
					}
				}
			} else if (y_abs_dis > x_abs_dis) {
				// 垂直
				// 1.判断是否超过垂直精度30
				if (y_abs_dis >= 30) {
					// 2.判断垂直滑动速度
					if (Math.abs(velocityY) > 99) {
						if (e1.getY() > e2.getY()) {
							// 上移动
							if (view != null) {
								view.controlUp(1);
							}
						} else {
							// 下移动
							if (view != null) {
								view.controlDown(1);
							}
						}
					}
				}
			}
			return false;
		}

	}

	public void closeVideoOpen() {
		if (ipcameraview != null) {
			ipcameraview.stop();
			ipcameraview.destroyDrawingCache();
		}
	}

	public void stateArrow() {
		videoopen_llayout.setVisibility(View.GONE);
		f1.removeAllViews();
		closeVideoOpen();
		handler.obtainMessage(Comments.GRIDVIEW_COLUMN_CHANGE, 1, 0).sendToTarget(); //0表示open,1表示close
	}

	/**
	 * Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
	 */
	public boolean isVideoShow() {
		boolean isshow = false;
		if (videoopen_llayout.getVisibility() == View.GONE) {
			isshow = false;
		} else if (videoopen_llayout.getVisibility() == View.VISIBLE) {
			isshow = true;
		}

		return isshow;
	}
}
