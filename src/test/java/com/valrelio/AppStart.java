/*
 * Finds the launcher activity named in the app's manifest, starts it through Robolectric and
 * drains the main looper so posted work runs. It then writes the screen's visible texts to
 * standard output, walking the view tree depth-first from the window's decor view.
 */
package com.valrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host: opens the manifest's launcher activity in Robolectric, runs the main looper and
 * prints the texts that the screen shows. Started by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name from the launch intent is loaded by reflection and narrowed with
		// asSubclass, which throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling the main looper runs what the activity posted during setup, so texts filled in
		// after it resumes are printed too.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree, because a hidden
	 * group's children are never reached.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "";
			// An empty field prints its hint in parentheses: a hint of "Password" prints
			// "(Password)". A view with no text and a null hint prints nothing.
			if (shown.length() == 0 && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (shown.length() > 0) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
