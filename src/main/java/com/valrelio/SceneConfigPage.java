/*
 * Lets the user edit one saved scene: its name, which devices it switches on or off, its music
 * choice and its appliance commands. The scene's stored action string is decoded into one list of
 * actionInfo entries per category. Each grid tab is rebuilt from the shared device lists in
 * SwitchInfo, SocketInfo and the others, merged with those entries, and taps change each entry's
 * state in place. Saving turns every on or off entry back into the device's stored code, adds the
 * chosen music and the selected appliance tiles, and sends a rename packet when the name changed
 * plus one action packet built by Protocol. Delete hands a removal packet to the shared background
 * thread, and every exit path finishes the activity. onCreate must set the scene index and the
 * protocol helper before createAction decodes the scene and builds both grids.
 */
package com.valrelio;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the IActivity steps, which onCreate runs in the order findAllViews, setStrings,
 * setImages, createAction.
 */
public class SceneConfigPage extends Activity implements IActivity{	
	private Context mContext;
	private LinearLayout room_ll_bg;
	private LinearLayout room_top_ll_bg;
	
	private TextView room_top_tv,ok,cancle;
	private GridView gridview_center_list,app_center_list;
	private LinearLayout music_ll,config_ll;
	private TextView name_tv;
	private EditText name_et;
	private TextView delete,allopen,allclose;
	private ImageView seconicon_iv;
	
	private SimpleAdapter adapter;
	private LayoutInflater inf;
	private IconInfo iconinfo;
	
	/**
	 * Drawable ids for an unselected and a selected appliance tile; each appliance item stores one
	 * of them as its _state, and the save handler compares against se.
	 */
	private int un,se;
	private TextView scene_switch,scene_socket,scene_curtain,scene_other,scene_security,scene_music,kong;
	private List<Map<String, Object>> scene_items;
	
	private Protocol pr;
	private BackgroundThread bgthread;
	
	private SharedPreferencesXml spxml;
	
	/**
	 * creatSceneItemCon appends an entry with state 2 for each listed device that has none, so
	 * change() can later find every shown device by id.
	 */
	private List<actionInfo> switchactioninfo_list=new ArrayList<actionInfo>(); //场景中的操作集合
	private List<actionInfo> socketactioninfo_list=new ArrayList<actionInfo>(); 
	private List<actionInfo> curtainactioninfo_list=new ArrayList<actionInfo>(); 
	private List<actionInfo> securityactioninfo_list=new ArrayList<actionInfo>(); 
	private List<actionInfo> otheractioninfo_list=new ArrayList<actionInfo>(); 
	/**
	 * Only its id is read; -1 means the decoded scene had no usable music entry.
	 */
	private actionInfo musicactioninfo=new actionInfo();
	private List<actionInfo> appactioninfo_list=new ArrayList<actionInfo>(); //场景中的app集合
	
	/**
	 * Device codes collected on save, one list per category, and handed together to
	 * getSceneActionBag.
	 */
	private List<String> switchactions=new ArrayList<String>();
	private List<String> socketactions=new ArrayList<String>();
	private List<String> curtainactions=new ArrayList<String>();
	private List<String> securityactions=new ArrayList<String>();
	private List<String> otheractions=new ArrayList<String>();
	private List<String> musicactions=new ArrayList<String>();
	private List<String> appactions=new ArrayList<String>();
	
	/**
	 * Music radio images: select_o for on, select_c for off, select_d for the default of no music
	 * action.
	 */
	private ImageView select_o,select_d,select_c;
	
	/**
	 * Index into SceneInfo.sceneinfo_list; it comes from the intent extra "position" and stays 0
	 * when no extras arrive.
	 */
	private int selectscene=0;
	
	public void decodeAllAction(String action)
	{
		// Everything is reset first, so decoding a second string never mixes with the previous
		// one; id -1 marks "no music found", which createAction turns into MusicState 2.
		musicactioninfo=new actionInfo();
		switchactioninfo_list.clear();
		socketactioninfo_list.clear();
		curtainactioninfo_list.clear();
		securityactioninfo_list.clear();
		otheractioninfo_list.clear();
		appactioninfo_list.clear();
		musicactions.clear();
		musicactioninfo.id=-1;
		if(action==null||action.equals("")){
			
		}else{
			// Entries are separated by colons, and empty pieces such as the one in "a::b" are
			// skipped; Integer.valueOf throws NumberFormatException on a piece that is not a
			// decimal int.
			String[] action_all=action.split(":");
	        if(action_all.length>0){
	        	for(int i=0;i<action_all.length;i++){
	        		if(action_all[i]==null||action_all[i].equals("")){
	        			
	        		}else{
	        			// byte 1: device type, byte 2: device id, byte 3: action
	        			byte[] reqcontent=pr.intToBytes(Integer.valueOf(action_all[i]));
			            // The type byte chooses the category: 2 switch, 9 socket, 3 curtain, 15
			            // other, 4 security, 10 music, 6 appliance; entries of any other type are
			            // dropped.
			            if(reqcontent[1]==2) //开关
			            { 
			            	actionInfo ac=new actionInfo();
			            	// The id byte is read unsigned, 0 to 255, as the device ids are.
			            	ac.id=reqcontent[2]&0xff;
			            	// Action byte 2 maps to state 1 (on) and 3 to state 0 (off); any other
			            	// value leaves the int default of 0. Example: bytes {x, 2, 5, 2} give
			            	// a switch entry with id 5 and state 1.
			            	if(reqcontent[3]==2)
			            		ac.state=1;
			            	else if(reqcontent[3]==3)
			            		ac.state=0;
			            	switchactioninfo_list.add(ac);
			            }else if(reqcontent[1]==9){
			            	actionInfo ac=new actionInfo();
			            	ac.id=reqcontent[2]&0xff;
			            	if(reqcontent[3]==2)
			            		ac.state=1;
			            	else if(reqcontent[3]==3)
			            		ac.state=0;
			            	socketactioninfo_list.add(ac);
			            }else if(reqcontent[1]==3){
			            	actionInfo ac=new actionInfo();
			            	ac.id=reqcontent[2]&0xff;
			            	if(reqcontent[3]==2)
			            		ac.state=1;
			            	else if(reqcontent[3]==3)
			            		ac.state=0;
			            	
			            	curtainactioninfo_list.add(ac);
			            }else if(reqcontent[1]==15){
			            	actionInfo ac=new actionInfo();
			            	ac.id=reqcontent[2]&0xff;
			            	if(reqcontent[3]==2)
			            		ac.state=1;
			            	else if(reqcontent[3]==3)
			            		ac.state=0;
			            	otheractioninfo_list.add(ac);
			            }else if(reqcontent[1]==4){
			            	actionInfo ac=new actionInfo();
			            	ac.id=reqcontent[2]&0xff;
			            	if(reqcontent[3]==2)
			            		ac.state=1;
			            	else if(reqcontent[3]==3)
			            		ac.state=0;
			            	securityactioninfo_list.add(ac);
			            }else if(reqcontent[1]==10){
			            	// Music keeps the raw entry text. Action 2 selects the on radio
			            	// (MusicState 0) and 3 the off radio (MusicState 1); only these two
			            	// values record the track id.
			            	System.out.println("music:"+action_all[i]);
			            	musicactions.add(action_all[i]);
			            	if(reqcontent[3]==2){
			            		MusicState=0;
			            		musicactioninfo.id=reqcontent[2]&0xff;
			            	}
			            	else if(reqcontent[3]==3){
			            		MusicState=1;
			            		musicactioninfo.id=reqcontent[2]&0xff;
			            	}
			            }else if(reqcontent[1]==6){
			            	// Appliance entries keep the action byte as actionid, which
			            	// creatApplianceItemCon matches against 1, 2 and 3 to preselect tiles.
			            	actionInfo ac=new actionInfo();
			            	ac.id=reqcontent[2]&0xff;
			            	ac.actionid=reqcontent[3];
			            	appactioninfo_list.add(ac);
			            }
	        		}
		        }    
	        }
		}

	}
	
	/**
	 * Only stores the index; nothing is redrawn, so it affects only code that reads selectscene
	 * afterwards.
	 */
	public void setSelectScene(int arg)
	{
		selectscene=arg;
	}
	
	/**
	 * Holder for one decoded or added entry: id is the device or appliance id, state uses the
	 * 0/1/2 meaning given at change(), and actionid is set only for appliance entries.
	 */
	class actionInfo{
		public int id;
		public int state;
		public int actionid;
	}
	
	private List<Map<String, Object>> appitems;
	private List<ApplianceInfo> appinfo_list;
	private SimpleAdapter appadapter;
	
	private List<Map<String, Object>> musicitems;
	private List<MusicInfo> musicinfo_list;
	private SimpleAdapter musicadapter;
	/**
	 * MusicID is the chosen track's id. MusicState is the music radio choice: 0 saves the track's
	 * on code, 1 its off code, and 2 adds no music action.
	 */
	private int MusicID,MusicState;
	private int selectview=0; // 0--switch; 1--socket  ...   select >5 app
	/**
	 * Tab number of the appliance grid; the kong label selects it, and creatSceneItemCon and both
	 * bulk buttons branch on it.
	 */
	private int app_select=6;
	/**
	 * Index into MusicInfo.musicinfo_list of the chosen track; on save its on or off code is read
	 * from this position.
	 */
	private int last_m_p=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.sceneconfig);
		getWindowManager().getDefaultDisplay();
		Bundle info=this.getIntent().getExtras();
		if(info!=null)
			selectscene=info.getInt("position");
		mContext=getApplicationContext();
		Comments.defaultContext=mContext;
		// pr must be set before createAction, because decodeAllAction calls it for each entry.
		pr=Protocol.init();
		bgthread=BackgroundThread.init();
		spxml=SharedPreferencesXml.init();
		
		inf=LayoutInflater.from(mContext);
		iconinfo=IconInfo.init();
		
		un=R.drawable.unselected;
		se=R.drawable.selected;
		
		// The views must exist before setStrings and createAction use them; createAction then
		// decodes the scene and builds both grids, so these four calls must stay in this order.
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}

	@Override
	public void findAllViews() {
		room_ll_bg=(LinearLayout)findViewById(R.id.room_ll_bg);
		room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);
		
		room_top_tv=(TextView)findViewById(R.id.room_top_tv);
		gridview_center_list=(GridView)findViewById(R.id.gridview_center_list);
		
		ok=(TextView)findViewById(R.id.ok);
		cancle=(TextView)findViewById(R.id.cancle);
		
		music_ll=(LinearLayout)findViewById(R.id.music_ll);
		config_ll=(LinearLayout)findViewById(R.id.config_ll);
		name_tv=(TextView)findViewById(R.id.name_tv);
		name_et=(EditText)findViewById(R.id.name_et);
		delete=(TextView)findViewById(R.id.delete);
		allopen=(TextView)findViewById(R.id.allopen);
		allclose=(TextView)findViewById(R.id.all_closed);
		seconicon_iv=(ImageView)findViewById(R.id.seconicon_iv);
		scene_switch=(TextView)findViewById(R.id.scene_switch);
		scene_socket=(TextView)findViewById(R.id.scene_socket);
		scene_curtain=(TextView)findViewById(R.id.scene_curtain);
		scene_other=(TextView)findViewById(R.id.scene_other);
		scene_security=(TextView)findViewById(R.id.scene_security);
		scene_music=(TextView)findViewById(R.id.scene_music);
		kong=(TextView)findViewById(R.id.kong);
		app_center_list=(GridView)findViewById(R.id.app_center_list);
	}

	/**
	 * Only records the tab; callers follow it with creatSceneItemCon to redraw.
	 */
	public void setSelectView(int arg)
	{
		selectview=arg;
	}
	
	/**
	 * Redraws the centre area for the current tab. Music (5) hands off to creatSceneMusicItemCon.
	 * The appliance tab only swaps which grid is visible, because creatApplianceItemCon builds its
	 * adapter once. Tabs 0 to 4 rebuild scene_items from the matching device list. The grid-click
	 * and bulk-button listeners are registered only in that last branch, while the save listener
	 * is registered on every call.
	 */
	private void creatSceneItemCon()
	{
		config_ll.setVisibility(View.GONE);
		scene_items = new ArrayList<Map<String, Object>>();
		scene_items.clear();
		 if(selectview==5)
	   {
			 gridview_center_list.setEnabled(true);
			 gridview_center_list.setVisibility(View.VISIBLE);
			 app_center_list.setVisibility(View.GONE);
			 creatSceneMusicItemCon(); 
	    }else if (selectview==app_select)
	   {
	    	music_ll.setVisibility(View.GONE);
			gridview_center_list.setVisibility(View.GONE);
			app_center_list.setEnabled(true);
			app_center_list.setVisibility(View.VISIBLE);
			
	   }else{
			music_ll.setVisibility(View.GONE);
			app_center_list.setVisibility(View.GONE);
			gridview_center_list.setEnabled(true);
			gridview_center_list.setVisibility(View.VISIBLE);
			if(selectview==0)
			{
				// Items are added in the device list's order, so a tile's position equals the
				// device's index, which change() relies on.
				for(int i=0;i<SwitchInfo.switchinfo_list.size();i++) 
				{
					SwitchInfo info=SwitchInfo.switchinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon",R.drawable.room_light);
					item.put("_text", info.getSwitch_name());
					String buttonid=info.getSwitch_id();
					boolean isstop=true;
					// Linear search that stops at the first match. Ids are compared as strings, so
					// a stored id "5" matches entry id 5 but "05" would not.
					for(int k=0;k<switchactioninfo_list.size()&&isstop;k++)
					{
						int controlid=switchactioninfo_list.get(k).id;
						if(buttonid.equals(String.valueOf(controlid)))
						{
							item.put("_state",iconinfo.getSceneItemStateIcon(switchactioninfo_list.get(k).state));
							isstop=false;
						}
					}
					// A device with no entry is shown as not in the scene and gets an entry with
					// state 2, so later taps have something to change; Integer.valueOf throws if
					// the device id is not decimal.
					if(isstop)
				   {
					   item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					   actionInfo ac=new actionInfo();	
					   ac.id=Integer.valueOf(buttonid);
					   ac.state=2;
					   switchactioninfo_list.add(ac);
				  }
					
					scene_items.add(item);
				}
			}
			if(selectview==1)
			{
				//----------------------------------------------------------socket
				for(int i=0;i<SocketInfo.socketinfo_list.size();i++) 
				{
					SocketInfo info=SocketInfo.socketinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon",R.drawable.room_socket);
					item.put("_text", info.getSocket_name());
					String buttonid=info.getSocket_id();
					boolean isstop=true;
					for(int k=0;k<socketactioninfo_list.size()&&isstop;k++)
					{
						int controlid=socketactioninfo_list.get(k).id;
						if(buttonid.equals(String.valueOf(controlid)))
						{
							item.put("_state",iconinfo.getSceneItemStateIcon(socketactioninfo_list.get(k).state));
							isstop=false;
						}
					}
					if(isstop)
				   {
					   item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					   actionInfo ac=new actionInfo();	
					   ac.id=Integer.valueOf(buttonid);
					   ac.state=2;
					   socketactioninfo_list.add(ac);
				  }
					scene_items.add(item);
				}
			}
			
			if(selectview==2)
			{
				//-------------------------------------------------------------curtain
				for(int i=0;i<CurtainInfo.curtaininfo_list.size();i++) 
				{
					CurtainInfo info=CurtainInfo.curtaininfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon",R.drawable.room_curtain);
					item.put("_text", info.getCurtain_name());
					String buttonid=info.getCurtain_id();
					boolean isstop=true;
					for(int k=0;k<curtainactioninfo_list.size()&&isstop;k++)
					{
						int controlid=curtainactioninfo_list.get(k).id;
						if(buttonid.equals(String.valueOf(controlid)))
						{
							item.put("_state",iconinfo.getSceneItemStateIcon( curtainactioninfo_list.get(k).state));
							isstop=false;
						}
					}
					if(isstop)
				   {
					   item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					   actionInfo ac=new actionInfo();	
					   ac.id=Integer.valueOf(buttonid);
					   ac.state=2;
					   curtainactioninfo_list.add(ac);
				  }
					scene_items.add(item);
				}
			}
			if(selectview==3)
			{
				//-----------------------------------------------------------------------------other
				for(int i=0;i<OtherInfo.otherinfo_list.size();i++) 
				{
					OtherInfo info=OtherInfo.otherinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					// Other and security tiles take their icon from the device's type rather than
					// from a fixed drawable.
					item.put("_icon", iconinfo.getOthersICon(info.getOther_type()));
					item.put("_text", info.getOther_name());
					String buttonid=info.getOther_id();
					boolean isstop=true;
					for(int k=0;k<otheractioninfo_list.size()&&isstop;k++)
					{
						int controlid=otheractioninfo_list.get(k).id;
						if(buttonid.equals(String.valueOf(controlid)))
						{
							item.put("_state",iconinfo.getSceneItemStateIcon(otheractioninfo_list.get(k).state));
							isstop=false;
						}
					}
					if(isstop)
				   {
					   item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					   actionInfo ac=new actionInfo();	
					   ac.id=Integer.valueOf(buttonid);
					   ac.state=2;
					   otheractioninfo_list.add(ac);
				  }
					scene_items.add(item);
				}
			}
			if(selectview==4)
			{
				//--------------------------------------------------------security
				for(int i=0;i<SecurityInfo.securityinfo_list.size();i++) 
				{
					SecurityInfo info=SecurityInfo.securityinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", iconinfo.getSecurityICon(info.getSecurity_type()));
					item.put("_text", info.getSecurity_name());
					String buttonid=info.getSecurity_id();
					boolean isstop=true;
					for(int k=0;k<securityactioninfo_list.size()&&isstop;k++)
					{
						int controlid=securityactioninfo_list.get(k).id;
						if(buttonid.equals(String.valueOf(controlid)))
						{
							item.put("_state",iconinfo.getSceneItemStateIcon(securityactioninfo_list.get(k).state));
							isstop=false;
						}
					}
					if(isstop)
				   {
					   item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					   actionInfo ac=new actionInfo();	
					   ac.id=Integer.valueOf(buttonid);
					   ac.state=2;
					   securityactioninfo_list.add(ac);
				  }
					scene_items.add(item);
				}
			}						

		
		// One adapter serves all five device tabs; _icon, _text and _state fill each tile's image,
		// label and state image.
		adapter = new SimpleAdapter(
				mContext,
				scene_items,R.layout.sceneconlistitem,
				new String[]{"_icon", "_text", "_state"},
				new int[]{R.id.seiconimg, R.id.securitytext, R.id.sestateicon});
		gridview_center_list.setAdapter(adapter);
			
	    gridview_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The tile's state cycles 0 (off) to 1 (on) to 2 (not in scene) and back to 0, and
				// change() writes the same number into the entry so saving sees it. Example: an
				// off switch tapped twice ends up not in the scene.
				Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
				String item_state=(String)item.get("_state");
				if(item_state.equals(iconinfo.getSceneItemStateIcon("0"))){
					item.put("_state", iconinfo.getSceneItemStateIcon("1"));
					change(position,1);	
				}else if(item_state.equals(iconinfo.getSceneItemStateIcon("1"))){
					item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					change(position,2);	
				}else if(item_state.equals(iconinfo.getSceneItemStateIcon("2"))){
					item.put("_state", iconinfo.getSceneItemStateIcon("0"));
					change(position,0);	
				}
				
		
				adapter.notifyDataSetChanged();
				
				
			}
			
		});
	    allopen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectview is read at click time, so the bulk buttons act on whichever tab is
				// showing, even though they were registered while a device tab was built.
				if(selectview==app_select)
				{
					for(int i=0;i<appadapter.getCount();i++)
					{
						Map<String, Object> item = (Map<String, Object>) appadapter.getItem(i);
						// Appliance tiles only get the selected drawable here; the save handler
						// reads the choice back from the adapter.
						item.put("_state", se);					
					}
					appadapter.notifyDataSetChanged();
				}else{
					for(int i=0;i<adapter.getCount();i++)
					{
						Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("1"));
						change(i,1);
					
					}
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	    allclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectview==app_select)
				{
					for(int i=0;i<appadapter.getCount();i++)
					{
						Map<String, Object> item = (Map<String, Object>) appadapter.getItem(i);
						item.put("_state", un);					
					}
					appadapter.notifyDataSetChanged();
				}else{
					for(int i=0;i<adapter.getCount();i++)
					{
						Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("0"));
						change(i,0);
						
					}
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	   }
	    
	    ok.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				//-------------------------------------------------------名字
				String name=SceneInfo.sceneinfo_list.get(selectscene).getScene_name();
				String name_new=name_et.getText().toString().trim();
				if(!name.equals(name_new))
				{
					String sceneid=SceneInfo.sceneinfo_list.get(selectscene).getScene_id();
					byte[] alart_name_bag=pr.getSceneAlartName(sceneid, name_new);
					sendThread(alart_name_bag);
				}
				System.out.println("名字搞定");
				// The code lists are rebuilt from scratch on each save, so repeated saves do not
				// pile up codes.
				switchactions.clear();
				socketactions.clear();
				curtainactions.clear();
				securityactions.clear();
				otheractions.clear();
				for(int i=0;i<switchactioninfo_list.size();i++)
				{
					actionInfo ac=switchactioninfo_list.get(i);
					// State 0 adds the device's off code and state 1 its on code. State 2, and any
					// entry whose id matches no listed device, add nothing.
					if(ac.state==0)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SwitchInfo.switchinfo_list.size()&&isstop;k++)
						{
							SwitchInfo info=SwitchInfo.switchinfo_list.get(k);
							if(info.getSwitch_id().equals(String.valueOf(id)))
							{
								switchactions.add(info.getSwitch_off());
								isstop=false;
							}
						}
					}else if(ac.state==1)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SwitchInfo.switchinfo_list.size()&&isstop;k++)
						{
							SwitchInfo info=SwitchInfo.switchinfo_list.get(k);
							if(info.getSwitch_id().equals(String.valueOf(id)))
							{
								switchactions.add(info.getSwitch_on());
								isstop=false;
							}
						}
					}
				}
				
				for(int i=0;i<socketactioninfo_list.size();i++)
				{
					actionInfo ac=socketactioninfo_list.get(i);
					if(ac.state==0)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SocketInfo.socketinfo_list.size()&&isstop;k++)
						{
							SocketInfo info=SocketInfo.socketinfo_list.get(k);
							if(info.getSocket_id().equals(String.valueOf(id)))
							{
								socketactions.add(info.getSocket_off());
								isstop=false;
							}
						}
					}else if(ac.state==1)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SocketInfo.socketinfo_list.size()&&isstop;k++)
						{
							SocketInfo info=SocketInfo.socketinfo_list.get(k);
							if(info.getSocket_id().equals(String.valueOf(id)))
							{
								socketactions.add(info.getSocket_on());
								isstop=false;
							}
						}
					}
				}
				
				for(int i=0;i<curtainactioninfo_list.size();i++)
				{
					actionInfo ac=curtainactioninfo_list.get(i);
					if(ac.state==0)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<CurtainInfo.curtaininfo_list.size()&&isstop;k++)
						{
							CurtainInfo info=CurtainInfo.curtaininfo_list.get(k);
							if(info.getCurtain_id().equals(String.valueOf(id)))
							{
								curtainactions.add(info.getCurtain_off());
								isstop=false;
							}
						}
					}else if(ac.state==1)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<CurtainInfo.curtaininfo_list.size()&&isstop;k++)
						{
							CurtainInfo info=CurtainInfo.curtaininfo_list.get(k);
							if(info.getCurtain_id().equals(String.valueOf(id)))
							{
								curtainactions.add(info.getCurtain_on());
								isstop=false;
							}
						}
					}
				}
				
				for(int i=0;i<securityactioninfo_list.size();i++)
				{
					actionInfo ac=securityactioninfo_list.get(i);
					if(ac.state==0)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SecurityInfo.securityinfo_list.size()&&isstop;k++)
						{
							SecurityInfo info=SecurityInfo.securityinfo_list.get(k);
							if(info.getSecurity_id().equals(String.valueOf(id)))
							{
								securityactions.add(info.getSecurity_off());
								isstop=false;
							}
						}
					}else if(ac.state==1)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<SecurityInfo.securityinfo_list.size()&&isstop;k++)
						{
							SecurityInfo info=SecurityInfo.securityinfo_list.get(k);
							if(info.getSecurity_id().equals(String.valueOf(id)))
							{
								securityactions.add(info.getSecurity_on());
								isstop=false;
							}
						}
					}
				}
				
				for(int i=0;i<otheractioninfo_list.size();i++)
				{
					actionInfo ac=otheractioninfo_list.get(i);
					if(ac.state==0)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<OtherInfo.otherinfo_list.size()&&isstop;k++)
						{
							OtherInfo info=OtherInfo.otherinfo_list.get(k);
							if(info.getOther_id().equals(String.valueOf(id)))
							{
								otheractions.add(info.getOther_off());
								isstop=false;
							}
						}
					}else if(ac.state==1)
					{
						int id=ac.id;
						boolean isstop=true;
						for(int k=0;k<OtherInfo.otherinfo_list.size()&&isstop;k++)
						{
							OtherInfo info=OtherInfo.otherinfo_list.get(k);
							if(info.getOther_id().equals(String.valueOf(id)))
							{
								otheractions.add(info.getOther_on());
								isstop=false;
							}
						}
					}
				}
				
				// The music code comes from the track at last_m_p. An empty music list or
				// MusicState 2 sends no music code.
				musicactions.clear();
				if(MusicState==0)
				{
					if(MusicInfo.musicinfo_list.size()>0)
					musicactions.add(MusicInfo.musicinfo_list.get(last_m_p).getMusic_on());
				}else if(MusicState==1)
				{
					if(MusicInfo.musicinfo_list.size()>0)
					musicactions.add(MusicInfo.musicinfo_list.get(last_m_p).getMusic_off());
				}
				
				appactions.clear();
				// Only tiles left at the selected drawable count. Their data "appId:n" is split,
				// and the matching appliance's action map is read with key n; for example, data
				// "7:3" adds appliance 7's action stored under "3".
				for(int i=0;i<appadapter.getCount();i++)
				{
					Map<String, Object> item = (Map<String, Object>) appadapter.getItem(i);
					int state=(Integer)item.get("_state");
					if(state==se)
					{
						String data=(String)item.get("data");
						if(data==null||data.equals(""))
						{
							
						}else{
							String[] ids=data.split(":");
							for(int j=0;j<appinfo_list.size();j++)
							{
								if(appinfo_list.get(j).getApp_id().equals(ids[0]))
								{
									String ac=appinfo_list.get(j).getActions().get(ids[1]);
									appactions.add(ac);
									break;
								}
							}
						}
					}
				}
				
				System.out.println("到协议了");
				// The category lists go to getSceneActionBag in this order, with other before
				// security.
				byte[] bag=pr.getSceneActionBag(SceneInfo.sceneinfo_list.get(selectscene).getScene_id(), switchactions, socketactions, curtainactions, otheractions, securityactions, musicactions,appactions);
				System.out.println("到发送协议了");
				// Each sendThread call starts its own thread, so nothing here waits for the rename
				// packet to go out before this one.
				sendThread(bag);
				System.out.println("发送了");
				// Passing KEYCODE_BACK finishes the activity right after the sends are started;
				// the null event is never read on that path.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
	
			}
		});
	}
	
	/**
	 * Runs SendThread for the packet on a fresh thread, so the click handler returns without
	 * waiting for it.
	 */
	private void sendThread(byte[] bag)
	{
		new Thread(new SendThread(bag)).start();
	}
	
	/**
	 * position must be an index into the current tab's device list, matching the order in which
	 * creatSceneItemCon built the tiles. The entry is then found by id and its state replaced. For
	 * selectview 5 or 6 nothing changes.
	 */
	private void change(int position,int state) //state: 0-off; 1-on; 2-not in scene
	{
		if(selectview==0)
		{
			 boolean isstop=true;
			 SwitchInfo info=SwitchInfo.switchinfo_list.get(position);
			 String buttonid=info.getSwitch_id();
			for(int k=0;k<switchactioninfo_list.size()&&isstop;k++)
			{
				int controlid=switchactioninfo_list.get(k).id;
				if(buttonid.equals(String.valueOf(controlid)))
				{
					switchactioninfo_list.get(k).state=state;
					isstop=false;
				}
			}
		}
		
		if(selectview==1)
		{
			 boolean isstop=true;
			 SocketInfo info=SocketInfo.socketinfo_list.get(position);
			 String buttonid=info.getSocket_id();
			for(int k=0;k<socketactioninfo_list.size()&&isstop;k++)
			{
				int controlid=socketactioninfo_list.get(k).id;
				if(buttonid.equals(String.valueOf(controlid)))
				{
					socketactioninfo_list.get(k).state=state;
					isstop=false;
				}
			}
		}
		
		if(selectview==2)
		{
			 boolean isstop=true;
			 CurtainInfo info=CurtainInfo.curtaininfo_list.get(position);
			 String buttonid=info.getCurtain_id();
			for(int k=0;k<curtainactioninfo_list.size()&&isstop;k++)
			{
				int controlid=curtainactioninfo_list.get(k).id;
				if(buttonid.equals(String.valueOf(controlid)))
				{
					curtainactioninfo_list.get(k).state=state;
					isstop=false;
				}
			}
		}
		
		if(selectview==3)
		{
			 boolean isstop=true;
			 OtherInfo info=OtherInfo.otherinfo_list.get(position);
			 String buttonid=info.getOther_id();
			for(int k=0;k<otheractioninfo_list.size()&&isstop;k++)
			{
				int controlid=otheractioninfo_list.get(k).id;
				if(buttonid.equals(String.valueOf(controlid)))
				{
					otheractioninfo_list.get(k).state=state;
					isstop=false;
				}
			}
		}
		
		if(selectview==4)
		{
			 boolean isstop=true;
			 SecurityInfo info=SecurityInfo.securityinfo_list.get(position);
			 String buttonid=info.getSecurity_id();
			for(int k=0;k<securityactioninfo_list.size()&&isstop;k++)
			{
				int controlid=securityactioninfo_list.get(k).id;
				if(buttonid.equals(String.valueOf(controlid)))
				{
					securityactioninfo_list.get(k).state=state;
					isstop=false;
				}
			}
		}
	
	}
	
	/**
	 * Builds the appliance grid once from ApplianceInfo.appinfo_list, preselecting the tiles whose
	 * action the decoded scene already holds. Tapping a tile flips it between the unselected and
	 * selected drawables.
	 */
	private void creatApplianceItemCon()
	{
		appinfo_list=ApplianceInfo.appinfo_list;
		appitems=new ArrayList<Map<String, Object>>();
		for(int i=0;i<appinfo_list.size();i++)
		{
			ApplianceInfo temp_app=appinfo_list.get(i);
			boolean is1=false;
			boolean is2=false;
			boolean is3=false;
			// is1 to is3 record which of action ids 1, 2 and 3 the decoded scene holds for this
			// appliance.
			for(int j=0;j<appactioninfo_list.size();j++)
			{
				actionInfo ac=appactioninfo_list.get(j);
				if(temp_app.getApp_id().equals(String.valueOf(ac.id)))
				{
					if(ac.actionid==1)
						is1=true;
					else if(ac.actionid==2)
						is2=true;
					else if(ac.actionid==3)
						is3=true;
				}
			}		
					
			// The appliance type sets the tiles: type "1" gives two (TV, STB), "2" and "3" give
			// three each, and other types give none. Each tile's data is "appId:n", where n is the
			// key that saving looks up. Example: appliance 7 of type "2" with decoded actions 1
			// and 3 gives 7:1 and 7:3 selected and 7:2 unselected.
			if(temp_app.getApp_tid().equals("1"))
			{   
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon",R.drawable.tv_1);
				if(is1)
					item.put("_state", se);
				else item.put("_state", un);
				item.put("_text", temp_app.getApp_name()+" TV");
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon",R.drawable.tv_2);
				if(is2)
					item1.put("_state", se);
				else item1.put("_state", un);
				item1.put("_text", temp_app.getApp_name()+" STB");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
			}else if(temp_app.getApp_tid().equals("2"))
			{   
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon",R.drawable.ir_jd_on_scene);
				if(is1)
					item.put("_state", se);
				else item.put("_state", un);
				item.put("_text", temp_app.getApp_name()+" ON");
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon",R.drawable.ir_jd_off_scene);
				if(is2)
					item1.put("_state", se);
				else item1.put("_state", un);
				item1.put("_text", temp_app.getApp_name()+" OFF");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("_icon",R.drawable.ir_ac_6);
				if(is3)
					item2.put("_state", se);
				else item2.put("_state", un);
				item2.put("_text", temp_app.getApp_name()+" 26°C");
				item2.put("data", temp_app.getApp_id()+":3");
				appitems.add(item2);
			}else if(temp_app.getApp_tid().equals("3"))
			{   
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon",R.drawable.ht_1);
				if(is1)
					item.put("_state", se);
				else item.put("_state", un);
				item.put("_text", temp_app.getApp_name()+" AMP");
				item.put("data", temp_app.getApp_id()+":1");
				appitems.add(item);
				Map<String, Object> item1 = new HashMap<String, Object>();
				item1.put("_icon",R.drawable.ht_2);
				if(is2)
					item1.put("_state", se);
				else item1.put("_state", un);
				item1.put("_text", temp_app.getApp_name()+" PRO");
				item1.put("data", temp_app.getApp_id()+":2");
				appitems.add(item1);
				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("_icon",R.drawable.ht_3);
				if(is3)
					item2.put("_state", se);
				else item2.put("_state", un);
				item2.put("_text", temp_app.getApp_name()+" DVD");
				item2.put("data", temp_app.getApp_id()+":3");
				appitems.add(item2);
			}			
		}
		System.out.println("ll:"+appitems.size());
		appadapter = new SimpleAdapter(
				mContext,
				appitems,R.layout.sceneconlistitem,
				new String[]{"_icon", "_text", "_state"},
				new int[]{R.id.seiconimg, R.id.securitytext, R.id.sestateicon});
		app_center_list.setAdapter(appadapter);
			
	    app_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String, Object> item = (Map<String, Object>) appadapter.getItem(position);
				
				// These locals hold the same drawable ids as the un and se fields; a tap flips the
				// tile between them.
				int un=R.drawable.unselected;
				int se=R.drawable.selected;
				int state=(Integer)item.get("_state");
				System.out.println("state:"+item.get("_state")+"    un:"+un);
				System.out.println("data:"+item.get("data"));
				if(state==un)
					item.put("_state", se);
				else item.put("_state", un);
				
		
				appadapter.notifyDataSetChanged();
			
			}
			
		});
	}
	
	/**
	 * Builds the music tab: three radio choices for on, off and default, and a track list whose
	 * single selected row becomes MusicID and last_m_p. It does nothing unless selectview is 5.
	 */
	private void creatSceneMusicItemCon()
	{
		
		if(selectview==5)
		{
			music_ll.setVisibility(View.VISIBLE);
			int un=R.drawable.radio_unselect;
			int se=R.drawable.radio_select;
			// The radio views are looked up and their listeners set again on every visit to the
			// music tab; each icon and its label choose the same radio value.
			select_o=(ImageView)findViewById(R.id.select_o);
			select_c=(ImageView)findViewById(R.id.select_c);
			select_d=(ImageView)findViewById(R.id.select_d);
			ImageView weopen=(ImageView)findViewById(R.id.weopen);
			ImageView weclosed=(ImageView)findViewById(R.id.weclosed);
			ImageView wedefault=(ImageView)findViewById(R.id.wedefault);
			select_o.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			weopen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			select_c.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			weclosed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			select_d.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setRadioAction(2);
				}
			});
			wedefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRadioAction(2);
				}
			});
			
			
			musicinfo_list=MusicInfo.musicinfo_list;
			musicitems=new ArrayList<Map<String, Object>>();
			// The row whose id equals MusicID gets the selected radio and becomes last_m_p. Labels
			// are numbered from 1, for example "1." followed by the first track's name.
			for(int i=0;i<musicinfo_list.size();i++)
			{
				Map<String, Object> item = new HashMap<String, Object>();
				if(musicinfo_list.get(i).getMusic_id().equals(String.valueOf(MusicID)))
				{	
					item.put("_radio",se);
					last_m_p=i;
				}
				else 
					item.put("_radio", un);
				item.put("_musicname", (i+1)+"."+musicinfo_list.get(i).getMusic_name());
				musicitems.add(item);
			}
			musicadapter = new SimpleAdapter(
					mContext,
					musicitems,R.layout.scenesmusicitem,
					new String[]{"_radio", "_musicname"},
					new int[]{R.id.scene_music_rb, R.id.scene_music_tv});
			gridview_center_list.setAdapter(musicadapter);
				
		    gridview_center_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A tap moves the radio mark from last_m_p to the tapped row and records that
				// track's id in MusicID; tapping the row that is already selected changes nothing.
				if(position!=last_m_p||!musicitems.get(position).get("_radio").equals(R.drawable.radio_select))
				{
					Map<String, Object> item = new HashMap<String, Object>();
					item=(Map<String, Object>) musicadapter.getItem(last_m_p);
					item.put("_radio", R.drawable.radio_unselect);
					Map<String, Object> item_se=new HashMap<String, Object>();
					item_se=(Map<String, Object>) musicadapter.getItem(position);
					item_se.put("_radio", R.drawable.radio_select);
					last_m_p=position;
					MusicID=Integer.valueOf(musicinfo_list.get(position).getMusic_id());
					musicadapter.notifyDataSetChanged();
				}
				
			}
			
		});	
			
			// With no tracks a toast is shown and the radios keep the icons they had; otherwise
			// the radios are redrawn from MusicState.
			if(musicinfo_list==null||musicinfo_list.size()<=0)
			{
				NormalToast.init().setNormalT(R.string.music_innull, 0);
				return;
			}else{
				setRadioAction(MusicState);
			}

	
		}
	}
	
	/**
	 * Stores the radio choice and redraws it. 0 shows and enables the track list for picking. 1
	 * and 2 hide it with INVISIBLE, which keeps its space, and disable it. Any other n only stores
	 * the value and hides the appliance grid.
	 */
	private void setRadioAction(int n)
	{
		MusicState=n;
		
		app_center_list.setVisibility(View.GONE);
		if(n==0){
			select_o.setBackgroundResource(R.drawable.radio_select);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
				
			gridview_center_list.setVisibility(View.VISIBLE);
			gridview_center_list.setEnabled(true);

		}else if(n==1){
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_select);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
			gridview_center_list.setVisibility(View.INVISIBLE);
			gridview_center_list.setEnabled(false);
		}else if(n==2){
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_select);
			gridview_center_list.setVisibility(View.INVISIBLE);
			gridview_center_list.setEnabled(false);
		}
			
	}
	/**
	 * Sizes come from the base dimension converted to sp, three smaller in English. The title adds
	 * 3, the buttons 1, and the tabs and other labels 2. Example: a base of 16sp in English
	 * becomes 13, giving a 16sp title and 15sp tabs.
	 */
	@Override
	public void setStrings() {
		int size=getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp=Util.init().px2sp(mContext, size);
		if(Resource.isEnglish(mContext))
			size_sp=size_sp-3;
		
		String name=SceneInfo.sceneinfo_list.get(selectscene).getScene_name();
		room_top_tv.setTextSize(size_sp+3);
		room_top_tv.setText(name+Resource.getStringById(R.string.scene_config));
		// setPadding takes pixels, so this offset does not scale with screen density.
		room_top_tv.setPadding(50, 0, 0, 0);
		ok.setText(R.string.save);
		cancle.setText(R.string.cancle);
		
		ok.setTextSize(size_sp+1);
		cancle.setTextSize(size_sp+1);
		
		
		// A stored theme of "1" switches the labels to the alternate colours, and other numbers
		// keep the layout colours; Integer.valueOf throws if the stored value is not a number.
		String theme=spxml.getConfigSharedPreferences("theme", "0");
		int theme_i=Integer.valueOf(theme);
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
			
			name_tv.setTextColor(Resource.getColor(theme_i));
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
		
		scene_switch.setTextSize(size_sp+2);
		scene_socket.setTextSize(size_sp+2);
		scene_curtain.setTextSize(size_sp+2);
		scene_other.setTextSize(size_sp+2);
		scene_security.setTextSize(size_sp+2);
		scene_music.setTextSize(size_sp+2);
		kong.setTextSize(size_sp+2);
		
		allopen.setTextSize(size_sp+2);
		allclose.setTextSize(size_sp+2);
		delete.setTextSize(size_sp+2);
		
		
		
		name_tv.setTextSize(size_sp+2);
	}
	
    /**
     * Shows the name panel in place of both grids and the music controls. It refills the field
     * with the stored name, so any unsaved edit is dropped.
     */
    private void createName() 
    {	
    	music_ll.setVisibility(View.GONE);
    	config_ll.setVisibility(View.VISIBLE);
    	gridview_center_list.setVisibility(View.GONE);
		app_center_list.setVisibility(View.GONE);
		String name=SceneInfo.sceneinfo_list.get(selectscene).getScene_name();
		name_et.setText(name);
    }

	@Override
	public void chageBackPic() {
		
	}

	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
	}

	@Override
	public void createAction() {
		cancle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		// Decoding must come before the grids are built, because both merge the decoded entries
		// and the music tab reads MusicID and last_m_p.
		String data=SceneInfo.sceneinfo_list.get(selectscene).getScene_data();
		decodeAllAction(data);  //情景模式中所有的设备
		// No music entry means the default radio (2) and a MusicID of 0; otherwise the decoded
		// track id is kept.
		if(musicactioninfo.id==-1)
			{
			MusicState=2;
			MusicID=0;
			}
		else
			MusicID=musicactioninfo.id;
		
		// last_m_p ends on the last track whose id matches, and stays 0 when none does.
		for(int i=0;i<MusicInfo.musicinfo_list.size();i++)
		{
			if(MusicInfo.musicinfo_list.get(i).getMusic_id().equals(String.valueOf(MusicID)))
				{
					last_m_p=i;
				}
		}
		String name=SceneInfo.sceneinfo_list.get(selectscene).getScene_name();	
		name_et.setText(name);
		// With selectview still 0, this builds the switch tab and registers the grid, bulk and
		// save listeners. creatApplianceItemCon must also run here, because the save and bulk
		// handlers read appadapter.
		creatSceneItemCon();
		creatApplianceItemCon();
		
		// Each tab label sets selectview and redraws. The decoded lists persist across tabs, so
		// taps made on one tab survive a switch to another.
		scene_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(0);
				creatSceneItemCon();
			}
		});
		scene_socket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(1);
				creatSceneItemCon();
			}
		});
		
		scene_curtain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(2);
				creatSceneItemCon();
			}
		});
		
		scene_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(3);
				creatSceneItemCon();
			}
		});
		scene_security.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(4);
				creatSceneItemCon();
			}
		});
		
		scene_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(5);
				creatSceneItemCon();
			}
		});
		kong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectView(app_select);
				creatSceneItemCon();
			}
		});
		
		seconicon_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createName();
			}
		});
		
		// Delete hands the removal packet to the shared background thread instead of starting a
		// SendThread, then leaves without saving.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sceneid=SceneInfo.sceneinfo_list.get(selectscene).getScene_id();
				byte[] bag=pr.getSceneDelete(sceneid);
				bgthread.setBag(bag);
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}
	
	/**
	 * Back finishes the activity and consumes the key. The buttons call this with a null event,
	 * which the back branch never reads, and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isback=false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			isback=true;
			break;
		}
		if(isback)
			return true;
		return super.onKeyDown(keyCode, event);
	}

}
