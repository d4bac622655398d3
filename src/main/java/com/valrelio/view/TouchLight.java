package com.valrelio.view;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.yj.ipcamera.view.IPCameraView;

/**
 * Press highlight of an image button: its background is brightened while pressed and gets the
 * identity matrix back on release. The event is not consumed, so click listeners still run.
 */
public class TouchLight implements View.OnTouchListener {
	private static TouchLight touchlight;
	/** Brightens the picture while pressed. */
	static final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0 };
	static final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	private IPCameraView ipcameraview;

	public static TouchLight init() {
		if (touchlight == null) {
			touchlight = new TouchLight();
		}
		return touchlight;
	}

	/** VideoPage hands over its camera view when it opens one and null when it closes. */
	public void setIPcameraView(IPCameraView view) {
		ipcameraview = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable bg = v.getBackground();
		if (bg == null)
			return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			bg.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			bg.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
		}
		v.invalidate();
		return false;
	}
}
