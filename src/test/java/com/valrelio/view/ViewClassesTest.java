package com.valrelio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.valrelio.R;
import com.yj.ipcamera.view.IPCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewClassesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void switchButtonClickReachesListener() {
		SwitchButton sb = new SwitchButton(context, null);
		final boolean[] got = new boolean[2];
		sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				got[0] = true;
				got[1] = isChecked;
			}
		});
		sb.performClick();
		assertTrue(got[0]);
		assertTrue(got[1]);
		assertTrue(sb.isChecked());
	}

	@Test
	public void cameraArrowMovesCamera() {
		final int[] up = new int[1];
		IPCameraView camera = new IPCameraView(context, null) {
			@Override
			public void controlUp(int step) {
				up[0] += step;
			}
		};
		ImageView arrow = new ImageView(context);
		arrow.setId(R.id.camera_up);
		TouchLight_dark.init().setIPcameraView(camera);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		assertFalse(TouchLight_dark.init().onTouch(arrow, down));
		assertEquals(1, up[0]);
		assertTrue(arrow.getColorFilter() != null);
		TouchLight_dark.init().onTouch(arrow, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(arrow.getColorFilter() == null);
	}
}
