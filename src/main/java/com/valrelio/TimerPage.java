/*
 * Lists the timers held in TimerInfo.timerinfo_list in a grid with one extra add tile at the end,
 * and turns user edits into protocol byte packets that it hands to the BackgroundThread. Timer
 * feedback and other messages arrive as broadcasts to SendBroadCastReceiver. Feedback goes through
 * process, which updates the shared timer list and posts to the handler. Any other broadcast is
 * forwarded to the handler with its handleid as the message code, and the handler can then refresh
 * the grid, show toasts, open the add dialog or start TimerConfigPager. setDialog builds the name,
 * time and weekday form that getAddConfigBag later reads, and the week byte it encodes is read
 * back by decodeTimerTime.
 */
package com.valrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.action.QuickAction;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.ScenePopItemInfo;
import com.valrelio.info.TabViewInfo;
import com.valrelio.info.TimerInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.view.SceneConDialog;
import com.valrelio.view.TimerAdapter;
import com.valrelio.xml.SharedPreferencesXml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate calls the IActivity setup hooks findAllViews, setStrings, setImages and createAction,
 * while chageBackPic is left empty.
 */
public class TimerPage extends Activity implements IActivity{
	
	private Context mContext;
	private LinearLayout room_ll_bg,room_top_ll_bg;
	private TextView room_top_tv;
	private GridView gridview_video_list;

	private ImageView hv_top_back_iv;
	private List<Map<String,Object>> items;
	/**
	 * Holds the same list object as TimerInfo.timerinfo_list and is re-read on every setAdapter,
	 * so the state changes made in process land in that shared list. Grid position i maps to index
	 * i, and the position equal to the list size is the add tile.
	 */
	private List<TimerInfo> timerinfo_list;
	private SceneConDialog scenecondialog;   //处理场景的dialog
	private TimerAdapter adapter;
	private QuickAction qa;
	private SendBroadCastReceiver brandcastreceive;
	private AlertDialog.Builder builder,builder1,builder_link;
	private BackgroundThread bthread;		// 后台服务（负责数据的收发）
	private Protocol pr;		// 负责打包
	private SharedPreferencesXml spxml;
	/**
	 * These are handler message codes. Switch labels must be distinct constants, so none of them
	 * may equal Comments.ADAPTER_CHANGE, Comments.ToastShow, 67 or 68, or the switch will not
	 * compile.
	 */
	private final int ADAPTER_CHANGE=1;
	private final int TOAST_FAIL=2;
	private final int TOAST_ERROR=3;
	private final int show=4;
	/**
	 * These fields are reassigned each time setLinkDialog builds a view, so they always point at
	 * the most recently built link dialog.
	 */
	RadioButton scene_link,auto_config;
	SimpleAdapter linkadapter;
	/**
	 * The handler is created while the activity is constructed, so it is bound to the main
	 * thread's looper, and every view update it makes runs there.
	 */
	Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADAPTER_CHANGE:
				setAdapter();
				break;
			case TOAST_FAIL:
				NormalToast.init().setNormalT(timerinfo_list.get(getthenum).getTimer_name()+Resource.getStringById(R.string.send_fail),1);
				break;
			case TOAST_ERROR:
				NormalToast.init().setNormalT(timerinfo_list.get(getthenum).getTimer_name()+Resource.getStringById(R.string.send_error),1);
				break;
			case show:
				NormalToast.init().setNormalT(String.valueOf(msg.obj),1);
				break;
			case Comments.ToastShow:
				NormalToast.init().setNormalT(String.valueOf(msg.obj),1);
				break;
			// The string "nothing" means refresh silently. Any other non-null text is shown as a
			// short toast before the grid is rebuilt.
			case Comments.ADAPTER_CHANGE:
				String mess=(String) msg.obj;
				if (mess!=null&&!mess.equals("nothing")) {
					NormalToast.init().setNormalT(mess, Toast.LENGTH_SHORT);
				}
				setAdapter();
				break;
			// Code 67 opens the add-timer dialog, and code 68 opens TimerConfigPager for the grid
			// position given in msg.obj.
			case 67:
				addAction();
				break;
			case 68:
				// The position arrives as text and is parsed back to an int, so text that is not a
				// number throws NumberFormatException here.
				int po=Integer.valueOf(String.valueOf(msg.obj));
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putInt("position", po);
				intent.putExtras(b);
				intent.setClass(TimerPage.this, TimerConfigPager.class);
				// With SINGLE_TOP, a TimerConfigPager already at the top of the task receives the
				// intent through onNewIntent, so a second instance is not stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private AlertDialog alertdialog=null;
	/**
	 * This index is shared by the listeners in setLinkDialog and by the link dialog's save
	 * handler, and it outlives each dialog because it is a field.
	 */
	int link_last_m_p=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roompage);
		this.mContext = getApplicationContext();
		Comments.defaultContext=mContext;
		pr=Protocol.init();
		bthread=BackgroundThread.init();
		spxml=SharedPreferencesXml.init();
		scenecondialog=new SceneConDialog(this);
		scenecondialog.setType(1);
		// The order matters. Views must be found before setStrings and setImages style them, and
		// before createAction attaches listeners and fills the grid.
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, whether from the key or from hv_top_back_iv with a null event, ends the activity
		// through the overridden finish, which also unregisters the receiver.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Index into timerinfo_list of the timer that process last matched. It is 0 until the first
	 * match.
	 */
	private int getthenum=0;
	/**
	 * These are the values of feedback byte 3. A successful ON sets the timer state to "1", and a
	 * successful OFF sets it to "0".
	 */
	private final int ON=2;
	private final int OFF=3;
	/**
	 * 处理反馈信息
	 * @param feedbackinfo
	 */
	public void process(FeedBackInfo feedbackinfo){
		// Feedback byte 2, read unsigned, is compared with each timer id. The loop does not stop
		// at a match, so the last matching index wins, and with no match the feedback is ignored.
		// The handler's toast cases read getthenum again later.
		int num=-1;
		byte[] fbinfo_content=pr.intToBytes(feedbackinfo.getFeedBackReqContent());
		for (int i = 0; i < timerinfo_list.size(); i++) {
			if (Integer.valueOf(timerinfo_list.get(i).getTimer_id())==(fbinfo_content[2]&0xff)) {
				num=i;
			}
		}
		if (num==-1) {
			return;
		}
		getthenum=num;
		// Feedback state 0 shows the fail toast, 1 stores the new state and rebuilds the grid, and
		// 2 shows the error toast. Other states and other byte-3 values change nothing. For
		// example, byte 2 = 5, byte 3 = 2 and state 1, with a timer whose id is "5", sets that
		// timer to "1".
		if (fbinfo_content[3]==ON) {
			if (feedbackinfo.getFeedBackState()==0) {
				handler.sendEmptyMessage(TOAST_FAIL);
			}
			if (feedbackinfo.getFeedBackState()==1) {
				timerinfo_list.get(getthenum).setTimer_state("1");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if (feedbackinfo.getFeedBackState()==2) {
				handler.sendEmptyMessage(TOAST_ERROR);
			}
		}
		if (fbinfo_content[3]==OFF) {
			if (feedbackinfo.getFeedBackState()==0) {
				handler.sendEmptyMessage(TOAST_FAIL);
			}
			if (feedbackinfo.getFeedBackState()==1) {
				timerinfo_list.get(getthenum).setTimer_state("0");
				handler.sendEmptyMessage(ADAPTER_CHANGE);
			}
			if (feedbackinfo.getFeedBackState()==2) {
				handler.sendEmptyMessage(TOAST_ERROR);
			}
		}
	}
	
	/**
	 * Registered with a null scheduler, so onReceive runs on the main thread. For
	 * Comments.FEEDBACK, "message" holds a serialized FeedBackInfo. For any other handleid it
	 * holds a string, which is passed on as msg.obj.
	 */
	public class SendBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			int handleid=bundle.getInt("handleid");
			if (handleid==Comments.FEEDBACK) {
				FeedBackInfo feedbackinfo=(FeedBackInfo)bundle.getSerializable("message");
				process(feedbackinfo);
			}else {
				String mess=bundle.getString("message");
				Log.v(Comments.TAG, "接收广播");
				// arg1 and arg2 are unused and set to 0. The handleid becomes msg.what, so it must
				// match one of the handler's cases to have any effect.
				Message m=handler.obtainMessage(handleid, 0, 0, mess);
				handler.sendMessage(m);
			}
			
		}
	}

	@Override
	public void findAllViews() {
		room_ll_bg=(LinearLayout)findViewById(R.id.room_ll_bg);
		room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);
		room_top_tv=(TextView)findViewById(R.id.room_top_tv);
		gridview_video_list=(GridView)findViewById(R.id.gridview_video_list);
		hv_top_back_iv=(ImageView)findViewById(R.id.hv_top_back_iv);
		
	}

	@Override
	public void createAction() {
		this.hv_top_back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through onKeyDown so the image and the hardware key share one exit path.
				TimerPage.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);			
			}
		});
		
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this action, sent by holders of Comments.brand_permission, reach
		// the receiver.
		intentFilter.addAction(Comments.brand_timer);
		// Registered here and unregistered in the first finish, which both the back key and the
		// back image reach, or in onDestroy when the activity goes without finish.
		registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		// When no timers are loaded, createTimerXml runs before the first setAdapter, which reads
		// TimerInfo.timerinfo_list directly.
		if (TimerInfo.timerinfo_list==null||TimerInfo.timerinfo_list.size()<=0) {
			GetAllXml.init().createTimerXml();
		}
		setAdapter();
	}
	
	/**
	 * 设置Adapter
	 */
	private void setAdapter() {
		// Each call rebuilds everything, creating a new items list and a new TimerAdapter instead
		// of notifying the old one. With 3 timers the grid gets 4 rows, the fourth being the add
		// tile with the add icon and the text "增加".
		timerinfo_list=TimerInfo.timerinfo_list;
		items=new ArrayList<Map<String,Object>>();
		if (timerinfo_list.size()!=0) {
			for (int i = 0; i < timerinfo_list.size(); i++) {
				Map<String, Object> item=new HashMap<String, Object>();
				item.put("_icon", R.drawable.timer_icon);
				item.put("_text", timerinfo_list.get(i).getTimer_value());
				item.put("_state", timerinfo_list.get(i).getTimer_state());
				item.put("_name", timerinfo_list.get(i).getTimer_name());
				items.add(item);
			}
		}
		Map<String, Object> item_last=new HashMap<String, Object>();
		item_last.put("_icon", R.drawable.add);
		item_last.put("_text", "增加");
		item_last.put("_state",Resource.getStringById(R.string.goon));
		items.add(item_last);
		adapter=new TimerAdapter(mContext, items);
		gridview_video_list.setAdapter(adapter);
	}

	
	/**
	 * 设置item的点击事件
	 * @param po
	 * @return
	 */
	private List<ScenePopItemInfo> setPopItem(final int po) {
		// Creates one item for each entry of TabViewInfo.conname, using the title and the conicon
		// at the same index, so conicon needs at least as many entries. The device dialog opens
		// only when po is -1 or the timer's scene id is "-1", the value setLinkDialog treats as
		// auto. A timer linked to a scene shows the zhidao string instead.
		final  List<ScenePopItemInfo> scenepopitem_list=new ArrayList<ScenePopItemInfo>();
		for (int i = 0; i < TabViewInfo.conname.length; i++) {
			// A final copy of the loop index, so each listener keeps its own row rather than the
			// loop's last value.
			final int seli=i;
			ScenePopItemInfo spitem_n=new ScenePopItemInfo();
			spitem_n.setTitle(getResources().getString(TabViewInfo.conname[i]));
			spitem_n.setIcon(getResources().getDrawable(TabViewInfo.conicon[i]));
			spitem_n.setOnClickListener(new android.view.View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					
						if (po==-1 || timerinfo_list.get(po).getTimer_sceneid().equals("-1")) {
							if (qa!=null) {
								qa.close();
							}
							scenecondialog.setSelectView(seli);
							Dialog dialog=scenecondialog.creatSceneItemCon();
							if (dialog!=null) {
								dialog.show();
							}
						}else {
							Message m=handler.obtainMessage();
							m.what=show;
							m.obj=Resource.getStringById(R.string.zhidao);
							m.sendToTarget();
						}	
				}
			});
			scenepopitem_list.add(spitem_n);
		}
		return scenepopitem_list;
	}
	
	/**
	 * Builds a QuickAction anchored at the grid child for po, with items for basic config, scene
	 * linking and then each setPopItem entry. Every item closes the popup before opening its own
	 * dialog.
	 */
	private void configAction(final int po) {

		
		ScenePopItemInfo basiccon=new ScenePopItemInfo();
		basiccon.setTitle(getResources().getString(R.string.basiccon));
		basiccon.setIcon(getResources().getDrawable(R.drawable.config_d));
		basiccon.setOnClickListener(new android.view.View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if (qa!=null) {
					qa.close();
				}
				builder=new AlertDialog.Builder(TimerPage.this);
				builder.setTitle(R.string.basiccon);
				builder.setIcon(R.drawable.config_d);
				final View condialog=setDialog(po);
				builder.setView(condialog);
				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
								
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Type 2 alters the timer at po. On a blank name the bag is null, so
						// nothing is sent and the dialog has already gone through keepDialog.
						byte[] bag=getAddConfigBag(condialog, dialog, 2, po);
						if(bag!=null){
							bthread.setBag(bag);
							distoryDialog(dialog);
						}
					}
				}).setNegativeButton(R.string.cancle, null);
				// Delete sends a delete packet for the timer's id straight away, without asking
				// again, and does not remove the timer from the local list.
				builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String id=TimerInfo.timerinfo_list.get(po).getTimer_id();
						byte[] bag=pr.getTimerDelete(id);
						bthread.setBag(bag);
						distoryDialog(dialog);
					}
				});
				// The Builder keeps a single negative button, so this call replaces the one set
				// above and cancel goes through distoryDialog.
				builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						distoryDialog(dialog);
					}
				});
				alertdialog=builder.create();
				alertdialog.show();
			}
		});	
		
		/*
		 * 关联场景
		 */
		ScenePopItemInfo bas_con_scene=new ScenePopItemInfo();
		bas_con_scene.setTitle(getResources().getString(R.string.link_scene));
		bas_con_scene.setIcon(getResources().getDrawable(R.drawable.link));
		bas_con_scene.setOnClickListener(new android.view.View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if (qa!=null) {
					qa.close();
				}
				builder_link=new AlertDialog.Builder(TimerPage.this);
				builder_link.setTitle(R.string.link_scene);
				builder_link.setIcon(R.drawable.link);
				final View condialog=setLinkDialog(po);
				builder_link.setView(condialog);
				builder_link.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Looks the radios up again from this dialog's own view, because the
						// fields may have been overwritten by a link dialog built later.
						scene_link=(RadioButton) condialog.findViewById(R.id.scene_link);
						auto_config=(RadioButton) condialog.findViewById(R.id.auto_config);
						TextView view=(TextView)condialog.findViewById(R.id.timer_con_tv_data);
						GridView view1=(GridView) condialog.findViewById(R.id.allscene_list);
						// Choosing auto only sets the local scene id to "-1" and sends no packet.
						// Linking sends the timer id with the chosen scene's action string and
						// leaves the local scene id unchanged. With no row chosen, the
						// scene_link_fail text is broadcast as a ToastShow message.
						if (auto_config.isChecked()) {
							timerinfo_list.get(po).setTimer_sceneid("-1");
						}else {
							if (link_last_m_p!=-1) {
								String ac=SceneInfo.sceneinfo_list.get(link_last_m_p).getScene_action();
								String id=TimerInfo.timerinfo_list.get(po).getTimer_id();
								byte[] bag=pr.getTimerAction_SceneBag(id, ac);
								bthread.setBag(bag);
							}else {
								Util.init().Broad(Comments.receive, Comments.ToastShow, Resource.getStringById(R.string.scene_link_fail));
							}			
						}
					}
				});
				builder_link.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder_link.create().show();
			}
		});

		final  List<ScenePopItemInfo> scenepopitem_list=setPopItem(po);	
		scenecondialog.setSelectScene(po);
		qa=new QuickAction(gridview_video_list.getChildAt(po),R.layout.scepopwindow);
		qa.addActionItem(basiccon);
		qa.addActionItem(bas_con_scene);
		for (int i = 0; i < scenepopitem_list.size(); i++) {
			qa.addActionItem(scenepopitem_list.get(i));
		}
		qa.setAnimStyle(4);
		qa.show();
	}
	
	/**
	 * The form starts at the layout defaults because po is -1. Save uses type 1, and the po
	 * argument of 0 is not read for that type.
	 */
	public void addAction(){
		builder1=new AlertDialog.Builder(this);
		final View secondialog=setDialog(-1);
		builder1.setTitle(R.string.input_scenename);
		builder1.setView(secondialog);
		builder1.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				byte[] bag=getAddConfigBag(secondialog, dialog, 1, 0);
				if(bag!=null){
					bthread.setBag(bag);
					distoryDialog(dialog);
				}
			}
		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				distoryDialog(dialog);
			}
		}).create().show();
	}
	
	/**
	 * Reads the form in condialog and returns a packet, or null. Type 1 adds a new timer, type 2
	 * alters the timer at po, and any other type returns null.
	 */
	private byte[] getAddConfigBag(final View condialog,final DialogInterface dialog,int type,int po) {
		
		final EditText timername_et=(EditText) condialog.findViewById(R.id.timername_et);
		final TimePicker timertime_tp=(TimePicker) condialog.findViewById(R.id.timertime_tp);
		final CheckBox allselect_cb=(CheckBox) condialog.findViewById(R.id.allselect_cb);
		final CheckBox mo_cb=(CheckBox) condialog.findViewById(R.id.mo_cb);
		final CheckBox tu_cb=(CheckBox) condialog.findViewById(R.id.tu_cb);
		final CheckBox we_cb=(CheckBox) condialog.findViewById(R.id.we_cb);
		final CheckBox th_cb=(CheckBox) condialog.findViewById(R.id.th_cb);
		final CheckBox fr_cb=(CheckBox) condialog.findViewById(R.id.fr_cb);
		final CheckBox sa_cb=(CheckBox) condialog.findViewById(R.id.sa_cb);
		final CheckBox su_cb=(CheckBox) condialog.findViewById(R.id.su_cb);
		byte[] bs=null;
		// An empty or blank field is rejected, and it returns null so callers neither send nor
		// close. The name that is sent is trimmed.
		if (timername_et.getText().toString().trim().equals("")) 
		{
			NormalToast.init().setNormalT(R.string.name_no_null, Toast.LENGTH_SHORT);
			keepDialog(dialog);
		}else {
			String newname=timername_et.getText().toString().trim();
			// The hour is 0 to 23, since setDialog switches the picker to 24-hour view.
			int new_ho=timertime_tp.getCurrentHour();
			int new_mi=timertime_tp.getCurrentMinute();
			byte week=0;
			// Each mask sets bit 7 plus one day bit, from Monday 0x40 down to Sunday 0x01. Monday
			// and Friday give 0xc0|0x84 = 0xc4. With no day checked the byte stays 0, bit 7 clear,
			// which decodeTimerTime reads as cycle 0.
			byte b[]={(byte) 0xc0,(byte) 0xa0,(byte) 0x90,(byte) 0x88,(byte) 0x84,(byte) 0x82,(byte) 0x81};
			if (mo_cb.isChecked()) {
				week=(byte) (week|b[0]);
				Log.v("TIMER", "mo"+String.valueOf(week));
			}
			if (tu_cb.isChecked()) {
				week=(byte) (week|b[1]);
				Log.v("TIMER", "tu"+String.valueOf(week));
			}
			if (we_cb.isChecked()) {
				week=(byte) (week|b[2]);
				Log.v("TIMER", "we"+String.valueOf(week));
			}
			if (th_cb.isChecked()) {
				week=(byte) (week|b[3]);
				Log.v("TIMER", "th"+String.valueOf(week));
			}
			if (fr_cb.isChecked()) {
				week=(byte) (week|b[4]);
				Log.v("TIMER", "fr"+String.valueOf(week));
			}
			if (sa_cb.isChecked()) {
				week=(byte) (week|b[5]);
				Log.v("TIMER", "sa"+String.valueOf(week));
			}
			if (su_cb.isChecked()) {
				week=(byte) (week|b[6]);
				Log.v("TIMER", "su"+String.valueOf(week));
			}
			Log.v("TIMER", String.valueOf(week));
			if (type==1) {
				bs=pr.getTimerAddNewTimer(new_ho, new_mi, week, newname);
			}else if (type==2) {
				// The timer id is stored as a string and parsed to an int for the alter packet.
				int id=Integer.valueOf(timerinfo_list.get(po).getTimer_id());
				bs=pr.getTimerAlart(id, new_ho, new_mi, week, newname);
			}
		}
		return bs;
	}
	
	/**
	 * Builds the link dialog, with an auto/scene radio pair and a grid of every scene in
	 * SceneInfo.sceneinfo_list, marking the row whose id equals the timer's scene id.
	 */
	private View setLinkDialog(final int po) {
		View condialog= LayoutInflater.from(this).inflate(R.layout.timer_con_scene, null);
		scene_link=(RadioButton) condialog.findViewById(R.id.scene_link);
		auto_config=(RadioButton) condialog.findViewById(R.id.auto_config);
		final TextView timer_con_tv_data=(TextView) condialog.findViewById(R.id.timer_con_tv_data);
		GridView gridview=(GridView) condialog.findViewById(R.id.allscene_list);

		String sceneid = timerinfo_list.get(po).getTimer_sceneid();
		// These setChecked calls run before any listener is attached, so they fire nothing. That
		// matters because the listeners use linkadapter, which is only created further down.
		if (sceneid.equals("-1")) {	
			scene_link.setChecked(false);
			auto_config.setChecked(true);
			timer_con_tv_data.setText(R.string.auto_c);
		}else {
			auto_config.setChecked(false);
			scene_link.setChecked(true);
			timer_con_tv_data.setText(R.string.select_scene);
		}
		auto_config.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							timer_con_tv_data.setText(R.string.auto_c);
							scene_link.setChecked(false);
							// The row is unmarked but the index is kept. The save handler tests
							// auto_config first, so the index is ignored while auto is checked.
							if (link_last_m_p!=-1) {
								Map<String, Object> item=new HashMap<String, Object>();
								item = (Map<String, Object>) linkadapter.getItem(link_last_m_p);
								item.put("_radio", R.drawable.radio_unselect);
								linkadapter.notifyDataSetChanged();
							}
						}
				}
		});
		
		scene_link.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					timer_con_tv_data.setText(R.string.select_scene);
					auto_config.setChecked(false);
					// Switching to scene link selects row 0 by default. With no scenes nothing
					// gets selected, and saving then reports scene_link_fail.
					if (linkadapter.getCount()>0) {
						link_last_m_p=0;
						Map<String, Object> item_se=new HashMap<String, Object>();
						item_se = (Map<String, Object>) linkadapter.getItem(link_last_m_p);
						item_se.put("_radio", R.drawable.radio_select);
						linkadapter.notifyDataSetChanged();
					}			
				}
		}});
		
		List<Map<String, Object>> scene_items=new ArrayList<Map<String,Object>>();
		List<SceneInfo> scene_list=SceneInfo.sceneinfo_list;
		for (int i = 0; i < scene_list.size(); i++) {
			Map<String, Object> item=new HashMap<String, Object>();
			if (scene_list.get(i).getScene_id().equals(String.valueOf(sceneid))) {
				item.put("_radio", R.drawable.radio_select);
				// link_last_m_p indexes the rows of linkadapter, which follow the order of
				// SceneInfo.sceneinfo_list, and -1 means no row is selected. Here it is set to the
				// row whose id equals the timer's scene id.
				link_last_m_p=i;
			}else {
				item.put("_radio", R.drawable.radio_unselect);
			}
			item.put("_name", scene_list.get(i).getScene_name());	
			scene_items.add(item);
		}

		// getItem returns the very map stored in scene_items, so changing its "_radio" entry and
		// calling notifyDataSetChanged redraws that row.
		linkadapter=new SimpleAdapter(mContext, scene_items, R.layout.scenesmusicitem, new String[] {"_radio","_name"}, new int[] {R.id.scene_music_rb,R.id.scene_music_tv});
		gridview.setAdapter(linkadapter);
		// Tapping row 2 while auto is checked works like this. scene_link becomes checked, its
		// listener marks row 0 and sets the index to 0, and then, since 2 differs from 0, row 0 is
		// unmarked, row 2 is marked and the index becomes 2.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				auto_config.setChecked(false);
				scene_link.setChecked(true);
				if (position!=link_last_m_p) {
					if (link_last_m_p!=-1) {
						Map<String, Object> item=new HashMap<String, Object>();
						item = (Map<String, Object>) linkadapter.getItem(link_last_m_p);
						item.put("_radio", R.drawable.radio_unselect);
					}
					Map<String, Object> item_se=new HashMap<String, Object>();
					item_se = (Map<String, Object>) linkadapter.getItem(position);
					item_se.put("_radio", R.drawable.radio_select);
					link_last_m_p=position;
					linkadapter.notifyDataSetChanged();
				}
			}
		});		
		return condialog;
	}
	
	/**
	 * Inflates the timer form. po -1 leaves the defaults, and any other po fills in the name, time
	 * and days of the timer at that index.
	 */
	public View setDialog(int po) {
		final View condialog=LayoutInflater.from(this).inflate(R.layout.timer_bas_con, null);
		final EditText timername_et=(EditText) condialog.findViewById(R.id.timername_et);
		final TimePicker timertime_tp=(TimePicker) condialog.findViewById(R.id.timertime_tp);
		final CheckBox allselect_cb=(CheckBox) condialog.findViewById(R.id.allselect_cb);
		final CheckBox mo_cb=(CheckBox) condialog.findViewById(R.id.mo_cb);
		final CheckBox tu_cb=(CheckBox) condialog.findViewById(R.id.tu_cb);
		final CheckBox we_cb=(CheckBox) condialog.findViewById(R.id.we_cb);
		final CheckBox th_cb=(CheckBox) condialog.findViewById(R.id.th_cb);
		final CheckBox fr_cb=(CheckBox) condialog.findViewById(R.id.fr_cb);
		final CheckBox sa_cb=(CheckBox) condialog.findViewById(R.id.sa_cb);
		final CheckBox su_cb=(CheckBox) condialog.findViewById(R.id.su_cb);
		timertime_tp.setIs24HourView(true);
		if (po!=-1) {
			timername_et.setText(timerinfo_list.get(po).getTimer_name());
			// The timer value is a decimal string. Bytes 1 to 3 of its int form, as split by
			// pr.intToBytes, are the hour, the minute and the week byte.
			int[] day=decodeTimerTime(pr.intToBytes(Integer.valueOf(timerinfo_list.get(po).getTimer_value())));
			timertime_tp.setCurrentHour(day[0]);
			timertime_tp.setCurrentMinute(day[1]);
			// day[3] to day[9] are Monday to Sunday, in the order of the checkboxes. day[2], the
			// cycle flag, is not used here.
			if (day[3]==1) {
				mo_cb.setChecked(true);
			}else {
				mo_cb.setChecked(false);
			}
			if (day[4]==1) {
				tu_cb.setChecked(true);
			}else {
				tu_cb.setChecked(false);
			}
			if (day[5]==1) {
				we_cb.setChecked(true);
			}else {
				we_cb.setChecked(false);
			}
			if (day[6]==1) {
				th_cb.setChecked(true);
			}else {
				th_cb.setChecked(false);
			}
			if (day[7]==1) {
				fr_cb.setChecked(true);
			}else {
				fr_cb.setChecked(false);
			}
			if (day[8]==1) {
				sa_cb.setChecked(true);
			}else {
				sa_cb.setChecked(false);
			}
			if (day[9]==1) {
				su_cb.setChecked(true);
			}else {
				su_cb.setChecked(false);
			}
		}
		// The select-all box sets or clears all seven days. Checking days one by one does not
		// update it.
		allselect_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mo_cb.setChecked(isChecked);
				tu_cb.setChecked(isChecked);
				we_cb.setChecked(isChecked);
				th_cb.setChecked(isChecked);
				fr_cb.setChecked(isChecked);
				sa_cb.setChecked(isChecked);
				su_cb.setChecked(isChecked);
			}
		});
		// A change listener fires only on an actual change, so if the box already starts unchecked
		// this call does nothing.
		allselect_cb.setChecked(false);
		return condialog;
	}
	/**
	 * 设置字体
	 */
	@Override
	public void setStrings() {
		// The English size is reduced by 3 and the title adds 3 back. With a base of 16sp the
		// title is 16sp in English and 19sp otherwise.
		int size=getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp=Util.init().px2sp(mContext, size);
		boolean isenglish=Resource.isEnglish(mContext);
		if (isenglish) {
			size_sp=size_sp-3;
		}
		room_top_tv.setTextSize(size_sp+3);
		room_top_tv.setText(R.string.timer_page);
		// The theme preference is stored as a string with a default of "0". Only theme 1 recolours
		// the title.
		String theme=spxml.getConfigSharedPreferences("theme", "0");
		int theme_i=Integer.valueOf(theme);
		if (theme_i==1) {
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}
	}

	/**
	 * 设置背景
	 */
	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
		
	}
	
	@Override
	public void finish() {
		// isFinishing is already true after the first finish, so later calls skip unregistering.
		// Unregistering a receiver twice throws IllegalArgumentException.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when the activity is destroyed without going through finish.
		if (!isFinishing()) {
			unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}

	@Override
	public void chageBackPic() {

		
	}
	
	/**
	 * 解析闹钟字节码
	 * @param time
	 * @return
	 */
	private int[] decodeTimerTime(byte[] time) {
		// Hour and minute are read as signed bytes, which keeps 0 to 59 intact.
		int hour = time[1];
		int minute = time[2];
		byte week=time[3];
		if(Comments.DEBUG){
			Log.v("TIMER","week in decode:"+week);
		}
		int cycle;
		// When week is widened to int its sign is extended, so bit 7 set gives all upper 25 bits
		// set. For 0xc4 the value is 0xffffffc4, and masking it gives 0xffffff80, so cycle is 1.
		if((week&(0xffffff80))==(0xffffff80)){//当获得的字节码的最高为为1时周期为1
			cycle=1;
		}else{
			cycle=0;
		}
		final byte b[]={0x40,0x20,0x10,0x08,0x04,0x02,0x01};
		int day[]=new int[10];
		day[0]=hour; day[1]=minute; day[2]=cycle;
		
		for (int i = 0; i < 7; i++) {
			// A day counts as set when its bit survives the mask. For 0xc4 that is 0x40 (Monday,
			// day[3]) and 0x04 (Friday, day[7]).
			byte temp=(byte) (b[i]&week);
			if(temp==b[i]){
				day[i+3]=1;
			}else{
				day[i+3]=0;
			}
		}
		return day;
	}
	
	/**
	 * Sets the mShowing field declared in the dialog's direct superclass, which is Dialog for an
	 * AlertDialog, to false. It is called from getAddConfigBag on a blank name. If the field is
	 * not found, the stack trace is printed and nothing changes.
	 */
	private void keepDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass()
			.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the same field back to true. Save and cancel handlers call it so that a false left by
	 * an earlier keepDialog on this dialog is restored.
	 */
	private void distoryDialog(DialogInterface dialog){
		try {
			Field field = dialog.getClass().getSuperclass()
			.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，表示对话框已显示
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
