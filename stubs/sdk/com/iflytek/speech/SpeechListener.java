// Stand-in for the cloud speech SDK's SpeechListener (callbacks of login and upload).
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onEnd(SpeechError error);

	void onData(byte[] buffer);
}
