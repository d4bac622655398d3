// Stand-in for the cloud speech SDK's DataUploader (uploads a key list, answers a grammar id).
// The grammar id is made here from the upload's name and data; callbacks come on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class DataUploader {

	public void uploadData(Context context, final SpeechListener listener, String name, String params, byte[] data) {
		final String grammarid = name + "_" + Integer.toHexString(Arrays.hashCode(data));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onData(grammarid.getBytes());
				listener.onEnd(null);
			}
		});
	}
}
