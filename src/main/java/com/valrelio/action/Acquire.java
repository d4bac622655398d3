/*
 * Keeps one shared partial wake lock so the CPU keeps running while the screen is off; callers get
 * the single instance from init() and pair acquireWakeLock with releaseWakeLock.
 */
package com.valrelio.action;

import android.content.Context;
import android.os.PowerManager;

import com.valrelio.util.Comments;

public class Acquire {

	private Context context;
	public static Acquire ac = null;
	// 电源锁
	private PowerManager.WakeLock mWakeLock;

	public Acquire() {
		context = Comments.defaultContext;
	}

	public static Acquire init() {
		if (ac == null) {
			ac = new Acquire();
		}
		return ac;
	}

	/**
	 * 锁屏的时候处理器不会休眠
	 */
	public void acquireWakeLock() {
		// A non-null lock means one is already held, so a repeat call acquires nothing more.
		if (mWakeLock == null) {
			if (context != null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"NotificationService");
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}
		}
	}

	public void releaseWakeLock() {
		if (mWakeLock != null && context != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

}
