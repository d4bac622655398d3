package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 16: TimerConfigPager jobs J51 and J52, from the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerConfigJobsTest extends TimerJobs {

	/** J51: custom mode saves the device, music and appliance tabs' choices; in linked mode a tab shows zhidao, and switched to custom it saves none. */
	@Test
	public void customActions() throws Exception {
		login();
		click(host, R.id.host_music_iv); // the track list comes with the music page's update
		MusicPage music = next(host, MusicPage.class, 15000);
		click(music, R.id.music_update_m_iv);
		waitForToast(string(R.string.update_succ), 20000);
		music.finish();
		openTimers();
		TimerConfigPager c = editor(0);
		click(c, R.id.allopen); // before any device tab is shown: nothing to set
		click(c, R.id.scene_switch);
		itemClick(c, R.id.gridview_center_list, 1); // Dimmer: unset -> off
		click(c, R.id.scene_music);
		itemClick(c, R.id.gridview_center_list, 2); // play Piano instead of Morning song
		click(c, R.id.kong);
		itemClick(c, R.id.app_center_list, 0); // TV key 1
		click(c, R.id.ok);
		waitFor(() -> gatewayFile("timer.xml").contains("<ac>131330:131587:196866:656130:393473:</ac>"), 20000);
		c = editor(1);
		click(c, R.id.scene_socket);
		waitForToast(string(R.string.zhidao), 15000);
		assertEquals(View.GONE, c.findViewById(R.id.gridview_center_list).getVisibility());
		click(c, R.id.link_link);
		click(c, R.id.auto_config); // switched to custom, it has no music action
		click(c, R.id.ok);
		waitFor(() -> gatewayFile("timer.xml").contains("<ac></ac>"), 20000);
	}

	/** J52: the link panel lists the scenes with the linked one marked; Save links the chosen one and enables. */
	@Test
	public void linkScene() throws Exception {
		login();
		openTimers();
		TimerConfigPager c = editor(1);
		click(c, R.id.link_link);
		GridView list = (GridView) c.findViewById(R.id.link_center_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Home " + R.drawable.radio_unselect + " Away " + R.drawable.radio_select, rows(list));
		itemClick(c, R.id.link_center_list, 0);
		click(c, R.id.ok);
		waitFor(() -> gatewayFile("timer.xml").contains("na=\"Night\" sid=\"1\"") && gatewayFile("timer.xml").contains("<ac>917762</ac>")
				&& gatewayFile("state.xml").contains("<sta ty=\"12\">1-1:2-1<"), 20000);
	}

	/** J52: linked to a scene the app does not list, none is chosen: Save shows scene_link_fail and only enables. */
	@Test
	public void linkWithNoScene() throws Exception {
		writeGatewayFile("scene.xml", gatewayFile("scene.xml").replaceAll("(?s)<sc id=\"2\".*?</sc>", ""));
		login();
		openTimers();
		TimerConfigPager c = editor(1);
		click(c, R.id.link_link);
		assertEquals("Home " + R.drawable.radio_unselect, rows((GridView) c.findViewById(R.id.link_center_list)));
		click(c, R.id.ok);
		// the answers to the other frames of the save may toast right after it
		waitFor(() -> ShadowToast.showedToast(string(R.string.scene_link_fail)), 15000);
		waitFor(() -> gatewayFile("state.xml").contains("<sta ty=\"12\">1-1:2-1<"), 20000);
		assertTrue(gatewayFile("timer.xml").contains("na=\"Night\" sid=\"2\""));
	}

	/** Each row as "name radio-drawable". */
	@SuppressWarnings("unchecked")
	private static String rows(GridView g) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			Map<String, Object> m = (Map<String, Object>) g.getAdapter().getItem(i);
			b.append(i > 0 ? " " : "").append(m.get("_name")).append(' ').append(m.get("_radio"));
		}
		return b.toString();
	}
}
