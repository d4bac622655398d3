/*
 * Shows toast messages through one shared instance, created on the first init() call with
 * Comments.defaultContext.
 */
package com.valrelio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrelio.util.Comments;

public class NormalToast {
	public static NormalToast normaltoast;
	public static Toast t_nodelay;
	private Context context_n;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static NormalToast init() {
		if (normaltoast == null) {
			normaltoast = new NormalToast(Comments.defaultContext);
		}
		return normaltoast;
	}

	public NormalToast(Context context) {
		context_n = context;
	}

	/**
	 * Reuses one static Toast, so a new message replaces the one shown. The pending cancel is
	 * removed first so an older timer cannot hide the new text; e.g. time 2000 hides it after 2010
	 * ms.
	 */
	public void setToast_NoDelay(String mes, int time) {
		mHandler.removeCallbacks(cancelToast);
		if (t_nodelay == null) {
			t_nodelay = Toast.makeText(context_n, mes, Toast.LENGTH_SHORT);
		} else {
			t_nodelay.setText(mes);
		}
		t_nodelay.show();
		mHandler.postDelayed(cancelToast, time + 10);
	}

	private Runnable cancelToast = new Runnable() {
		public void run() {
			t_nodelay.cancel();
		}
	};

	/**
	 * Makes a new Toast on each call; time is a Toast duration such as Toast.LENGTH_SHORT, not
	 * milliseconds.
	 */
	public void setNormalT(String mess, int time) {
		Toast.makeText(context_n, mess, time).show();
	}

	public void setNormalT(int messid, int time) {
		Toast.makeText(context_n, messid, time).show();
	}
}
