package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.RoomInfo;
import com.valrelio.util.Comments;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Steps of the room jobs tests: open a room from the login, find its rows, read the stand-in. */
final class RoomSteps {
	static final int T = 20000;
	/** Answers the room page was told of (brand_roomsingle 72): request value, state. */
	static final List<int[]> replies = new CopyOnWriteArrayList<int[]>();

	private RoomSteps() {
	}

	/** Logs in, opens the rooms list and taps room {@code position}. */
	static RoomSinglePage openRoom(int position) throws Exception {
		// the lists of an earlier login in this JVM would hide the new download
		RoomInfo.roominfo_list.clear();
		ApplianceInfo.appinfo_list.clear();
		replies.clear();
		HostPage host = loginToHost();
		waitFor(() -> !ApplianceInfo.appinfo_list.isEmpty(), T);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				FeedBackInfo f = (FeedBackInfo) i.getSerializableExtra("message");
				replies.add(new int[] { f.getFeedBackReqContent(), f.getFeedBackState() });
			}
		}, new IntentFilter(Comments.brand_roomsingle));
		click(host, R.id.host_room_iv);
		RoomPage rooms = next(host, RoomPage.class, T);
		GridView grid = (GridView) rooms.findViewById(R.id.gridview_video_list);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return next(rooms, RoomSinglePage.class, T);
	}

	static View row(RoomSinglePage room, String name) {
		GridView grid = (GridView) room.findViewById(R.id.gridview_center_list);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.other_name_tv)).getText().toString()))
				return v;
		}
		throw new AssertionError("no row " + name);
	}

	static void tap(RoomSinglePage room, String name, int id) {
		row(room, name).findViewById(id).performClick();
		idle();
	}

	/** True when the row's on (state 1) or off (state 0) image is the highlighted one. */
	static boolean shows(RoomSinglePage room, String name, int state) {
		View v = row(room, name).findViewById(state == 1 ? R.id.other_on : R.id.other_off);
		return shadowOf(v.getBackground()).getCreatedFromResId() == (state == 1 ? R.drawable.switch_light_on_high
				: R.drawable.switch_light_off_high);
	}

	/** The device's state as the stand-in serves it in state.xml. */
	static String gatewayState(int type, int id) throws Exception {
		String s = gatewayFile("state.xml");
		Matcher m = Pattern.compile("<sta ty=\"" + type + "\">(?:[^<]*:)?" + id + "-(\\d)").matcher(s);
		assertTrue(s, m.find());
		return m.group(1);
	}

	static boolean replied(int value) {
		for (int[] r : replies)
			if (r[0] == value)
				return true;
		return false;
	}

	/** Lets the 400 ms send throttle pass between two separate taps. */
	static void pause() throws InterruptedException {
		Thread.sleep(450);
	}
}
