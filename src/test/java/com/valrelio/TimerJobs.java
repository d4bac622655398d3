package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrelio.info.TimerInfo;


import org.junit.After;
import org.junit.Before;

/** Issue 16: what the timer job tests share; the app from its start against the stand-in. */
public abstract class TimerJobs {
	protected HostPage host;
	protected TimerPage page;

	@Before
	public void setUp() throws Exception {
		startGateway();
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** Logs in and waits until the downloaded timer.xml is parsed (the list starts empty, as in a fresh start). */
	protected void login() throws Exception {
		TimerInfo.timerinfo_list.clear();
		host = loginToHost();
		waitFor(() -> !TimerInfo.timerinfo_list.isEmpty(), 20000);
	}

	protected void openTimers() throws Exception {
		click(host, R.id.host_timer_iv);
		page = next(host, TimerPage.class, 15000);
	}

	protected View cell(int i) {
		GridView g = (GridView) page.findViewById(R.id.gridview_video_list);
		return g.getAdapter().getView(i, null, g);
	}

	/** Each cell as "name hh:mm", the add cell as "+". */
	protected String cells() {
		GridView g = (GridView) page.findViewById(R.id.gridview_video_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View v = cell(i);
			b.append(i > 0 ? " " : "").append(v.findViewById(R.id.icon_text).getVisibility() == View.VISIBLE ? "+"
					: text(v, R.id.icon_time_name_text) + " " + text(v, R.id.icon_time_text));
		}
		return b.toString();
	}

	/** J49: the timer's icon opens its editor. */
	protected TimerConfigPager editor(int i) throws Exception {
		cell(i).findViewById(R.id.icon_iv).performClick();
		return next(page, TimerConfigPager.class, 15000);
	}

	protected static void itemClick(Activity a, int id, int pos) {
		shadowOf((GridView) a.findViewById(id)).performItemClick(pos);
		idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
