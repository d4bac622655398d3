package com.valrelio.view;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valrelio.R;
import com.yj.ipcamera.view.IPCameraView;

/**
 * Touch listener of VideoPage's camera arrows: a press darkens the arrow and moves the camera
 * set by setIPcameraView in the arrow's direction (by view id); release restores the arrow.
 * The event is not consumed, so the arrows' onClick still stamps the time.
 */
public class TouchLight_dark implements View.OnTouchListener {
	private static TouchLight_dark touchlight_dark;
	private static final float[] BT_DARK = new float[] { 0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 1, 0 };
	private IPCameraView ipcameraview;

	public static TouchLight_dark init() {
		if (touchlight_dark == null) {
			touchlight_dark = new TouchLight_dark();
		}
		return touchlight_dark;
	}

	public void setIPcameraView(IPCameraView view) {
		ipcameraview = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView iv = (ImageView) v;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			iv.setColorFilter(new ColorMatrixColorFilter(BT_DARK));
			if (ipcameraview != null) {
				switch (v.getId()) {
				case R.id.camera_up:
					ipcameraview.controlUp(1);
					break;
				case R.id.camera_down:
					ipcameraview.controlDown(1);
					break;
				case R.id.camera_left:
					ipcameraview.controlLeft(1);
					break;
				case R.id.camera_right:
					ipcameraview.controlRight(1);
					break;
				default:
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			iv.clearColorFilter();
		}
		return false;
	}
}
