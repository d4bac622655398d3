// Stand-in for the cloud speech SDK's RecognizerDialog (microphone dialog of the speech cloud).
// There is no microphone or cloud here: the user types the phrase, and OK returns it as the result.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText et = new EditText(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ll.addView(et);
		ll.addView(ok);
		setContentView(ll);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				RecognizerResult result = new RecognizerResult();
				result.text = et.getText().toString();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(result);
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
	}

	/** The grammar id from DataUploader; the typed phrase is returned as it is. */
	public void setEngine(String engine, String params, String grammar) {
		setTitle(engine + " " + grammar);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}
}
