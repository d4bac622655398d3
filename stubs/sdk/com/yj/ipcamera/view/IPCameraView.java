// Stand-in for the camera maker's IPCameraView (network camera player SDK). It cannot reach a
// camera: play() draws a coloured frame naming ip:port and stream; PTZ calls are logged and the
// last one is kept in lastControl, so a test can see what reached the device.
package com.yj.ipcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valrelio.util.Comments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IPCameraView extends View {
	private static final String TAG = "IPCameraView";

	public enum TYPE_NUMBER {
		FIRST_MAIN, FIRST_MINOR
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String ip;
	private int port;
	private TYPE_NUMBER type;
	private Handler handler;
	private volatile boolean playing;
	public volatile String lastControl;

	public IPCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(String ip, int port, String user, String pwd, TYPE_NUMBER type, String flip, Handler handler) {
		this.ip = ip;
		this.port = port;
		this.type = type;
		this.handler = handler;
		Log.i(TAG, "init " + ip + ":" + port + " user " + user + " " + type + " flip " + flip);
	}

	public void play() {
		playing = true;
		postInvalidate();
	}

	public void stop() {
		playing = false;
		postInvalidate();
	}

	public void controlUp(int step) {
		Log.i(TAG, lastControl = "up " + step);
	}

	public void controlDown(int step) {
		Log.i(TAG, lastControl = "down " + step);
	}

	public void controlLeft(int step) {
		Log.i(TAG, lastControl = "left " + step);
	}

	public void controlRight(int step) {
		Log.i(TAG, lastControl = "right " + step);
	}

	public void controlHScan() {
		Log.i(TAG, lastControl = "horizontal scan");
	}

	public void controlVScan() {
		Log.i(TAG, lastControl = "vertical scan");
	}

	public void controlStop() {
		Log.i(TAG, lastControl = "stop");
	}

	public void controlFlip() {
		Log.i(TAG, lastControl = "flip");
	}

	public String address() {
		return ip + ":" + port;
	}

	public TYPE_NUMBER type() {
		return type;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Saves what the view shows as a JPEG in dirpath; the handler gets CAMERA_OK with its path. */
	public void cameraJPEG(String dirpath) {
		int w = getWidth() > 0 ? getWidth() : 320;
		int h = getHeight() > 0 ? getHeight() : 240;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Canvas calls leave the pixels as they are under Robolectric's legacy graphics
		bitmap.eraseColor(colour());
		drawFrame(new Canvas(bitmap), w, h);
		File dir = new File(dirpath);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "snapshot failed " + e.getMessage());
			return;
		} finally {
			bitmap.recycle();
		}
		if (handler != null) {
			handler.obtainMessage(Comments.CAMERA_OK, file.getPath()).sendToTarget();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas, getWidth(), getHeight());
	}

	/** Black when stopped, else a colour computed from the camera's address, port and stream. */
	private int colour() {
		return playing ? (address() + type).hashCode() | Color.BLACK : Color.BLACK;
	}

	private void drawFrame(Canvas canvas, int w, int h) {
		canvas.drawColor(colour());
		if (!playing)
			return;
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 10f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(ip + ":" + port, w / 2f, h / 2f, paint);
		canvas.drawText(String.valueOf(type), w / 2f, h / 2f + h / 8f, paint);
	}
}
