package com.valrelio.view;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Same press highlight as TouchLight, applied to the src image of an ImageView. The event is
 * not consumed: onClick sends the command.
 */
public class TouchLight_src implements View.OnTouchListener {
	private static TouchLight_src touchlight_src;

	public static TouchLight_src init() {
		if (touchlight_src == null) {
			touchlight_src = new TouchLight_src();
		}
		return touchlight_src;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView iv = (ImageView) v;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			iv.setColorFilter(new ColorMatrixColorFilter(TouchLight.BT_SELECTED));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			iv.clearColorFilter();
		}
		return false;
	}
}
