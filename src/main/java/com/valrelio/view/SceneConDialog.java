/*
 * Builds the dialog for editing the device actions of a scene or a timed scene, and turns the
 * user's choices back into action strings. decodeAllAction splits the stored colon-separated
 * action text into numbers and converts each one to bytes through Protocol.intToBytes. It then
 * sorts each action by its type byte into per-device lists of id/state pairs, and keeps the raw
 * strings beside them. creatSceneItemCon reads the selected scene or timer, decodes it, and fills
 * a three-state list for the device type chosen by selectview; for the music view it hands off to
 * creatSceneMusicItemCon. The save handler built in creatB maps each row's state back to the
 * device's on or off string. setType, setSelectScene and setSelectView fill the fields that
 * creatSceneItemCon reads, so they must be called before it.
 */
package com.valrelio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrelio.R;
import com.valrelio.info.CurtainInfo;
import com.valrelio.info.IconInfo;
import com.valrelio.info.MusicInfo;
import com.valrelio.info.MusicOtherInfo;
import com.valrelio.info.OtherInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.SecurityInfo;
import com.valrelio.info.SocketInfo;
import com.valrelio.info.SwitchInfo;
import com.valrelio.info.TabViewInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//情景模式编辑对话框类
public class SceneConDialog {
	/**
	 * Used to inflate layouts, build the dialogs and TextViews, and load the play-mode animations.
	 */
	private Context context;
	
	private LayoutInflater inf;
	/**
	 * Rebuilt on each call to creatSceneItemCon; the save handler reads its rows by index, so row
	 * i must stay aligned with entry i of the current device list.
	 */
	private SimpleAdapter adapter;// 情景模式设备子项列表适配器
	private SimpleAdapter musicadapter;
	
	private ListView scenecon_listview;// 场景模式子项列表控件
	/**
	 * Each row map holds "_icon" (drawable), "_text" (device name) and "_state" (the state icon
	 * value that the click handlers compare and cycle).
	 */
	private List<Map<String, Object>> scene_items;// 情景模式设备子项列表信息

	/**
	 * Index into SceneInfo.sceneinfo_list when type is 0, otherwise into TimerInfo.timerinfo_list.
	 */
	private int selectscene;// 选择的情景模式
	/**
	 * 0 reads scene data; any other value reads the timer action, and creatB uses the timer title
	 * only when it is exactly 1.
	 */
	private int type = 0;// 是否为定时情景模式
	/**
	 * 0 switch, 1 socket, 2 curtain, 3 other appliance, 4 security, 5 music; it picks both the
	 * list that is built and the branch the save handler runs.
	 */
	private int selectview;// 选择设备类型

	/**
	 * Refilled by decodeAllAction and read only while the rows are built, to preselect each
	 * device's state.
	 */
	private List<actionInfo> switchactioninfo_list = new ArrayList<actionInfo>();// 前一次开关控制命令列表
	private List<actionInfo> socketactioninfo_list = new ArrayList<actionInfo>();// 前一次插座控制命令列表
	private List<actionInfo> curtainactioninfo_list = new ArrayList<actionInfo>();// 前一次窗帘控制命令列表
	private List<actionInfo> securityactioninfo_list = new ArrayList<actionInfo>();// 前一次安防控制命令列表
	private List<actionInfo> otheractioninfo_list = new ArrayList<actionInfo>();// 前一次其他家电控制命令列表
	/**
	 * An id of -1, set by decodeAllAction, means the action text held no music play or stop
	 * command.
	 */
	private  actionInfo musicactioninfo = new actionInfo();// 前一次音乐控制命令
	/**
	 * Its id keeps the raw play-mode byte, later used as an index into TabViewInfo.pm and as the
	 * starting value of pm_p.
	 */
	private  actionInfo musicPMactioninfo = new actionInfo();// 前一次音乐播放模式命令
	private IconInfo iconinfo;

	/**
	 * Raw decimal action strings of one device type, first as decoded and then rebuilt by the save
	 * handler from the row states; the other action lists below follow the same pattern.
	 */
	private List<String> switchactions = new ArrayList<String>();
	private List<String> socketactions = new ArrayList<String>();
	private List<String> curtainactions = new ArrayList<String>();
	private List<String> securityactions = new ArrayList<String>();
	private List<String> otheractions = new ArrayList<String>();
	private List<String> musicactions = new ArrayList<String>();
	private List<MusicInfo> musicinfo_list;// 音乐信息列表
	private List<Map<String, Object>> musicitems;
	private int MusicID;
	/**
	 * 0 open/play, 1 close, 2 keep; setRadioAction writes it and the save handler reads it to
	 * choose the music commands.
	 */
	private int MusicState;
	/**
	 * Index of the music row that carries the selected radio icon, and of the track whose command
	 * is saved.
	 */
	private int last_m_p;
	private Protocol pr;
	private String xmlname;
	private BackgroundThread bgthread;
	private TextSwitcher pm_ts;
	private ImageView select_o,select_c,select_d;
	/**
	 * Play-mode index kept within 0 to 3 by setPmTs; the save handler picks getMusic_pm_0 to
	 * getMusic_pm_3 from it.
	 */
	private int pm_p;
	private String default_pmid;
	private TextView music_state_tv;
	
	/**
	 * Gets the shared Protocol and BackgroundThread through their init methods; every view is
	 * built later, when a dialog is created.
	 */
	public SceneConDialog(Context c) {
		this.context = c;
		pr = Protocol.init();
		bgthread = BackgroundThread.init();

	}

	public void setType(int type) {
		this.type = type;
	}

	// 解析情景模式或定时情景动作的具体动作
	public void decodeAllAction(String action) {
		musicactioninfo = new actionInfo();// 前一次音乐控制命令
		musicPMactioninfo = new actionInfo();// 前一次音乐播放模式命令
		switchactioninfo_list.clear();
		socketactioninfo_list.clear();
		curtainactioninfo_list.clear();
		securityactioninfo_list.clear();
		otheractioninfo_list.clear();
		switchactions.clear();
		socketactions.clear();
		curtainactions.clear();
		securityactions.clear();
		otheractions.clear();
		musicactions.clear();
		// Marks "no play/stop command" so that creatSceneMusicItemCon starts the music radio on
		// keep (2) unless a music on/off action overwrites this.
		musicactioninfo.id=-1;
		// Null or empty input leaves every list empty, so every device row later starts in the
		// keep state.
		if (action != null && !action.equals("")) {
			String action_all[] = action.split(":");
			if (action_all.length > 0) {
				for (int i = 0; i < action_all.length; i++) {
					// Empty pieces, as from a doubled or trailing colon, are skipped; a piece that
					// is not an integer makes Integer.valueOf throw NumberFormatException.
					if(action_all[i]!=null&&!action_all[i].equals("")){
						// Byte 1 selects the device type, byte 2 is the device id, and byte 3 the
						// command; byte 0 is not read.
						byte reqcontent[] = pr.intToBytes(Integer.valueOf(action_all[i]));
						// Example: bytes {x, 0x02, 5, 0x03} add a switch entry with id 5 and state
						// 0 and keep the raw string in switchactions. A command byte other than
						// 0x02 or 0x03 leaves state at its default 0, and a type byte not matched
						// by any branch drops the action.
						if (reqcontent[1] == 0x02) {
							actionInfo ac = new actionInfo();
							// The id byte is read unsigned, 0 to 255. It is later matched as decimal
							// text against the device id string.
							ac.id = reqcontent[2] & 0xff;
							if (reqcontent[3] == 0x02) {
								ac.state = 1;
							} else if (reqcontent[3] == 0x03) {
								ac.state = 0;
							}
							switchactioninfo_list.add(ac);// 加入前一次开关控制命令列表
							switchactions.add(action_all[i]);
						} else if (reqcontent[1] == 0x09) {
							actionInfo ac = new actionInfo();
							ac.id = reqcontent[2] & 0xff;
							if (reqcontent[3] == 0x02) {
								ac.state = 1;
							} else if (reqcontent[3] == 0x03) {
								ac.state = 0;
							}
							socketactioninfo_list.add(ac);// 加入前一次插座控制命令列表
							socketactions.add(action_all[i]);
						} else if (reqcontent[1] == 0x03) {
							actionInfo ac = new actionInfo();
							ac.id = reqcontent[2] & 0xff;
							if (reqcontent[3] == 0x02) {
								ac.state = 1;
							} else if (reqcontent[3] == 0x03) {
								ac.state = 0;
							}
							curtainactioninfo_list.add(ac);// 加入前一次窗帘控制命令列表
							curtainactions.add(action_all[i]);
						} else if (reqcontent[1] == 0x0f) {
							actionInfo ac = new actionInfo();
							ac.id = reqcontent[2] & 0xff;
							if (reqcontent[3] == 0x02) {
								ac.state = 1;
							} else if (reqcontent[3] == 0x03) {
								ac.state = 0;
							}
							otheractioninfo_list.add(ac);// 加入前一次家电控制命令列表
							otheractions.add(action_all[i]);
						} else if (reqcontent[1] == 0x04) {
							actionInfo ac = new actionInfo();
							ac.id = reqcontent[2] & 0xff;
							if (reqcontent[3] == 0x02) {
								ac.state = 1;
							} else if (reqcontent[3] == 0x03) {
								ac.state = 0;
							}
							securityactioninfo_list.add(ac);// 加入前一次安防控制命令列表
							securityactions.add(action_all[i]);
						} else if (reqcontent[1] == 0x0a) {
							musicactions.add(action_all[i]);
							if (reqcontent[3] == 0x02||reqcontent[3] == 0x03) {
								musicactioninfo.id=reqcontent[2]&0xff;
								musicactioninfo.state=reqcontent[3] == 0x02?1:0;
							}else if(reqcontent[3] == 0x05){
								musicPMactioninfo.id=reqcontent[2];
								
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rows appear in the order of the device list; the dialog returned is not shown here, and for
	 * selectview 5 the music dialog is returned instead.
	 */
	public Dialog creatSceneItemCon() {
		String data;
		if (type == 0)
			data = SceneInfo.sceneinfo_list.get(selectscene).getScene_data();// 选择的情景模式动作信息
		else
			data = TimerInfo.timerinfo_list.get(selectscene).getTimer_action();
		// Decoding must run before the rows are built, because each row's starting state comes
		// from the decoded lists.
		decodeAllAction(data);
		iconinfo = IconInfo.init();
		inf = LayoutInflater.from(context);
		scene_items = new ArrayList<Map<String, Object>>();
		scene_items.clear();
		// The music view has its own layout and controls, so it leaves before the generic list is
		// inflated.
		if (selectview == 5) {
			return creatSceneMusicItemCon();
		} else {
			View sceneconview = inf.inflate(R.layout.scenecondialog, null);
			scenecon_listview = (ListView) sceneconview.findViewById(R.id.security_list);
			int i;
			if (selectview == 0) {
				for (i = 0; i < SwitchInfo.switchinfo_list.size(); i++) {
					SwitchInfo info = SwitchInfo.switchinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_light);
					item.put("_text", info.getSwitch_name());
					String buttonid = info.getSwitch_id();
					// isstop stays true until a decoded action's id matches this device. The first
					// match ends the scan, and a device with no action keeps the "2" (keep) icon.
					boolean isstop = true;
					for (int k = 0; k < switchactioninfo_list.size() && isstop; k++) {
						int controlid = switchactioninfo_list.get(k).id;
						// The device id string is compared with the decimal text of the decoded
						// id. Example: device id "7" and a decoded switch action with id 7 and
						// state 1 give this row the icon for state 1.
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(switchactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}
					scene_items.add(item);

				}

			}
			if (selectview == 1) {
				for (i = 0; i < SocketInfo.socketinfo_list.size(); i++) {
					SocketInfo info = SocketInfo.socketinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_socket);
					item.put("_text", info.getSocket_name());
					String buttonid = info.getSocket_id();
					boolean isstop = true;
					for (int k = 0; k < socketactioninfo_list.size() && isstop; k++) {
						int controlid = socketactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(socketactioninfo_list.get(k).state));

							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}
					scene_items.add(item);

				}

			}
			if (selectview == 2) {
				for (i = 0; i < CurtainInfo.curtaininfo_list.size(); i++) {
					CurtainInfo info = CurtainInfo.curtaininfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", R.drawable.room_curtain);
					item.put("_text", info.getCurtain_name());
					String buttonid = info.getCurtain_id();
					boolean isstop = true;
					for (int k = 0; k < curtainactioninfo_list.size() && isstop; k++) {
						int controlid = curtainactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(curtainactioninfo_list.get(k).state));

							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}
					scene_items.add(item);

				}

			}
			if (selectview == 3) {
				for (i = 0; i < OtherInfo.otherinfo_list.size(); i++) {
					OtherInfo info = OtherInfo.otherinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					// Appliance and security rows take their icon from the device type, unlike the
					// fixed drawables used for switches, sockets and curtains.
					item.put("_icon", iconinfo.getOthersICon(info.getOther_type()));
					item.put("_text", info.getOther_name());
					String buttonid = info.getOther_id();
					boolean isstop = true;
					for (int k = 0; k < otheractioninfo_list.size() && isstop; k++) {
						int controlid = otheractioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(otheractioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}
					scene_items.add(item);

				}

			}
			if (selectview == 4) {
				for (i = 0; i < SecurityInfo.securityinfo_list.size(); i++) {
					SecurityInfo info = SecurityInfo.securityinfo_list.get(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("_icon", iconinfo.getSecurityICon(info.getSecurity_type()));
					item.put("_text", info.getSecurity_name());
					String buttonid = info.getSecurity_id();
					boolean isstop = true;
					for (int k = 0; k < securityactioninfo_list.size() && isstop; k++) {
						int controlid = securityactioninfo_list.get(k).id;
						if (buttonid.equals(String.valueOf(controlid))) {
							item.put("_state", iconinfo.getSceneItemStateIcon(securityactioninfo_list.get(k).state));
							isstop = false;
						}
					}
					if (isstop) {
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}

					scene_items.add(item);

				}

			}
			// The keys map in order to the icon image, the name text and the state icon of the
			// securitylistitem layout.
			adapter = new SimpleAdapter(context, scene_items, R.layout.securitylistitem, new String[] { "_icon", "_text", "_state" }, new int[] {
					R.id.seiconimg, R.id.securitytext, R.id.sestateicon });
			scenecon_listview.setAdapter(adapter);// 绑定配置情景模式子项列表适配器
			scenecon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 条目点击触发事件
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The adapter returns the same map held in scene_items, so changing it
							// and calling notifyDataSetChanged redraws the row.
							Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
							// The cast assumes the "_state" value is a String, as the equals
							// checks below compare it with the icons returned for "0", "1" and
							// "2".
							String item_state = (String) item.get("_state");// 获取子项的状态描述文本
							// 切换子项的开关状态
							if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
								item.put("_state", iconinfo.getSceneItemStateIcon("1"));
							else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
								item.put("_state", iconinfo.getSceneItemStateIcon("2"));
							else if (item_state.equals(iconinfo.getSceneItemStateIcon("2")))
								item.put("_state", iconinfo.getSceneItemStateIcon("0"));
							adapter.notifyDataSetChanged();// 通知列表适配器数据改变
						}
					});
			AlertDialog.Builder builder = creatB(sceneconview);
			// 全开按钮
			ImageButton allopen = (ImageButton) sceneconview.findViewById(R.id.allopen);
			// Sets every row to state "1"; the closed button below uses "0" and the keep button
			// "2", and none of them touch the saved strings until Save is pressed.
			allopen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("1"));
					}
					adapter.notifyDataSetChanged();// 通知列表适配器数据改变
				}
			});
			// 全关按钮
			ImageButton allclosed = (ImageButton) sceneconview.findViewById(R.id.allclosed);
			allclosed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("0"));
					}
					adapter.notifyDataSetChanged();// 通知列表适配器数据改变
				}
			});
			// 保持原来状态按钮
			ImageButton alldefault = (ImageButton) sceneconview.findViewById(R.id.alldefault);
			alldefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
						item.put("_state", iconinfo.getSceneItemStateIcon("2"));
					}
					adapter.notifyDataSetChanged();// 通知列表适配器数据改变
				}
			});
			// The dialog is only created here; the caller decides when to show it.
			return builder.create();
		}
	}

	/**
	 * Shared by the device and music dialogs; the save handler branches on selectview, so it reads
	 * whichever view this instance built last.
	 */
	private AlertDialog.Builder creatB(View sceneconview) {
		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 根据类型设置标题
		if (type == 1)
			builder.setTitle(R.string.timer_config);
		else
			builder.setTitle(R.string.scene_config);
		builder.setView(sceneconview);
		// 确定按钮
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Only the list for the current selectview is cleared and rebuilt; the action
				// lists of the other device types stay as decodeAllAction left them.
				String acti = null;
				int i;
				if (selectview == 0) {
					switchactions.clear();
					for (i = 0; i < SwitchInfo.switchinfo_list.size(); i++) {
						acti = null;
						// Row i is read by position and paired with entry i of the device list,
						// which holds only while that list is unchanged since the rows were built.
						String item_state = (String) ((Map<String, Object>) adapter.getItem(i)).get("_state");// 获取子项的状态描述文本
						// State "0" gives the device's off string, "1" its on string, and "2" adds
						// nothing, which leaves the device out of the scene.
						if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
							acti = SwitchInfo.switchinfo_list.get(i).getSwitch_off();// 关状态
						else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
							acti = SwitchInfo.switchinfo_list.get(i).getSwitch_on();// 开状态
						if (acti != null)
							switchactions.add(acti);
					}

				}
				if (selectview == 1) {
					socketactions.clear();
					for (i = 0; i < SocketInfo.socketinfo_list.size(); i++) {
						acti = null;
						String item_state = (String) ((Map<String, Object>) adapter.getItem(i)).get("_state");// 获取子项的状态描述文本
						if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
							acti = SocketInfo.socketinfo_list.get(i).getSocket_off();// 关状态
						else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
							acti = SocketInfo.socketinfo_list.get(i).getSocket_on();// 开状态

						if (acti != null)
							socketactions.add(acti);
					}

				}
				if (selectview == 2) {
					curtainactions.clear();
					for (i = 0; i < CurtainInfo.curtaininfo_list.size(); i++) {
						acti = null;
						String item_state = (String) ((Map<String, Object>) adapter.getItem(i)).get("_state");// 获取子项的状态描述文本
						if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
							acti = CurtainInfo.curtaininfo_list.get(i).getCurtain_off();// 关状态
						else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
							acti = CurtainInfo.curtaininfo_list.get(i).getCurtain_on();// 开状态

						if (acti != null)
							curtainactions.add(acti);
					}

				}
				if (selectview == 3) {
					otheractions.clear();
					for (i = 0; i < OtherInfo.otherinfo_list.size(); i++) {
						acti = null;
						String item_state = (String) ((Map<String, Object>) adapter.getItem(i)).get("_state");// 获取子项的状态描述文本
						if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
							acti = OtherInfo.otherinfo_list.get(i).getOther_off();// 关状态
						else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
							acti = OtherInfo.otherinfo_list.get(i).getOther_on();// 开状态
						if (acti != null)
							otheractions.add(acti);

					}

				}
				if (selectview == 4) {
					securityactions.clear();
					for (i = 0; i < SecurityInfo.securityinfo_list.size(); i++) {
						acti = null;
						String item_state = (String) ((Map<String, Object>) adapter.getItem(i)).get("_state");// 获取子项的状态描述文本
						if (item_state.equals(iconinfo.getSceneItemStateIcon("0")))
							acti = SecurityInfo.securityinfo_list.get(i).getSecurity_off();// 关状态
						else if (item_state.equals(iconinfo.getSceneItemStateIcon("1")))
							acti = SecurityInfo.securityinfo_list.get(i).getSecurity_on();// 开状态

						if (acti != null)
							securityactions.add(acti);
					}

				}
				// Music state 0 saves the play-mode command and then the selected track's on
				// command, and 1 saves the mode and then the track's off command. Keep (2) leaves
				// the list empty.
				if (selectview == 5) {
					musicactions.clear();
					if (MusicState == 0) {
						if (pm_p == 0)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_0());
						else if (pm_p == 1)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_1());
						else if (pm_p == 2)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_2());
						else if (pm_p == 3)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_3());
						// The track command is skipped when no music is configured; otherwise
						// last_m_p picks the track.
						if (MusicInfo.musicinfo_list.size() > 0)
							musicactions.add(MusicInfo.musicinfo_list.get(last_m_p).getMusic_on());
					} else if (MusicState == 1) {
						if (pm_p == 0)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_0());
						else if (pm_p == 1)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_1());
						else if (pm_p == 2)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_2());
						else if (pm_p == 3)
							musicactions.add(MusicOtherInfo.musicotherinfo.getMusic_pm_3());
						if (MusicInfo.musicinfo_list.size() > 0)
							musicactions.add(MusicInfo.musicinfo_list.get(last_m_p).getMusic_off());
					}
				}
				if (type == 1) {
				}
			}
		});
		// The listener does nothing itself; AlertDialog dismisses the dialog when a button is
		// clicked.
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder;
	}

	/**
	 * Builds the music form: open/close/keep radios, a track list with single selection, and a
	 * play-mode switcher; the save handler in creatB turns MusicState, last_m_p and pm_p into
	 * commands.
	 */
	private Dialog creatSceneMusicItemCon() {
		AlertDialog dialog = null;
		int allstate = 0;
		int controlid = 0;
		int pm=0;
		if (selectview == 5) {
			if(default_pmid==null)default_pmid ="0";
			View sceneconview = inf.inflate(R.layout.scenecondialog_music, null);
			scenecon_listview = (ListView) sceneconview.findViewById(R.id.security_list);
			select_o =  (ImageView) sceneconview.findViewById(R.id.select_o);
			select_c =  (ImageView) sceneconview.findViewById(R.id.select_c);
			select_d =  (ImageView) sceneconview.findViewById(R.id.select_d);
			music_state_tv = (TextView) sceneconview.findViewById(R.id.music_state_tv);
			ImageView weopen =  (ImageView) sceneconview.findViewById(R.id.weopen);
			ImageView weclosed =  (ImageView) sceneconview.findViewById(R.id.weclosed);
			ImageView wedefault =  (ImageView) sceneconview.findViewById(R.id.wedefault);
			pm_ts =  (TextSwitcher) sceneconview.findViewById(R.id.pm_ts);
			final ImageView pm_before =  (ImageView) sceneconview.findViewById(R.id.pm_before);
			final ImageView pm_forward =  (ImageView) sceneconview.findViewById(R.id.pm_forward);
			LinearLayout pm_ll =  (LinearLayout) sceneconview.findViewById(R.id.music_pm_ll);
			// A decoded state of 1 (on) maps to radio 0 (open) and state 0 to radio 1 (close).
			// Example: a decoded music action with state 1 and id 3 starts on open with id 3 as
			// the track to preselect.
			if(musicactioninfo.id==-1){
				allstate = 2;
			}else{
				allstate = musicactioninfo.state==1?0:1;
				controlid = musicactioninfo.id;
			}
			// The decoded play-mode byte is both the first text shown and the starting value of
			// pm_p.
			pm=musicPMactioninfo.id;
			pm_p=pm;
			// Each radio image and its label share one action, so either tap selects the same
			// state.
			select_o.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			weopen.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(0);
				}
			});
			select_c.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			weclosed.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(1);
				}
			});
			select_d.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(2);
				}
			});
			wedefault.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setRadioAction(2);
				}
			});
			
			// A TextSwitcher needs a factory before setText; each text view it makes shows 32sp
			// green text.
			pm_ts.setFactory(new ViewSwitcher.ViewFactory(){
				public View makeView() {
					TextView tv =new TextView(context);
					tv.setTextSize(32);
					tv.setTextColor(0xFF00FF00);
					return tv;
				}
				
			});
			
			musicinfo_list = MusicInfo.musicinfo_list;// 获取配置音乐列表
			if (musicinfo_list != null && musicinfo_list.size() > 0) {
				musicitems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < musicinfo_list.size(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					// The row whose id matches the decoded track id gets the selected icon and
					// becomes last_m_p; with no match, last_m_p keeps its previous value.
					if(musicinfo_list.get(i).getMusic_id().equals(String.valueOf(controlid))){
						item.put("_radio", R.drawable.radio_select);
						last_m_p=i;
					}else{
						item.put("_radio", R.drawable.radio_unselect);	
					}
					item.put("_musicname", (i + 1) + "."+musicinfo_list.get(i).getMusic_name());
					musicitems.add(item);
				}
				musicadapter = new SimpleAdapter(context, musicitems, R.layout.scenesmusicitem,
						new String[] { "_radio", "_musicname" }, new int[] { R.id.scene_music_rb, R.id.scene_music_tv });

				 scenecon_listview.setAdapter(musicadapter);
				// Scrolls so that the selected row appears fourth from the top; example: last_m_p
				// 5 sets the list to start at row 2.
				if(last_m_p>=3){
					scenecon_listview.setSelected(true);
					scenecon_listview.setSelection(last_m_p - 3);}
				scenecon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 条目点击触发事件
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// A tap on the row that is already selected changes nothing.
								// Otherwise the old row is unmarked, the new one marked, and the
								// state text updated with the new track.
								if (position != last_m_p || !musicitems.get(position).get("_radio").equals(R.drawable.radio_select)) {
									Map<String, Object> item = new HashMap<String, Object>();
									item = (Map<String, Object>) musicadapter.getItem(last_m_p);
									item.put("_radio", R.drawable.radio_unselect);
									item = new HashMap<String, Object>();
									Map<String, Object> item_se = (Map<String, Object>) musicadapter.getItem(position);
									item_se.put("_radio", R.drawable.radio_select);
									last_m_p=position;
									
									setMusciText(MusicState, last_m_p);
									musicadapter.notifyDataSetChanged();
								}
							}
						});
			MusicOtherInfo pminfo=MusicOtherInfo.musicotherinfo;
			// Without a MusicOtherInfo entry the play-mode strip is hidden.
			if(pminfo==null){
				pm_ll.setVisibility(View.GONE);
			}else{
				pm_ll.setVisibility(View.VISIBLE);
				// The tap on the text and the forward arrow both move forward; the back arrow
				// moves backward.
				pm_ts.setText(TabViewInfo.pm[pm]);
				pm_ts.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						setPmTs(1);
					}
				});
				pm_before.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						setPmTs(0);
					}
					
				});
				
				pm_forward.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						setPmTs(1);
					}
				});
	
			}
			
			// Applying the start state last sets the radio icons, the state text and the list
			// visibility together.
			setRadioAction(allstate);
		} else {
			NormalToast.init().setNormalT(R.string.music_innull, 0);
			pm_ll.setVisibility(View.GONE);
		}
		AlertDialog.Builder builder = creatB(sceneconview);
		dialog = builder.create();
	} 
	return dialog;
	}
	
	
	// 切换播放模式显示，t为0向前，否则向后，播放模式在0~3之间循环
	private void setPmTs(int t){
		// The animation is set before setText so the change of text slides in the matching
		// direction; example: pm_p 3 moving forward becomes 4 and wraps to 0, and 0 moving
		// backward wraps to 3.
		if(t==0){
			pm_ts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
			pm_ts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_out));
			pm_p--;
		}else{
			pm_ts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
			pm_ts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_out));
			pm_p++;
		}
		if(pm_p>3)pm_p=0;
		if(pm_p<0)pm_p=3;
		pm_ts.setText(TabViewInfo.pm[pm_p]);
	}

	/**
	 * Only the open state (0) shows and enables the track list, since a track is chosen only for
	 * playing; each state also refreshes the text.
	 */
	private void setRadioAction(int n){
		MusicState=n;
		if (n == 0) {
			select_o.setBackgroundResource(R.drawable.radio_select);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
			setMusciText(n, last_m_p);
			scenecon_listview.setVisibility(View.VISIBLE);
			scenecon_listview.setEnabled(true);
		} else if (n == 1) {
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_select);
			select_d.setBackgroundResource(R.drawable.radio_unselect);
			setMusciText(n, last_m_p);
			scenecon_listview.setVisibility(View.GONE);
			scenecon_listview.setEnabled(false);
		} else if(n == 2){
			select_o.setBackgroundResource(R.drawable.radio_unselect);
			select_c.setBackgroundResource(R.drawable.radio_unselect);
			select_d.setBackgroundResource(R.drawable.radio_select);
			setMusciText(n, last_m_p);
			scenecon_listview.setVisibility(View.GONE);
			scenecon_listview.setEnabled(false);
		}
	}
	
	/**
	 * Example: state 0 at position 2 with a track named "X" shows the open label followed by
	 * "3.X"; a position past the end of the list, as with an empty list, shows the open label
	 * alone.
	 */
	private void setMusciText(int n,int position){
		String close=Resource.getStringById(R.string.music_close);
		String keep=Resource.getStringById(R.string.music_state);
		String open=Resource.getStringById(R.string.music_open);
		if(n==0){
			if(position<=musicinfo_list.size()-1)
				music_state_tv.setText(open+(position+1)+"."+musicinfo_list.get(position).getMusic_name());
			else
				music_state_tv.setText(open);
		}else if(n==1){
			music_state_tv.setText(close);
		}else if(n==2){
			music_state_tv.setText(keep);
		}
	}
	

	/**
	 * Index used by creatSceneItemCon to pick the scene or timer entry, according to type.
	 */
	public void setSelectScene(int arg) {
		selectscene = arg;
	}

	/**
	 * Takes one of the device view codes 0 to 5 listed at the field.
	 */
	public void setSelectView(int arg) {
		selectview = arg;
	}

	private class MusicItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicinfo_list.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private int temp = -1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inf.inflate(R.layout.scenesmusicitem, null);
			RadioButton radioButton = (RadioButton) view.findViewById(R.id.scene_music_rb);
			TextView tv = (TextView) view.findViewById(R.id.scene_music_tv);
			tv.setText((position + 1) + "." + musicinfo_list.get(position).getMusic_name());
			radioButton.setId(position);
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (temp != -1) {
							RadioButton tempButton = (RadioButton) ((Activity) context).findViewById(temp);
							if (tempButton != null) {
								tempButton.setChecked(false);
							}
						}
						temp = buttonView.getId();
					}
				}

			});
			if (position == temp)
				radioButton.setChecked(true);
			return view;
		}

		private class ViewHolder {
			RadioButton radioButton;
			TextView tv;
		}

	}
	/**
	 * One decoded action: id is the device id byte read unsigned, except for play mode, and state
	 * is 1 for on or 0 otherwise.
	 */
	class actionInfo{
		public int id;
		public int state;//开关状态，关-0，开-1
	}
	
}
