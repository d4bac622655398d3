package com.valrelio;

import static com.valrelio.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.TabViewInfo;
import com.valrelio.view.SceneConDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: ScenePage and SceneConfigPage jobs J40-J45, from the login screen, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {
	private HostPage host;
	private ScenePage page;

	@Before
	public void setUp() throws Exception {
		startGateway();
		// a switch whose id is above 127, on in the Home scene
		writeGatewayFile("switch.xml", gatewayFile("switch.xml").replace("</switches>",
				"<sw id=\"200\" rid=\"2\" na=\"Porch\" ti=\"0\"><on>182274</on><off>182275</off><ot>-1</ot></sw></switches>"));
		// Away stops music in play mode 2
		writeGatewayFile("scene.xml", gatewayFile("scene.xml").replace("<da>131330:", "<da>131330:182274:").replace(":655619:", ":655877:655619:"));
		// as in a fresh start of the app: the lists fill once this login's files are parsed
		SceneInfo.sceneinfo_list.clear();
		ApplianceInfo.appinfo_list.clear();
		host = loginToHost();
		waitFor(() -> ApplianceInfo.appinfo_list.size() == 3, 15000);
	}

	@After
	public void tearDown() throws Exception {
		stopGateway();
	}

	/** J40: a scene's run text sends its command and the stand-in applies the scene; a second tap at once is refused. */
	@Test
	public void runScene() throws Exception {
		openScenes();
		assertEquals("Home,Away,", names());
		cell(0, R.id.normal_text).performClick();
		cell(0, R.id.normal_text).performClick();
		assertEquals(string(R.string.clickslow), ShadowToast.getTextOfLatestToast());
		waitFor(() -> state().contains("<sta ty=\"3\">1-1:2-0</sta>") && state().contains("<sta ty=\"4\">1-0:2-1:3-0</sta>"), 20000);
	}

	/** J41: an empty name sends nothing; a new name is added to the grid; a name the gateway has fails. */
	@Test
	public void addScene() throws Exception {
		openScenes();
		assertFalse(addNamed("").isShowing());
		assertEquals(string(R.string.name_no_null), ShadowToast.getTextOfLatestToast());
		addNamed("Night");
		waitForToast(string(R.string.add_scene_succ), 20000);
		assertEquals("Home,Away,Night,", names());
		// id 3 is the first free one: the empty name was not sent
		assertTrue(scenes().contains("<sc id=\"3\" na=\"Night\">"));
		addNamed("Home");
		waitForToast(string(R.string.add_scene_fail), 20000);
		assertEquals("Home,Away,Night,", names());
	}

	/** J42, J43: the editor shows the scene's actions per tab, taps cycle, all on/off set a tab; Save stores them.
	 * The scene dialog's music view saves with no track, and shows a scene's music off and play mode. */
	@Test
	public void editActions() throws Exception {
		openScenes();
		SceneConfigPage c = edit(0);
		click(c, R.id.scene_music);
		assertEquals(string(R.string.music_innull), ShadowToast.getTextOfLatestToast());
		click(c, R.id.cancle);
		musicDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // saved with no track
		idle();
		loadMusic();
		AlertDialog d = musicDialog(1);
		assertEquals(string(R.string.music_close), ((TextView) d.findViewById(R.id.music_state_tv)).getText().toString());
		d.findViewById(R.id.pm_forward).performClick(); // play mode 2 to 3
		// Robolectric's switcher writes each text into its second view
		assertEquals(TabViewInfo.pm[3], ((TextView) ((TextSwitcher) d.findViewById(R.id.pm_ts)).getChildAt(1)).getText().toString());
		d.dismiss();
		c = edit(0);
		assertEquals("o----o", states(c));
		for (String s : new String[] { "oc---o", "oo---o", "o----o", "oc---o" }) {
			shadowOf(grid(c)).performItemClick(1);
			assertEquals(s, states(c));
		}
		assertEquals("o-", tab(c, R.id.scene_socket));
		click(c, R.id.all_closed);
		assertEquals("cc", states(c));
		assertEquals("o-", tab(c, R.id.scene_curtain));
		click(c, R.id.allopen);
		assertEquals("oo", states(c));
		assertEquals("--", tab(c, R.id.scene_other));
		assertEquals("c--", tab(c, R.id.scene_security));
		assertEquals("--o|---", music(c));
		click(c, R.id.weopen);
		shadowOf(grid(c)).performItemClick(1);
		assertEquals("o--|-x-", music(c));
		assertEquals("--------", apps(c));
		shadowOf((GridView) c.findViewById(R.id.app_center_list)).performItemClick(0);
		click(c, R.id.ok);
		assertTrue(c.isFinishing());
		waitForToast(string(R.string.alartaction_scene_succ), 20000);
		assertTrue(scenes().contains("<da>131330:182274:131587:590083:590339:196866:197122:262403:655874:393473:</da>"));
		c = edit(0);
		assertEquals("oc---o", states(c));
		assertEquals("cc", tab(c, R.id.scene_socket));
		assertEquals("oo", tab(c, R.id.scene_curtain));
		assertEquals("o--|-x-", music(c));
		assertEquals("x-------", apps(c));
	}

	/** J44: the new name is sent on Save and shown; a name the gateway already has gives scene_name_isexist. */
	@Test
	public void renameScene() throws Exception {
		openScenes();
		rename(1, "Evening");
		waitFor(() -> ShadowToast.showedToast(string(R.string.alartname_scene_succ)), 20000);
		waitFor(() -> names().equals("Home,Evening,"), 20000);
		assertTrue(scenes().contains("na=\"Evening\""));
		rename(1, "Home");
		waitFor(() -> ShadowToast.showedToast(string(R.string.scene_name_isexist)), 20000);
		assertEquals("Home,Evening,", names());
		assertFalse(scenes().contains("na=\"Away\""));
	}

	/** J45: delete sends it and the answer removes the scene from the grid. */
	@Test
	public void deleteScene() throws Exception {
		openScenes();
		SceneConfigPage c = edit(0);
		click(c, R.id.delete);
		assertTrue(c.isFinishing());
		waitForToast(string(R.string.delete_scene_succ), 20000);
		assertEquals("Away,", names());
		assertFalse(scenes().contains("Home"));
	}

	private void openScenes() throws Exception {
		click(host, R.id.host_sce_iv);
		page = next(host, ScenePage.class, 15000);
	}

	/** The music list is downloaded on the music page, as a user does. */
	private void loadMusic() throws Exception {
		click(host, R.id.host_music_iv);
		MusicPage m = next(host, MusicPage.class, 15000);
		click(m, R.id.music_update_m_iv);
		waitForToast(string(R.string.update_succ), 20000);
	}

	/** The scene dialog's music view, as ScenePage builds it. */
	private AlertDialog musicDialog(int i) {
		SceneConDialog s = new SceneConDialog(page);
		s.setSelectScene(i);
		s.setSelectView(5);
		AlertDialog d = (AlertDialog) s.creatSceneItemCon();
		d.show();
		idle();
		return d;
	}

	private AlertDialog addNamed(String name) {
		grid(page).getChildAt(grid(page).getChildCount() - 1).performClick();
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.seconname_et)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	private void rename(int i, String name) throws Exception {
		ShadowToast.reset();
		SceneConfigPage c = edit(i);
		click(c, R.id.seconicon_iv);
		((EditText) c.findViewById(R.id.name_et)).setText(name);
		click(c, R.id.ok);
	}

	private SceneConfigPage edit(int i) throws Exception {
		cell(i, R.id.icon_iv).performClick();
		return next(page, SceneConfigPage.class, 15000);
	}

	private View cell(int i, int id) {
		return grid(page).getChildAt(i).findViewById(id);
	}

	/** The scene names the grid shows, without the add cell. */
	private String names() {
		idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid(page).getAdapter().getCount() - 1; i++)
			s.append(((TextView) grid(page).getAdapter().getView(i, null, grid(page)).findViewById(R.id.icon_text)).getText()).append(',');
		return s.toString();
	}

	private static String tab(Activity c, int id) {
		click(c, id);
		return states(c);
	}

	/** Cell states of the device grid: o on, c off, - not in the scene. */
	private static String states(Activity c) {
		GridView g = grid(c);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			int r = img(g, i, R.id.sestateicon);
			s.append(r == R.drawable.weopen ? "o" : r == R.drawable.weclosed ? "c" : r == R.drawable.wedefault ? "-" : "?");
		}
		return s.toString();
	}

	/** The music tab: radios on/off/not in scene, then the marked track. */
	private static String music(Activity c) {
		click(c, R.id.scene_music);
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.select_o, R.id.select_c, R.id.select_d })
			s.append(shadowOf(c.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.radio_select ? "o" : "-");
		return s.append('|').append(marks(grid(c), R.id.scene_music_rb, R.drawable.radio_select)).toString();
	}

	/** The appliance tab: x for each selected cell. */
	private static String apps(Activity c) {
		click(c, R.id.kong);
		return marks((GridView) c.findViewById(R.id.app_center_list), R.id.sestateicon, R.drawable.selected);
	}

	private static String marks(GridView g, int id, int on) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			s.append(img(g, i, id) == on ? "x" : "-");
		return s.toString();
	}

	private static int img(AdapterView<?> g, int i, int id) {
		ImageView v = (ImageView) g.getAdapter().getView(i, null, g).findViewById(id);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(a instanceof ScenePage ? R.id.gridview_video_list : R.id.gridview_center_list);
	}

	private static String scenes() throws Exception {
		return gatewayFile("scene.xml");
	}

	private static String state() throws Exception {
		return gatewayFile("state.xml");
	}
}
