package com.valrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.speech.DataUploader;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.valrelio.util.Comments;
import com.yj.ipcamera.view.IPCameraView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkStandInsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void snapshotPathReachesHandler() throws Exception {
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		IPCameraView view = new IPCameraView(RuntimeEnvironment.getApplication(), null);
		view.init("127.0.0.1", 8080, "admin", "", IPCameraView.TYPE_NUMBER.FIRST_MINOR, "0", handler);
		view.play();
		String dir = tmp.getRoot().getPath() + "/Camera/";
		view.cameraJPEG(dir);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Comments.CAMERA_OK, got[0].what);
		File file = new File(String.valueOf(got[0].obj));
		assertTrue(file.getName().endsWith(".jpg"));
		assertEquals(new File(dir).getAbsolutePath(), file.getParentFile().getAbsolutePath());
		assertTrue(file.length() > 0);
		byte[] head = new byte[2];
		FileInputStream in = new FileInputStream(file);
		in.read(head);
		in.close();
		// A JPEG starts with the SOI marker FF D8.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xD8, head[1] & 0xFF);
	}

	@Test
	public void uploadGivesGrammarIdThenEnd() throws Exception {
		final StringBuilder calls = new StringBuilder();
		new DataUploader().uploadData(RuntimeEnvironment.getApplication(), new SpeechListener() {
			@Override
			public void onEvent(int eventType, Bundle params) {
			}

			@Override
			public void onEnd(SpeechError error) {
				calls.append("|end");
			}

			@Override
			public void onData(byte[] buffer) {
				calls.append(new String(buffer));
			}
		}, "allname", "subject=asr,data_type=keylist", "a,b".getBytes("UTF-8"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.toString().matches("allname_[0-9a-f]+\\|end"));
	}

	@Test
	public void typedPhraseReachesListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecognizerDialog dialog = new RecognizerDialog(activity, "appid=1");
		final StringBuilder text = new StringBuilder();
		final boolean[] end = new boolean[1];
		dialog.setEngine("asr", null, "allname_1");
		dialog.setListener(new RecognizerDialogListener() {
			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				assertTrue(isLast);
				text.append(results.get(0).text);
			}

			@Override
			public void onEnd(SpeechError error) {
				end[0] = true;
			}
		});
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		find(root, EditText.class).setText("living room");
		find(root, Button.class).performClick();
		assertEquals("living room", text.toString());
		assertTrue(end[0]);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
