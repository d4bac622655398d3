/*
 * Edits one timer taken from the shared static TimerInfo.timerinfo_list, chosen by the "position"
 * extra, and sends the result as protocol packets on background threads. Control runs onCreate →
 * findAllViews → setStrings → setImages → createAction, where the timer's colon-separated action
 * string is decoded into per-category actionInfo lists and the form is filled in. Tab clicks set
 * selectview and rebuild a grid through creatSceneItemCon. Grid clicks write back through
 * change(), which relies on grid positions matching indexes in the category's static info list.
 * Saving either turns each listed state into device command strings or sends one linked scene's
 * action.
 */
package com.valrelio;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.ApplianceInfo;
import com.valrelio.info.CurtainInfo;
import com.valrelio.info.IconInfo;
import com.valrelio.info.MusicInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.SwitchInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.xml.SharedPreferencesXml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerConfigPager extends Activity implements IActivity {

	/**
	 * Decoded per-category actions, one entry per device id. In the device categories, state 1
	 * means on, 0 means off and 2 means left unset. Only states 0 and 1 become commands on save.
	 */
	private List<actionInfo> switchactioninfo_list = new ArrayList<actionInfo>();
	private List<actionInfo> socketactioninfo_list = new ArrayList<actionInfo>();
	private List<actionInfo> curtainactioninfo_list = new ArrayList<actionInfo>();
	private List<actionInfo> securityactioninfo_list = new ArrayList<actionInfo>();
	private List<actionInfo> otheractioninfo_list = new ArrayList<actionInfo>();
	/**
	 * Only the id of this entry is used; it stays -1 when the timer has no music action.
	 */
	private actionInfo musicactioninfo = new actionInfo();

	private List<actionInfo> appactioninfo_list = new ArrayList<actionInfo>();

	/**
	 * Command strings gathered by the save handler and handed to getTimerActionBag; each list is
	 * cleared before it is refilled.
	 */
	private List<String> switchactions = new ArrayList<String>();
	private List<String> socketactions = new ArrayList<String>();
	private List<String> curtainactions = new ArrayList<String>();
	private List<String> securityactions = new ArrayList<String>();
	private List<String> otheractions = new ArrayList<String>();
	/**
	 * Decoding also stores raw music tokens here, but the save handler clears the list before
	 * adding the single music command.
	 */
	private List<String> musicactions = new ArrayList<String>();
	private List<String> appactions = new ArrayList<String>();
	
	/**
	 * 0 means open, 1 means close and 2 means neither; set by decoding, by createAction and by
	 * setRadioAction, and read on save to choose the music command.
	 */
	private int MusicState;
	private int MusicID;
	private IconInfo iconinfo;
	private SimpleAdapter adapter;
	private SimpleAdapter musicadapter;
	/**
	 * Index into MusicInfo.musicinfo_list of the selected track; the save handler reads the on/off
	 * command from this index.
	 */
	private int last_m_p = 0;

	private SimpleAdapter linkadapter;
	/**
	 * Index of the selected row in linkadapter, or -1 when no scene is selected; the save handler
	 * sends the action of the scene at this index.
	 */
	private int link_last_m_p = -1;

	private LayoutInflater inf;

	private Context mContext;
	private GridView gridview_center_list, link_center_list;
	
	private LinearLayout room_ll_bg, room_top_ll_bg;

	private ScrollView config_ll;
	private TextView room_top_tv;
	private TextView scene_switch, scene_socket, scene_curtain, scene_other,
			scene_security, scene_music,link_link,delete;
	private ImageView seconicon_iv;
	private BackgroundThread bgthread;
	private TextView allopen, allclose;
	private List<Map<String, Object>> scene_items;

	private TextView ok, cancle;
	CheckBox mo_cb, tu_cb, we_cb, th_cb, fr_cb, sa_cb, su_cb, allselect_cb;
	TimePicker timertime_tp;
	EditText timername_et;
	RadioButton scene_link, auto_config;
	/**
	 * Appliance grid items keep one of these two drawable ids under "_state", and selection is
	 * tested by comparing ints against them.
	 */
	private int unselectedRes;

	private int selectedRes;
	private LinearLayout music_ll, link_ll;
	private ImageView select_o, select_c, select_d;

	private List<MusicInfo> musicinfo_list;
    private List<ApplianceInfo> appinfo_list;
    private List<Map<String, Object>> musicitems;
    private List<Map<String, Object>> appitems;
    
    private Protocol pr;
    /**
     * Index into TimerInfo.timerinfo_list; every read of the edited timer's name, id, value,
     * action or command goes through it.
     */
    private int selecttimer = 0;
    /**
     * Which grid is showing: 0 switches, 1 sockets, 2 curtains, 3 other devices, 4 security, 5
     * music, and app_select for appliances. change() and the all-on/all-off buttons branch on it.
     */
    private int selectview = 0;
    private TextView kong;
    private GridView app_center_list;
    private SimpleAdapter appadapter;
    private int app_select = 6;
    private SharedPreferencesXml spxml;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.timerconfig);
    	getWindowManager().getDefaultDisplay();
    	// Without extras the timer index stays 0. selecttimer indexes TimerInfo.timerinfo_list
    	// throughout.
    	Bundle info=this.getIntent().getExtras();
    	if(info!=null){
    		selecttimer=info.getInt("position");
    	}
    	// The application context is also published through Comments.defaultContext, where other
    	// classes can read it.
    	mContext=this.getApplicationContext();
    	Comments.defaultContext = mContext;
    	pr=Protocol.init();
    	bgthread = BackgroundThread.init();
    	spxml=SharedPreferencesXml.init();
    	inf=LayoutInflater.from(mContext);
    	iconinfo=IconInfo.init();
    	unselectedRes=R.drawable.unselected;
		selectedRes=R.drawable.selected;
    	
		// Order matters: the view fields must be bound before setStrings, setImages and
		// createAction use them, and setStrings reads the timer name through selecttimer, which
		// must already be set.
		findAllViews();
		setStrings();
		setImages();
		createAction();
    }
    
    
	public void findAllViews() 
	{
		room_ll_bg = (LinearLayout) findViewById(R.id.room_ll_bg);
		room_top_ll_bg = (LinearLayout) findViewById(R.id.room_top_ll_bg);

		room_top_tv = (TextView) findViewById(R.id.room_top_tv);
		gridview_center_list = (GridView) findViewById(R.id.gridview_center_list);
		

		ok = (TextView) findViewById(R.id.ok);
		cancle = (TextView) findViewById(R.id.cancle);
		music_ll = (LinearLayout) findViewById(R.id.music_ll);
		config_ll = (ScrollView) findViewById(R.id.config_ll);
		
		delete = (TextView) findViewById(R.id.delete);

		allopen = (TextView) findViewById(R.id.allopen);
		allclose = (TextView) findViewById(R.id.all_closed);
		seconicon_iv = (ImageView) findViewById(R.id.seconicon_iv);

		scene_switch = (TextView) findViewById(R.id.scene_switch);
		scene_socket = (TextView) findViewById(R.id.scene_socket);
		scene_curtain = (TextView) findViewById(R.id.scene_curtain);
		scene_other = (TextView) findViewById(R.id.scene_other);
		scene_security = (TextView) findViewById(R.id.scene_security);
		scene_music = (TextView) findViewById(R.id.scene_music);
		
		link_link = (TextView) findViewById(R.id.link_link);
		kong = (TextView) findViewById(R.id.kong);

		scene_link = (RadioButton) findViewById(R.id.scene_link);
		auto_config = (RadioButton) findViewById(R.id.auto_config);
		link_ll = (LinearLayout) findViewById(R.id.link_ll);
		
		timername_et = (EditText) findViewById(R.id.timername_et);
		timertime_tp = (TimePicker) findViewById(R.id.timertime_tp);
		
		allselect_cb = (CheckBox) findViewById(R.id.allselect_cb);
		mo_cb = (CheckBox) findViewById(R.id.mo_cb);
		tu_cb = (CheckBox) findViewById(R.id.tu_cb);
		we_cb = (CheckBox) findViewById(R.id.we_cb);
		th_cb = (CheckBox) findViewById(R.id.th_cb);
		fr_cb = (CheckBox) findViewById(R.id.fr_cb);
		sa_cb = (CheckBox) findViewById(R.id.sa_cb);
		su_cb = (CheckBox) findViewById(R.id.su_cb);
		timertime_tp.setIs24HourView(true);
		
		link_center_list = (GridView) findViewById(R.id.link_center_list);
		
		app_center_list = (GridView) findViewById(R.id.app_center_list);
	}
    
    
	/**
	 * Resets every action list and the music entry, then fills them from a colon-separated list of
	 * decimal ints. Each int is split into bytes by pr.intToBytes: byte 1 selects the category,
	 * byte 2 is the device id, and byte 3 is the action code. For example, bytes [x, 2, 5, 2] add
	 * switch 5 with state 1.
	 */
	public void decodeAllAction(String action) 
	{
		musicactioninfo = new actionInfo();
		switchactioninfo_list.clear();
		socketactioninfo_list.clear();
		curtainactioninfo_list.clear();
		securityactioninfo_list.clear();
		otheractioninfo_list.clear();
		appactioninfo_list.clear();
		musicactions.clear();
		musicactioninfo.id = -1;
		
		// A null or empty action leaves every list empty and the music id at -1.
		if(action==null||action.equals(""))
			return;
		String[] action_all = action.split(":");
		if (action_all.length > 0) 
		{
			for (int i = 0; i < action_all.length; i++)
			{
				// Empty tokens, such as those from a leading or doubled colon, are skipped. A
				// non-numeric token makes Integer.valueOf throw.
				if(action_all[i]==null||action_all[i].equals("")){
					continue;
				}
				byte[] reqcontent = pr
						.intToBytes(Integer.valueOf(action_all[i]));
				if (reqcontent[1] == 2)
				// 电器一
				{
					actionInfo ac = new actionInfo();
					// The id byte is read unsigned, 0 to 255, as the device ids are.
					ac.id = reqcontent[2] & 0xff;
					// Code 2 maps to on (1) and code 3 to off (0). Any other code leaves the field
					// at its default of 0, which reads the same as off.
					if (reqcontent[3] == 2) {
						ac.state = 1;
					} else if (reqcontent[3] == 3) {
						ac.state = 0;
					}
					switchactioninfo_list.add(ac);
				} else if (reqcontent[1] == 9)
				// socket
				{
					actionInfo ac = new actionInfo();
					ac.id = reqcontent[2] & 0xff;
					if (reqcontent[3] == 2) {
						ac.state = 1;
					} else if (reqcontent[3] == 3) {
						ac.state = 0;
					}
					socketactioninfo_list.add(ac);
				} else if (reqcontent[1] == 3)
				// 窗帘
				{
					actionInfo ac = new actionInfo();
					ac.id = reqcontent[2] & 0xff;
					if (reqcontent[3] == 2) {
						ac.state = 1;
					} else if (reqcontent[3] == 3) {
						ac.state = 0;
					}
					curtainactioninfo_list.add(ac);
				} else if (reqcontent[1] == 15)
				// 其它
				{
					actionInfo ac = new actionInfo();
					ac.id = reqcontent[2] & 0xff;
					if (reqcontent[3] == 2) {
						ac.state = 1;
					} else if (reqcontent[3] == 3) {
						ac.state = 0;
					}
					otheractioninfo_list.add(ac);
				} else if (reqcontent[1] == 4) {
					// 安防
					actionInfo ac = new actionInfo();
					ac.id = reqcontent[2] & 0xff;
					if (reqcontent[3] == 2) {
						ac.state = 1;
					} else if (reqcontent[3] == 3) {
						ac.state = 0;
					}
					securityactioninfo_list.add(ac);
				} else if (reqcontent[1] == 10) {
					// 音乐
					musicactions.add(action_all[i]);
					if (reqcontent[3] == 2) {
						MusicState = 0;
						musicactioninfo.id = reqcontent[2] & 0xff;
					} else if (reqcontent[3] == 3) {
						MusicState = 1;
						musicactioninfo.id = reqcontent[2] & 0xff;
					}

				} else if (reqcontent[1] == 6) {
					actionInfo ac = new actionInfo();
					ac.id = reqcontent[2] & 0xff;
					// The appliance command number is kept as the raw signed byte.
					// creatApplianceItemCon only recognises the values 1, 2 and 3.
					ac.actionid = reqcontent[3];
					appactioninfo_list.add(ac);
				}

			}
		}

	}
	
	public void setSelectTimer(int arg)
	{
		selecttimer=arg;
	}
	public void setSelectView(int arg)
	{
		selectview=arg;
	}


	/**
	 * Fills the form from the timer at selecttimer and wires every listener. Actions are decoded
	 * only for a custom timer, whose scene id is "-1"; a linked timer instead preselects the scene
	 * whose action string equals the timer's action. This needs findAllViews to have run and
	 * selecttimer to be a valid index.
	 */
	public void createAction() 
	{
		cancle.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Back and cancel share onKeyDown. Its back branch only finishes the activity and
				// never touches the null event.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		 String sceneid =
		 TimerInfo.timerinfo_list.get(selecttimer).getTimer_sceneid();
		 String data =
		 TimerInfo.timerinfo_list.get(selecttimer).getTimer_action();
		 if(sceneid.equals("-1"))
		 {
			decodeAllAction(data); 
		 }
		 // Null data becomes "" before it is compared with each scene's action below;
		 // decodeAllAction has already handled null on its own.
		 if(data==null)
			 data="";

		// A linked timer, whose actions are not decoded, has no music action either.
		if (musicactioninfo.id == -1 || !sceneid.equals("-1")) {
			MusicState = 2;
			MusicID = 0;
		} else {
			MusicID = musicactioninfo.id;
		}
		// Looks for the track whose id equals MusicID, and the last match wins. If no track
		// matches, last_m_p keeps its starting value of 0. With no music action MusicID is 0, so a
		// track with id "0" would be picked.
		for (int i = 0; i < MusicInfo.musicinfo_list.size(); i++) 
		{
			if (MusicInfo.musicinfo_list.get(i).getMusic_id()
					.equals(String.valueOf(MusicID))) {
				last_m_p = i;
			}
		}
		timername_et.setText(TimerInfo.timerinfo_list.get(selecttimer).getTimer_name());
		// The timer value string is parsed as one int and split into bytes. decodeTimerTime
		// returns hour, minute, the cycle flag, and then one flag per day from Monday to Sunday.
		int[] day=decodeTimerTime(pr.intToBytes(Integer.valueOf(TimerInfo.timerinfo_list.get(selecttimer).getTimer_value())));
		timertime_tp.setCurrentHour(day[0]);
		timertime_tp.setCurrentMinute(day[1]);
		
		// day[3] to day[9] hold the Monday to Sunday flags, in the same order as the check boxes
		// below.
		if(day[3]==1)
			mo_cb.setChecked(true);
		else
			mo_cb.setChecked(false);
		if(day[4]==1)
			tu_cb.setChecked(true);
		else
			tu_cb.setChecked(false);
		if(day[5]==1)
			we_cb.setChecked(true);
		else
			we_cb.setChecked(false);
		if(day[6]==1)
			th_cb.setChecked(true);
		else
			th_cb.setChecked(false);
		if(day[7]==1)
			fr_cb.setChecked(true);
		else
			fr_cb.setChecked(false);
		if(day[8]==1)
			sa_cb.setChecked(true);
		else
			sa_cb.setChecked(false);
		if(day[9]==1)
			su_cb.setChecked(true);
		else
			su_cb.setChecked(false);
		// Checking or unchecking the select-all box sets all seven day boxes to match.
		allselect_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mo_cb.setChecked(isChecked);
				tu_cb.setChecked(isChecked);
				we_cb.setChecked(isChecked);
				th_cb.setChecked(isChecked);
				fr_cb.setChecked(isChecked);
				sa_cb.setChecked(isChecked);
				su_cb.setChecked(isChecked);
			}
		});
		// The listener is already attached here. setChecked only fires it when the state actually
		// changes, and in that case it would overwrite the seven restored days.
		allselect_cb.setChecked(false);
		if(sceneid.equals("-1"))
		{
			System.out.println("自 定义");
			scene_link.setChecked(false);
			auto_config.setChecked(true);
		}
		else
		{
			System.out.println("联动场景");
			auto_config.setChecked(false);
			scene_link.setChecked(true);
		}

		// This local list shadows the scene_items field, which creatSceneItemCon replaces on its
		// own.
		List<Map<String, Object>> scene_items = new ArrayList<Map<String, Object>>();

		List<SceneInfo> scene_list = SceneInfo.sceneinfo_list;

		for (int i = 0; i < scene_list.size(); i++) 
		{			
			Map<String, Object> item = new HashMap<String, Object>();
			// In custom mode every scene row starts unselected, and link_last_m_p stays -1.
			if(sceneid.equals("-1"))
			{
				item.put("_radio", R.drawable.radio_unselect);
				item.put("_name", scene_list.get(i).getScene_name());
				scene_items.add(item);
			}
			else
			{				
				// An exact match between the scene's action and the timer's action decides the
				// preselected scene. link_last_m_p keeps the last match, or its previous value (-1,
				// none, at first) if nothing matches.
				if (scene_list.get(i).getScene_action().equals(data))
				{
					item.put("_radio", R.drawable.radio_select);
					link_last_m_p=i;
					System.out.println("初始化场景响应:"+scene_list.get(i).getScene_action()+" data:"+data);
					System.out.println("得到的场景名字是："+scene_list.get(i).getScene_name());
				} 
				else 
				{
					item.put("_radio", R.drawable.radio_unselect);

				}
				item.put("_name", scene_list.get(i).getScene_name());
				scene_items.add(item);
			}
		}
		// Scene rows bind "_radio" to the radio image and "_name" to the text. The click handler
		// in createLink edits these same maps in place.
		linkadapter = new SimpleAdapter(mContext, scene_items,
				R.layout.scenesmusicitem, new String[] { "_radio", "_name" },
				new int[] { R.id.scene_music_rb, R.id.scene_music_tv });
		link_center_list.setAdapter(linkadapter);

		
		// The basic settings panel is shown first. The appliance adapter is built here, so it
		// exists before the save handler reads it, even if the appliance tab is never opened.
		createConfig();
		creatApplianceItemCon();
		link_link.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				createLink();
			}
		});
		// Each tab sets selectview before rebuilding, because creatSceneItemCon, change() and the
		// all-on/all-off buttons all branch on it.
		scene_switch.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				setSelectView(0);
				creatSceneItemCon();
			}
		});
		scene_socket.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				setSelectView(1);
				creatSceneItemCon();
			}
		});
		scene_curtain.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
				setSelectView(2);
				creatSceneItemCon();
			}
		});
		scene_other.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				setSelectView(3);
				creatSceneItemCon();
			}
		});
		scene_security.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				setSelectView(4);
				creatSceneItemCon();
			}
		});
		scene_music.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				setSelectView(5);
				creatSceneItemCon();
			}
		});
		
		seconicon_iv.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				createConfig();
			}
		});
		
		// This text view acts as the appliance tab and selects app_select.
		kong.setOnClickListener(new OnClickListener() 
    	{
			public void onClick(View v) 
			{
				setSelectView(app_select);
				creatSceneItemCon();
			}
    	});
		
		delete.setOnClickListener(new OnClickListener(){

			
			public void onClick(View v) 
			{
				// Sends the delete packet for this timer and closes at once. sendThread returns
				// before the packet is actually sent.
				String id=TimerInfo.timerinfo_list.get(selecttimer).getTimer_id();
				byte[] bag=pr.getTimerDelete(id);
				sendThread(bag);
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}});
		
		// On the appliance tab every item is marked selected. On other tabs every grid item is set
		// on, and state 1 is written back through change(). Before a device tab has been shown
		// there is no grid, and nothing changes.
		allopen.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{			
				if(selectview==app_select)
				{
					for (int i = 0; i < appadapter.getCount(); i++)
					{
						Map<String, Object> item = (Map<String, Object>) appadapter
								.getItem(i);
						item.put("_state", selectedRes);
					}
					appadapter.notifyDataSetChanged();
				}
				else if(adapter!=null)
				{
					for (int i = 0; i < adapter.getCount(); i++)
					{
						Map<String, Object> item = (Map<String, Object>) adapter
								.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("1"));
						change(i, 1);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Mirror of the all-on handler: appliance items are marked unselected, and device items
		// are set to state 0 (off) through change().
		allclose.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(selectview==app_select)
				{
					for (int i = 0; i < appadapter.getCount(); i++)
					{
						Map<String, Object> item = (Map<String, Object>) appadapter
								.getItem(i);
						item.put("_state", unselectedRes);
					}
					appadapter.notifyDataSetChanged();
				}
				else if(adapter!=null)
				{
					for (int i = 0; i < adapter.getCount(); i++) 
					{
						Map<String, Object> item = (Map<String, Object>) adapter
								.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("0"));
						change(i, 0);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Save. First it sends the name, time and weekday packet. Then it either rebuilds every
		// command list from the action lists (custom mode) or sends the selected scene's action
		// (linked mode). In both modes it sends the timer's own command and closes.
		ok.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				String newname = timername_et.getText().toString().trim();
				int new_ho = timertime_tp.getCurrentHour();
				int new_mi = timertime_tp.getCurrentMinute();
				// Each mask has the 0x80 cycle bit plus one day bit, from Monday 0x40 down to
				// Sunday 0x01, the same layout decodeTimerTime reads. For example, Monday and
				// Friday give 0xC0|0x84 = 0xC4. With no day checked, week stays 0.
				byte week=0;
				byte[] b={(byte)0xC0,(byte)0xA0,(byte)0x90,(byte)0x88,(byte)0x84,(byte)0x82,(byte)0x81};//MON TU WE TH FR SA SU
			    if(mo_cb.isChecked()){
			    	week=(byte) (week|b[0]);
			    	Log.v("TIMER", "mo"+String.valueOf(week));
			    }
			    if(tu_cb.isChecked()){
			    	week=(byte) (week|b[1]);
			    	Log.v("TIMER", "tu"+String.valueOf(week));
			    }
			    if(we_cb.isChecked()){
			    	week=(byte) (week|b[2]);
			    	Log.v("TIMER", "we"+String.valueOf(week));
			    }
			    if(th_cb.isChecked()){
			    	week=(byte) (week|b[3]);
			    	Log.v("TIMER", "th"+String.valueOf(week));
			    }
			    if(fr_cb.isChecked()){
			    	week=(byte) (week|b[4]);
			    	Log.v("TIMER", "fr"+String.valueOf(week));
			    }
			    if(sa_cb.isChecked()){
			    	week=(byte) (week|b[5]);
			    	Log.v("TIMER", "sa"+String.valueOf(week));
			    }
			    if(su_cb.isChecked()){
			    	week=(byte) (week|b[6]);
			    	Log.v("TIMER", "su"+String.valueOf(week));
			    }
				Log.v("TIMER", String.valueOf(week));
				// With no repeat days, a message with the time left until the chosen hour and
				// minute is shown. A ParseException is only printed, and saving still goes on.
				if(week==0){
					
					String me;
					try {
						me = TimerBetween(new_ho,new_mi)+Resource.getStringById(R.string.begin);
						Util.init().Broad(Comments.receive, Comments.ToastShow,me);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
				// The timer id must parse as an int for this packet, while the action packets take
				// the id string as it is.
				int tid=Integer.valueOf(TimerInfo.timerinfo_list.get(selecttimer).getTimer_id());
				byte[] basecon_bag = pr.getTimerAlart(tid,new_ho,new_mi,week,newname);
				sendThread(basecon_bag);
				
				if(auto_config.isChecked())
				{
					switchactions.clear();
					socketactions.clear();
					curtainactions.clear();
					securityactions.clear();
					otheractions.clear();
					// For each switch entry in state 0 or 1, the first SwitchInfo with the same id
					// supplies its off or on command string. For example, entry {id 5, state 1}
					// adds the on command of the switch whose id is "5". Entries in state 2, and
					// ids with no matching device, add nothing.
					for (int i = 0; i < switchactioninfo_list.size(); i++) 
					{
						actionInfo ac = switchactioninfo_list.get(i);
						if (ac.state == 0) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SwitchInfo.switchinfo_list.size()
									&& isstop; k++) {
								SwitchInfo info = SwitchInfo.switchinfo_list
										.get(k);
								if (info.getSwitch_id().equals(String.valueOf(id))) 
								{
									switchactions.add(info.getSwitch_off());
									isstop = false;
								}
							}
						} 
						else if (ac.state == 1) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SwitchInfo.switchinfo_list.size()
									&& isstop; k++) {
								SwitchInfo info = SwitchInfo.switchinfo_list
										.get(k);
								if (info.getSwitch_id().equals(String.valueOf(id))) {
									switchactions.add(info.getSwitch_on());
									isstop = false;
								}
							}
						}
					}
					// Sockets, curtains, security devices and other devices below use the same
					// state-to-command lookup against their own static info lists.
					for (int i = 0; i < socketactioninfo_list.size(); i++) 
					{
						actionInfo ac = socketactioninfo_list.get(i);
						if (ac.state == 0) {
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SocketInfo.socketinfo_list.size()
									&& isstop; k++) {
								SocketInfo info = SocketInfo.socketinfo_list
										.get(k);
								if (info.getSocket_id().equals(String.valueOf(id))) {
									socketactions.add(info.getSocket_off());
									isstop = false;
								}
							}
						} else if (ac.state == 1) {
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SocketInfo.socketinfo_list.size()
									&& isstop; k++) {
								SocketInfo info = SocketInfo.socketinfo_list
										.get(k);
								if (info.getSocket_id().equals(String.valueOf(id))) {
									socketactions.add(info.getSocket_on());
									isstop = false;
								}
							}
						}
					}
					for (int i = 0; i < curtainactioninfo_list.size(); i++) 
					{
						actionInfo ac = curtainactioninfo_list.get(i);
						if (ac.state == 0) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < CurtainInfo.curtaininfo_list.size()
									&& isstop; k++) {
								CurtainInfo info = CurtainInfo.curtaininfo_list
										.get(k);
								if (info.getCurtain_id().equals(String.valueOf(id))) {
									curtainactions.add(info.getCurtain_off());
									isstop = false;
								}
							}
						} 
						else if (ac.state == 1) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < CurtainInfo.curtaininfo_list.size()
									&& isstop; k++) {
								CurtainInfo info = CurtainInfo.curtaininfo_list
										.get(k);
								if (info.getCurtain_id().equals(String.valueOf(id))) {
									curtainactions.add(info.getCurtain_on());
									isstop = false;
								}
							}
						}
					}
					for (int i = 0; i < securityactioninfo_list.size(); i++) 
					{
						actionInfo ac = securityactioninfo_list.get(i);
						if (ac.state == 0) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SecurityInfo.securityinfo_list
									.size() && isstop; k++) {
								SecurityInfo info = SecurityInfo.securityinfo_list
										.get(k);
								if (info.getSecurity_id().equals(String.valueOf(id))) {
									securityactions.add(info.getSecurity_off());
									isstop = false;
								}
							}
						} else if (ac.state == 1) {
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < SecurityInfo.securityinfo_list
									.size() && isstop; k++) {
								SecurityInfo info = SecurityInfo.securityinfo_list
										.get(k);
								if (info.getSecurity_id().equals(String.valueOf(id))) {
									securityactions.add(info.getSecurity_on());
									isstop = false;
								}
							}
						}
					}
					for (int i = 0; i < otheractioninfo_list.size(); i++) 
					{
						actionInfo ac = otheractioninfo_list.get(i);
						if (ac.state == 0) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < OtherInfo.otherinfo_list.size()
									&& isstop; k++) {
								OtherInfo info = OtherInfo.otherinfo_list
										.get(k);
								if (info.getOther_id().equals(String.valueOf(id))) {
									otheractions.add(info.getOther_off());
									isstop = false;
								}
							}
						} 
						else if (ac.state == 1) 
						{
							int id = ac.id;
							boolean isstop = true;
							for (int k = 0; k < OtherInfo.otherinfo_list.size()
									&& isstop; k++) {
								OtherInfo info = OtherInfo.otherinfo_list
										.get(k);
								if (info.getOther_id().equals(String.valueOf(id))) {
									otheractions.add(info.getOther_on());
									isstop = false;
								}
							}
						}
					}
					// Only one music command is sent: the on or off command of the track at
					// last_m_p, chosen by MusicState. State 2 or an empty track list adds nothing;
					// the size check keeps get() from running on an empty list.
					musicactions.clear();
					if (MusicState == 0) 
					{// 打开
						if (MusicInfo.musicinfo_list.size() > 0) 
						{
							musicactions.add(MusicInfo.musicinfo_list
									.get(last_m_p).getMusic_on());
						}
					} 
					else if (MusicState == 1) 
					{// 关闭
						if (MusicInfo.musicinfo_list.size() > 0) 
						{
							musicactions.add(MusicInfo.musicinfo_list
									.get(last_m_p).getMusic_off());
						}
					}
					
					// Every appliance item marked selected carries data "appId:n". The first
					// appliance with that id supplies the action stored under key n. For example,
					// "7:3" takes the "3" action of appliance "7". Items with empty data are
					// skipped.
					appactions.clear();
					for (int i = 0; i < appadapter.getCount(); i++) 
					{
						Map<String, Object> item = (Map<String, Object>) appadapter
								.getItem(i);
						// "_state" always holds one of the two Integer drawable ids set in
						// creatApplianceItemCon or by the click handlers.
						int state = (Integer)item.get("_state");
						if(state==selectedRes)
						{
							String data = (String)item.get("data");
							if(data==null||data.equals(""))
							{
								continue;
							}
							else
							{
								String[] ids = data.split(":");
								for(int j=0;j<appinfo_list.size();j++)
								{
									if(appinfo_list.get(j).getApp_id().equals(ids[0]))
									{
										String ac = appinfo_list.get(j).getActions().get(ids[1]);
										appactions.add(ac);
										break;
									}
								}
							}
						}
					}
					
					// The lists are passed in this order: switch, socket, curtain, other,
					// security, music, appliance. This is not the order in which they were filled
					// above.
					byte[] bag = pr.getTimerActionBag(TimerInfo.timerinfo_list.get(selecttimer).getTimer_id(), switchactions, socketactions, curtainactions, otheractions, securityactions, musicactions,appactions);
					sendThread(bag);
					// The timer's own command goes out after the action packet, and then the
					// screen closes.
					sendOK();
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
					
				}
				else
				{
					// The saved index must still be within the current scene list. If it is -1 or
					// out of range, a failure message is shown instead of a packet, but sendOK and
					// closing still happen.
					if(link_last_m_p!=-1&&(link_last_m_p<SceneInfo.sceneinfo_list.size()))
					{
						String ac = SceneInfo.sceneinfo_list.get(link_last_m_p).getScene_action();
						String id = TimerInfo.timerinfo_list.get(selecttimer).getTimer_id();
						System.out.println("发送的场景名字："+SceneInfo.sceneinfo_list.get(link_last_m_p).getScene_name()+" 场景action:"+ac);
						byte[] bag = pr.getTimerAction_SceneBag(id, ac);
						sendThread(bag);
					}
					else
					{
						String me = Resource.getStringById(R.string.scene_link_fail);
						Util.init().Broad(Comments.receive, Comments.ToastShow,me);
					}
					sendOK();
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		});
	}
	
	/**
	 * Returns the time from now until the next occurrence of e_h:e_m, as a string of day, hour,
	 * minute and second parts. The target is built as today at that time; if it has already
	 * passed, 86400 seconds (one day) are added. For example, at 22:30:00 with a target of 07:15,
	 * the difference is -54900 s, which becomes 31500 s: 0 days, 8 hours, 45 minutes, 0 seconds.
	 */
	private String TimerBetween(int e_h,int e_m) throws ParseException {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month=c.get(Calendar.MONTH);  
		int date=c.get(Calendar.DATE);  
		int hour=c.get(Calendar.HOUR_OF_DAY);  
		int minute=c.get(Calendar.MINUTE);  
		int second=c.get(Calendar.SECOND);  
		
		// Calendar.MONTH counts from 0, hence the +1. Single-digit fields such as "7:5:00" still
		// parse, because SimpleDateFormat accepts fewer digits in numeric fields that are
		// separated.
		String endt=year+"-"+(month+1)+"-"+date+" "+e_h+":"+e_m+":"+"00";
		System.out.println(endt);		
		Date end = dfs.parse(endt); 
		
		System.out.println(dfs.format(c.getTime()));		

		 long between = (end.getTime() - c.getTime().getTime()) / 1000;//除以1000是为了转换成秒     
		 if(between<0)
			 between=between+86400;
		 // Days, hours and minutes are peeled off in turn, and s holds the seconds left after
		 // removing all three.
		 long day1 = between / (24 * 3600);    
		 long hour1 = between % (24 * 3600) / 3600;    
		 long minute1 = between % 3600 / 60;    
		 long s = between  - 24*day1 * 60* 60 - hour1 * 60* 60 - minute1 * 60;    

		 String me = day1 +Resource.getStringById(R.string.day)+ hour1 + Resource.getStringById(R.string.hour)+minute1 + Resource.getStringById(R.string.minute)+s
		 +Resource.getStringById(R.string.second);
		 System.out.println("" + day1 + "天" + hour1 + "小时" + minute1 + "分" + s + "秒"); 
		 return me;
	}

	/**
	 * Sends the timer's stored request command after saving. Nothing is sent when that command is
	 * null, empty or "-1".
	 */
	private void sendOK() 
    {
    	String command = TimerInfo.timerinfo_list.get(selecttimer).getTimer_on();
    	if(command==null||command.equals("-1")||command.equals(""))
    		return;
    	else
    	{
    		byte[] bag = pr.getRequestBag(command);
    		sendThread(bag);
    	}
    }
    

	/**
	 * Each packet gets its own new thread running SendThread, so this call returns at once without
	 * waiting for the send.
	 */
	private void sendThread(byte[] bag)
	{
		new Thread(new SendThread(bag)).start();
	}
	
	
	/**
	 * Shows the settings panel (name, time and days) and hides the music, device-grid and
	 * scene-link views. The appliance grid's visibility is not changed here.
	 */
	private void createConfig()
	{
		config_ll.setVisibility(View.VISIBLE);
		music_ll.setVisibility(View.GONE);
		gridview_center_list.setVisibility(View.GONE);
		link_ll.setVisibility(View.GONE);
		link_center_list.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the scene list and installs the mode-radio and row-click listeners. These are set
	 * again each time the tab opens, and each call replaces the listeners set before.
	 */
	private void createLink()
	{
		config_ll.setVisibility(View.GONE);
		music_ll.setVisibility(View.GONE);
		gridview_center_list.setVisibility(View.GONE);
		link_ll.setVisibility(View.VISIBLE);
		link_center_list.setVisibility(View.VISIBLE);

		auto_config.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Switching to custom mode unmarks the selected scene row but keeps link_last_m_p,
				// so that index can still be used later.
				if (isChecked == true) 
				{
					scene_link.setChecked(false);
					if(link_last_m_p!=-1&&(link_last_m_p<linkadapter.getCount())){
						Map<String, Object> item=new HashMap<String, Object>();
						item = (Map<String, Object>) linkadapter
								.getItem(link_last_m_p);
						item.put("_radio", R.drawable.radio_unselect);
						linkadapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		scene_link.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// Switching to linked mode marks the first scene row and makes it the selection.
				// The row-click handler below relies on this happening.
				if (isChecked == true) 
				{
					auto_config.setChecked(false);
					if(linkadapter.getCount()>0)
					{
						link_last_m_p=0;
						Map<String, Object> item_se=new HashMap<String, Object>();
						item_se = (Map<String, Object>) linkadapter
								.getItem(link_last_m_p);
						item_se.put("_radio", R.drawable.radio_select);
						linkadapter.notifyDataSetChanged();
					}
					
				}
			}
		});
		
		link_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				 
				// Coming from custom mode, checking scene_link first runs its listener, which
				// marks row 0 and sets link_last_m_p to 0. So a click on row 3 then unmarks row 0
				// and marks row 3, while a click on row 0 finds nothing left to change.
				auto_config.setChecked(false);
				scene_link.setChecked(true);
				
				if (position != link_last_m_p) 
				{
					if(link_last_m_p!=-1&&(link_last_m_p<linkadapter.getCount())){
						Map<String, Object> item=new HashMap<String, Object>();
						item = (Map<String, Object>) linkadapter
								.getItem(link_last_m_p);
						item.put("_radio", R.drawable.radio_unselect);
					}
					Map<String, Object> item_se=new HashMap<String, Object>();
					item_se = (Map<String, Object>) linkadapter
							.getItem(position);
					item_se.put("_radio", R.drawable.radio_select);
					link_last_m_p = position;
					linkadapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Switches the centre area to the tab given by selectview and, for device tabs, builds a new
	 * grid and adapter. When the timer is in linked mode (custom unchecked), it posts a message
	 * through the handler and returns without changing any view.
	 */
	private void creatSceneItemCon()
	{
		if(selecttimer!=-1){
			
			boolean isselect=auto_config.isChecked();
			
			if(!isselect){
				Message m = handler.obtainMessage();
				m.what = show;
				m.obj = Resource.getStringById(R.string.zhidao);
				m.sendToTarget();
				return;
			}
		}
		config_ll.setVisibility(View.GONE);
		link_ll.setVisibility(View.GONE);
		link_center_list.setVisibility(View.GONE);
		scene_items = new ArrayList<Map<String, Object>>();
		scene_items.clear();
		// Music builds its own track list. The appliance tab only shows the grid built by
		// creatApplianceItemCon. The remaining device tabs are rebuilt below.
		if (selectview == 5) 
		{
			gridview_center_list.setEnabled(true);
			gridview_center_list.setVisibility(View.VISIBLE);
			app_center_list.setVisibility(View.GONE);
			creatSceneMusicItemCon();
		}
		else if(selectview == app_select)
		{
			music_ll.setVisibility(View.GONE);
			gridview_center_list.setVisibility(View.GONE);
			app_center_list.setEnabled(true);
			app_center_list.setVisibility(View.VISIBLE);
		}
		else
		{
			music_ll.setVisibility(View.GONE);
    		app_center_list.setVisibility(View.GONE);
			gridview_center_list.setEnabled(true);
			gridview_center_list.setVisibility(View.VISIBLE);
			if (selectview == 0) 
				{
				// Each device's row takes its icon state from the action entry with the same id. A
				// device with no entry shows state "2" and gets a new entry with state 2 appended,
				// so change() can always find it later and reopening the tab adds no duplicate.
				// The device id must be numeric for Integer.valueOf.
				for (int i = 0; i < SwitchInfo.switchinfo_list.size(); i++) 
				{
					SwitchInfo info = SwitchInfo.switchinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_light);
					item.put("_text", info.getSwitch_name());
					String buttonid = info.getSwitch_id();
					boolean isstop = true;
					for (int k = 0; k < switchactioninfo_list.size() && isstop; k++) 
					{
						int controlid = switchactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(switchactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						actionInfo ac = new actionInfo();
						ac.id = Integer.valueOf(buttonid);
						ac.state = 2;
						switchactioninfo_list.add(ac);
					}
					scene_items.add(item);
				}
			}
			if (selectview == 1) {
				for (int i = 0; i < SocketInfo.socketinfo_list.size(); i++) 
				{
					SocketInfo info = SocketInfo.socketinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_socket);
					item.put("_text", info.getSocket_name());
					String buttonid = info.getSocket_id();
					boolean isstop = true;
					for (int k = 0; k < socketactioninfo_list.size() && isstop; k++) {
						int controlid = socketactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state",
									iconinfo.getSceneItemStateIcon(
											socketactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						actionInfo ac = new actionInfo();
						ac.id = Integer.valueOf(buttonid);
						ac.state = 2;
						socketactioninfo_list.add(ac);
					}
					scene_items.add(item);
				}
			}
			if (selectview == 2) 
			{
				for (int i = 0; i < CurtainInfo.curtaininfo_list.size(); i++) 
				{
					CurtainInfo info = CurtainInfo.curtaininfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_curtain);
					item.put("_text", info.getCurtain_name());
					String buttonid = info.getCurtain_id();
					boolean isstop = true;
					for (int k = 0; k < curtainactioninfo_list.size() && isstop; k++) 
					{
						int controlid = curtainactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state",
									iconinfo.getSceneItemStateIcon(
											curtainactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						actionInfo ac = new actionInfo();
						ac.id = Integer.valueOf(buttonid);
						ac.state = 2;
						curtainactioninfo_list.add(ac);
					}
					scene_items.add(item);
				}
			}
			// Other devices and, below, security devices pick their icon from the device type
			// instead of using one fixed drawable.
			if (selectview == 3) {
				for (int i = 0; i < OtherInfo.otherinfo_list.size(); i++) 
				{
					OtherInfo info = OtherInfo.otherinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon",
							iconinfo.getOthersICon(info.getOther_type()));
					item.put("_text", info.getOther_name());
					String buttonid = info.getOther_id();
					boolean isstop = true;
					for (int k = 0; k < otheractioninfo_list.size() && isstop; k++) 
					{
						int controlid = otheractioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) 
						{
							item.put("_state", iconinfo
									.getSceneItemStateIcon(otheractioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						actionInfo ac = new actionInfo();
						ac.id = Integer.valueOf(buttonid);
						ac.state = 2;
						otheractioninfo_list.add(ac);
					}
					scene_items.add(item);
				}
			}
			if (selectview == 4) {
				for (int i = 0; i < SecurityInfo.securityinfo_list.size(); i++) 
				{
					SecurityInfo info = SecurityInfo.securityinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", iconinfo.getSecurityICon(info.getSecurity_type()));
					item.put("_text", info.getSecurity_name());
					String buttonid = info.getSecurity_id();
					boolean isstop = true;
					for (int k = 0; k < securityactioninfo_list.size() && isstop; k++) 
					{
						int controlid = securityactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put(
									"_state",
									iconinfo.getSceneItemStateIcon(
											securityactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						actionInfo ac = new actionInfo();
						ac.id = Integer.valueOf(buttonid);
						ac.state = 2;
						securityactioninfo_list.add(ac);
					}
					scene_items.add(item);
				}
			}
			// One adapter field is shared by all device tabs and replaced on each switch. The
			// all-on/all-off buttons and the click handler read whichever adapter was built last.
			adapter = new SimpleAdapter(mContext, scene_items,
					R.layout.sceneconlistitem, new String[] { "_icon", "_text",
							"_state" }, new int[] { R.id.seiconimg,
							R.id.securitytext, R.id.sestateicon });
			gridview_center_list.setAdapter(adapter);
			gridview_center_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) 
						{
					// The position indexes both the adapter's items and the current category's
					// static info list, because the rows were built in that list's order. change()
					// depends on this.
					Map<String, Object> item = (Map<String, Object>) adapter
							.getItem(position);
					String item_state = (String) item.get("_state");
					// cycles off -> on -> unset -> off
					if (item_state.equals(iconinfo.getSceneItemStateIcon("0"))) 
					{
						item.put("_state", iconinfo.getSceneItemStateIcon("1"));
						change(position, 1);
					} 
					else if (item_state.equals(iconinfo.getSceneItemStateIcon("1"))) 
					{
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
						change(position, 2);
					} 
					else if (item_state.equals(iconinfo.getSceneItemStateIcon("2"))) 
					{
						item.put("_state", iconinfo.getSceneItemStateIcon("0"));
						change(position, 0);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		

	}
	
	/**
	 * Writes a new state into the action entry of the device at this grid position in the current
	 * category. The position is first turned into a device id through the category's static info
	 * list, and the entry is then found by that id. For selectview 5 or app_select nothing
	 * changes.
	 */
	private void change(int position,int state)
	{
		
		if(selectview==0)
		{
			boolean isstop = true;
			SwitchInfo info = SwitchInfo.switchinfo_list.get(position);
			String buttonid = info.getSwitch_id();
			for (int k = 0; k < switchactioninfo_list.size() && isstop; k++)
			{
				int controlid = switchactioninfo_list.get(k).id;
				if (buttonid.equals(String.valueOf(controlid))) {
					switchactioninfo_list.get(k).state = state;
					isstop = false;
				}
			}
		}
		if(selectview==1)
		{
			boolean isstop = true;
			SocketInfo info = SocketInfo.socketinfo_list.get(position);
			String buttonid = info.getSocket_id();
			for (int k = 0; k < socketactioninfo_list.size() && isstop; k++) 
			{
				int controlid = socketactioninfo_list.get(k).id;
				if (buttonid.equals(String.valueOf(controlid))) {
					socketactioninfo_list.get(k).state = state;
					isstop = false;
				}
			}
		}
		if(selectview == 2)
		{
			boolean isstop = true;
			CurtainInfo info = CurtainInfo.curtaininfo_list.get(position);
			String buttonid = info.getCurtain_id();
			for (int k = 0; k < curtainactioninfo_list.size() && isstop; k++)
			{
				int controlid = curtainactioninfo_list.get(k).id;
				if (buttonid.equals(String.valueOf(controlid))) {
					curtainactioninfo_list.get(k).state = state;
					isstop = false;
				}
			}
		}
		if(selectview==3)
		{
			boolean isstop = true;
			OtherInfo info = OtherInfo.otherinfo_list.get(position);
			String buttonid = info.getOther_id();
			for (int k = 0; k < otheractioninfo_list.size() && isstop; k++) 
			{
				int controlid = otheractioninfo_list.get(k).id;
				if (buttonid.equals(String.valueOf(controlid))) {
					otheractioninfo_list.get(k).state = state;
					isstop = false;
				}
			}
		}
		if(selectview==4)
		{
			boolean isstop = true;
			SecurityInfo info = SecurityInfo.securityinfo_list.get(position);
			String buttonid = info.getSecurity_id();
			for (int k = 0; k < securityactioninfo_list.size() && isstop; k++) {
				int controlid = securityactioninfo_list.get(k).id;
				if (buttonid.equals(String.valueOf(controlid))) {
					securityactioninfo_list.get(k).state = state;
					isstop = false;
				}
			}
		}
	}
	
	/**
	 * Builds the appliance grid from ApplianceInfo.appinfo_list, one row per command. Type "1"
	 * gives two rows and types "2" and "3" give three each; other types add no row. A row starts
	 * selected when a decoded appliance action has that appliance's id and command number 1, 2 or
	 * 3. For example, appliance "7" of type "2" with decoded command 3 gets its third row, with
	 * data "7:3", marked selected.
	 */
	private void creatApplianceItemCon()
	{
		appinfo_list=ApplianceInfo.appinfo_list;
		appitems=new ArrayList<Map<String, Object>>();
		for (int i = 0; i < appinfo_list.size(); i++) 
		{
			ApplianceInfo temp_app;
			temp_app = appinfo_list.get(i);
			boolean is1 = false;
			boolean is2 = false;
			boolean is3 = false;
			for(int j=0;j<appactioninfo_list.size();j++)
			{
				actionInfo ac = appactioninfo_list.get(j);
				if(temp_app.getApp_id().equals(String.valueOf(ac.id)))
				{
					if(ac.actionid==1)
						is1 = true;
					else if(ac.actionid==2)
						is2 = true;
					else if(ac.actionid==3)
						is3 = true;
				}
			}
			if (temp_app.getApp_tid().equals("1"))// TV
			{
				final Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon", R.drawable.tv_1);
				if(is1)
					item.put("_state", selectedRes);
				else
					item.put("_state", unselectedRes);
				
				item.put("_text", temp_app.getApp_name()+" TV");
				// The "data" value is "appId:n", and the save handler splits it at the colon to
				// find the action under key n.
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				
				final Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon", R.drawable.tv_2);
				if(is2)
					item1.put("_state", selectedRes);
				else
					item1.put("_state", unselectedRes);
				
				item1.put("_text", temp_app.getApp_name()+" STB");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
				
			}
			else if(temp_app.getApp_tid().equals("2"))// IR
			{
				final Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon", R.drawable.ir_jd_on_scene);
				if(is1)
					item.put("_state", selectedRes);
				else
					item.put("_state", unselectedRes);
				item.put("_text", temp_app.getApp_name()+" ON");
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				
				final Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon", R.drawable.ir_jd_off_scene);
				if(is2)
					item1.put("_state", selectedRes);
				else
					item1.put("_state", unselectedRes);
				item1.put("_text", temp_app.getApp_name()+" OFF");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
				
				final Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("_icon", R.drawable.ir_ac_6);
				if(is3)
					item2.put("_state", selectedRes);
				else
					item2.put("_state", unselectedRes);
				item2.put("_text", temp_app.getApp_name()+" 26°C");
				item2.put("data", temp_app.getApp_id()+":3");
				appitems.add(item2);
				
			}
			else if(temp_app.getApp_tid().equals("3"))// HOST
			{
				final Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon", R.drawable.ht_1);
				if(is1)
					item.put("_state", selectedRes);
				else
					item.put("_state", unselectedRes);
				
				item.put("_text", temp_app.getApp_name()+" AMP");
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				
				final Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon", R.drawable.ht_2);
				if(is2)
					item1.put("_state", selectedRes);
				else
					item1.put("_state", unselectedRes);
				
				item1.put("_text", temp_app.getApp_name()+" PRO");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
				
				final Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("_icon", R.drawable.ht_3);
				if(is3)
					item2.put("_state", selectedRes);
				else
					item2.put("_state", unselectedRes);
				
				item2.put("_text", temp_app.getApp_name()+" DVD");
				item2.put("data", temp_app.getApp_id()+":3");
				appitems.add(item2);
			}
		}
		System.out.println("ll:"+appitems.size());
		appadapter = new SimpleAdapter(mContext, appitems,
				R.layout.sceneconlistitem, new String[] { "_icon", "_text",
						"_state" }, new int[] { R.id.seiconimg,
						R.id.securitytext, R.id.sestateicon });
		app_center_list.setAdapter(appadapter);
		app_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Map<String, Object> item = (Map<String, Object>) appadapter
						.getItem(position);
				// These locals shadow the fields of the same names and hold the same drawable ids,
				// so comparisons match what the builders stored.
				int unselectedRes = R.drawable.unselected;
				int selectedRes = R.drawable.selected;
				int state = (Integer)item.get("_state");
				System.out.println("state:"+item.get("_state")+"    un:"+unselectedRes);
				System.out.println("data:"+item.get("data"));
				if(state==unselectedRes)
				{
					item.put("_state", selectedRes);
				}
				else
				{
					item.put("_state", unselectedRes);
				}
				appadapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows the music panel. The open, close and default images each set MusicState through
	 * setRadioAction, and the track list is numbered from 1, as in "1.name". The track whose id
	 * equals MusicID starts marked. Clicking a track moves the mark and updates last_m_p and
	 * MusicID, which the save handler reads.
	 */
	private void creatSceneMusicItemCon() 
	{
		if (selectview == 5) 
		{
			music_ll.setVisibility(View.VISIBLE);

			select_o = (ImageView) findViewById(R.id.select_o);
			select_c = (ImageView) findViewById(R.id.select_c);
			select_d = (ImageView) findViewById(R.id.select_d);
			ImageView weopen = (ImageView) findViewById(R.id.weopen);
			ImageView weclosed = (ImageView) findViewById(R.id.weclosed);
			ImageView wedefault = (ImageView) findViewById(R.id.wedefault);
			select_o.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			weopen.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			select_c.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			weclosed.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			select_d.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					setRadioAction(2);
				}
			});
			wedefault.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					setRadioAction(2);
				}
			});

			musicinfo_list = MusicInfo.musicinfo_list;
			musicitems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < musicinfo_list.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				if (musicinfo_list.get(i).getMusic_id()
						.equals(String.valueOf(MusicID)))// 默认选中
				{
					item.put("_radio", R.drawable.radio_select);
					last_m_p=i;
				} else {
					item.put("_radio", R.drawable.radio_unselect);
				}
				item.put("_musicname", ((i + 1) + ".")
						+ musicinfo_list.get(i).getMusic_name());
				musicitems.add(item);
			}
			musicadapter = new SimpleAdapter(mContext, musicitems,
					R.layout.scenesmusicitem, new String[] { "_radio",
							"_musicname" }, new int[] { R.id.scene_music_rb,
							R.id.scene_music_tv });
			gridview_center_list.setAdapter(musicadapter);
			gridview_center_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) 
						{
					// The second test lets a click on the current index still mark it. This
					// happens when MusicID matched no track, so row last_m_p was never marked.
					if (position != last_m_p || !musicitems.get(position).get("_radio").equals(R.drawable.radio_select)) 
					{
						Map<String, Object> item = new HashMap<String, Object>();
						item = (Map<String, Object>) musicadapter
								.getItem(last_m_p);
						item.put("_radio", R.drawable.radio_unselect);
						Map<String, Object> item_se = new HashMap<String, Object>();
						item_se = (Map<String, Object>) musicadapter
								.getItem(position);
						item_se.put("_radio", R.drawable.radio_select);
						last_m_p = position;
						MusicID = Integer
								.valueOf(musicinfo_list.get(position).getMusic_id());

						musicadapter.notifyDataSetChanged();

					}
				}
			});

			// With no tracks, only a message is shown and the radio images keep their layout
			// state. Otherwise MusicState is applied, and the track grid is shown only for the
			// open state.
			if (musicinfo_list == null || musicinfo_list.size() <= 0) 
			{

				NormalToast.init().setNormalT(R.string.music_innull, 0);
			} 
			else 
			{
				setRadioAction(MusicState);
			}

		}
	}

	/**
	 * Sets MusicState and marks the matching radio image. The track grid is visible and clickable
	 * only for open (0); close (1) and default (2) hide and disable it.
	 */
	private void setRadioAction(int n) 
	{

		MusicState = n;
		if (n == 0) {
			select_o.setBackgroundResource(R.drawable.radio_select);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
			gridview_center_list.setVisibility(View.VISIBLE);
			gridview_center_list.setEnabled(true);
		} else if (n == 1) {
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_select);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
			gridview_center_list.setVisibility(View.INVISIBLE);
			gridview_center_list.setEnabled(false);
		} else if (n == 2) {
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_select);
			gridview_center_list.setVisibility(View.INVISIBLE);
			gridview_center_list.setEnabled(false);
		}
	}

	/**
	 * Text sizes come from the base_size dimension converted from px to sp, reduced by 3 for
	 * English. The title adds 3, the buttons add 1 and the tabs add 2; for example, a base of 16
	 * sp in English gives a title of 16 and tabs of 15. The "theme" preference, read with a
	 * default of "0", recolors the texts when it equals 1, and it must be numeric.
	 */
	public void setStrings()
	{
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);

		int size_sp = Util.init().px2sp(mContext, size);
		boolean isenglish = Resource.isEnglish(mContext);
		if(isenglish)
		{
			size_sp = size_sp - 3;
		}
		
		String name = TimerInfo.timerinfo_list.get(selecttimer).getTimer_name();
		room_top_tv.setTextSize(size_sp + 3);
		room_top_tv.setText(name+Resource.getStringById(R.string.scene_config));
		room_top_tv.setPadding(50, 0, 0, 0);
		ok.setText(R.string.save);
		cancle.setText(R.string.cancle);
		ok.setTextSize(size_sp + 1);
		cancle.setTextSize(size_sp + 1);
		
		String theme=spxml.getConfigSharedPreferences("theme", "0");
	    int theme_i = Integer.valueOf(theme);
	    if(theme_i==1) 
		{
	    	room_top_tv.setTextColor(Resource.getColor(theme_i));
	    	ColorStateList text_c2 = getResources().getColorStateList(R.drawable.text_c2_color);
	    	scene_switch.setTextColor(text_c2);
	    	scene_socket.setTextColor(text_c2);
	    	scene_curtain.setTextColor(text_c2);
	    	scene_other.setTextColor(text_c2);
	    	scene_security.setTextColor(text_c2);
	    	scene_music.setTextColor(text_c2);
	    	kong.setTextColor(text_c2);
	    	allopen.setTextColor(text_c2);
	    	allclose.setTextColor(text_c2);
	    	ok.setTextColor(text_c2);
	    	cancle.setTextColor(text_c2);
	    	link_link.setTextColor(text_c2);
	    	delete.setTextColor(text_c2);
	    	}
		scene_switch.setText(R.string.scene_switch);
		scene_socket.setText(R.string.scene_socket);
		scene_curtain.setText(R.string.scene_curtain);
		scene_other.setText(R.string.scene_other);
		scene_security.setText(R.string.scene_security);
		scene_music.setText(R.string.scene_music);
		kong.setText(R.string.host_app);

		allopen.setText(R.string.allopen);
		allclose.setText(R.string.allclose);
		link_link.setText(R.string.link_link);
		delete.setText(R.string.delete_timer);

		scene_switch.setTextSize(size_sp + 2);
		scene_socket.setTextSize(size_sp + 2);
		scene_curtain.setTextSize(size_sp + 2);
		scene_other.setTextSize(size_sp + 2);
		scene_security.setTextSize(size_sp + 2);
		scene_music.setTextSize(size_sp + 2);
		allopen.setTextSize(size_sp + 2);
		allclose.setTextSize(size_sp + 2);
		delete.setTextSize(size_sp + 2);
		link_link.setTextSize(size_sp + 2);
		kong.setTextSize(size_sp + 2);
	}

	public void setImages()
	{
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
	}

	public void chageBackPic() {

	}

	
	/**
	 * Back finishes the activity and reports the key as handled; other keys go to the default
	 * handling. Internal callers pass a null event, which only the back branch receives.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isup=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			isup=true;
		}
		else
		{
			isup=super.onKeyDown(keyCode, event);
		}
		return isup;
	}
	/**
	 * Reads hour, minute and week from bytes 1, 2 and 3. It returns [hour, minute, cycle,
	 * Mon..Sun], where cycle is the 0x80 bit and the days are bits 0x40 down to 0x01. For example,
	 * a week byte of 0xC4 gives cycle 1 with Monday and Friday set.
	 */
	private int[] decodeTimerTime(byte[] time){
		int hour=(int) time[1];
		int minute=(int) time[2];
		byte week = time[3];
		if(Comments.DEBUG)
		Log.v("TIMER","week in decode:"+week);
		int cycle;
		if((week&0x80)==0x80)
			cycle=1;
		else
			cycle=0;
		int[] day=new int[10];
		byte[] b={0x40,0x20,0x10,0x08,0x04,0x02,0x01};
		day[0]=hour;
		day[1]=minute;
		day[2]=cycle;
		for (int i = 0; i < b.length; i++) {
			// The byte masking keeps the test within signed bytes. A day counts as set when its
			// bit survives the AND.
			byte temp=(byte) (b[i]&week);
			if(temp==b[i])
				day[i+3]=1;
			else
				day[i+3]=0;
		}
		return day;
	}
	/**
	 * One decoded action. id is the device id (0 to 255). state is 0, 1 or 2 for the device
	 * categories, and actionid is the appliance command number.
	 */
	class actionInfo 
	{
		public int id;
		public int state;
		public int actionid;
	}
	
	/**
	 * Message code that the handler turns into a message shown on screen.
	 */
	private final int show = 4;
	/**
	 * Created together with the activity, so it runs messages on the looper of the thread that
	 * constructs it. creatSceneItemCon posts its message through this handler.
	 */
	Handler handler = new Handler() 
	{
		
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case show:
				NormalToast.init().setNormalT(String.valueOf(msg.obj), 1);
				break;
			default:
				break;
			}

		}

	};
	
}
