// Stand-in for the cloud speech SDK's SpeechUser (log-in to the speech cloud). There is no
// cloud here: the log-in is only recorded and always succeeds.
package com.iflytek.speech;

import android.content.Context;
import android.util.Log;

public class SpeechUser {
	private static SpeechUser user;

	public static SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	public boolean login(Context context, String name, String pwd, String param, SpeechListener listener) {
		Log.i("SpeechUser", "login " + param);
		if (listener != null) {
			listener.onEnd(null);
		}
		return true;
	}
}
