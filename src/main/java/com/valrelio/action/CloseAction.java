package com.valrelio.action;

import android.app.Activity;

import com.valrelio.net.CSocket;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.thread.TimeRunnable;

/**
 * Leaving the app. With exit (login Back, host Exit) the threads stop, the socket closes (which
 * also ends ReceiveThread) and the activity finishes. The host page's Back (no flag) only sends
 * the app to the background, still connected, as the Home key does.
 */
public class CloseAction {

	public CloseAction(Activity activity) {
		this(activity, false);
	}

	public CloseAction(Activity activity, boolean exit) {
		if (!exit) {
			activity.moveTaskToBack(true);
			return;
		}
		TimeRunnable.init().setTimeFlag(false);
		BackgroundLongThread bglongthread = BackgroundLongThread.init();
		bglongthread.setFlag(false);
		bglongthread.interrupt();
		CSocket.init().closeSocket();
		activity.finish();
	}
}
