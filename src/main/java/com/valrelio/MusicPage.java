/*
 * Drives a music player on a remote device from a track list, a play/stop toggle, next and
 * previous buttons, a volume slider and four play-mode buttons. User actions only build command
 * packets through Protocol and send them on new SendThread threads. The device's feedback arrives
 * as broadcasts to SendBroadCastReceiver. That receiver either passes a FeedBackInfo to process()
 * or forwards the message to handler. process() and the changeState_* methods update the shared
 * fields playing_position, current_state, getthenum_last, current_volumn and pm_s_position, then
 * post messages that handler applies to the views. onCreate must find the views before
 * createAction registers the receiver, builds the adapter and wires the listeners.
 */
package com.valrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.FeedBackInfo;
import com.valrelio.info.MusicInfo;
import com.valrelio.info.MusicOtherInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.MusicListAdapter;
import com.valrelio.view.NormalToast;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPage extends Activity implements IActivity{
	
	/**
	 * Tag for the debug log lines. Most of them are written only when Comments.DEBUG is set.
	 */
	private String LOG_FLAG="MUSIC";
	private ImageView hv_top_back_iv;
	private LinearLayout room_top_ll_bg,music_ll_bg;
	private TextView room_top_tv;
	/**
	 * Assigned from the static MusicInfo.musicinfo_list in setAdapter, including when that list is
	 * null. The click handlers and process() call size() on it without a null check.
	 */
	private List<MusicInfo> musicinfo_list;
	
	private ListView music_name_list;
	private SeekBar vo_sb;
	private ImageView music_f_playing_iv;
	private ImageView previous_iv,play_stop_iv,next_iv;
	private TextView music_update_m_iv;
	private ImageView volumn_large_iv,volumn_small_iv;
	private TextView name_playing_tv,music_volumn_tv;
	private ImageView music_pm_1,music_pm_2,music_pm_3,music_pm_4;
	
	private Context mContext;
	private SharedPreferencesXml spxml;
	private Protocol pr;
	private MusicListAdapter adapter;
	/**
	 * Static, so it outlives this activity. It is set through set(), and each CHANGE_COLOR tick
	 * recolours it together with the playing-name view when it is not null.
	 */
	private static TextView come_from_adapter_tv;
	
	private ImageView imageview_temp=null;
	
	private AnimationDrawable playing_animation;
	/**
	 * Index of the row last marked playing, or -1 for none. It is passed as "last" to
	 * changeState_Playing so that row is reset to stopped before the new one is lit.
	 */
	private int getthenum_last=-1;
	
	private int playing_position=-1;//这是播放的位置（是music在列表中的位置）
	private int current_state=0;//0为停止，1为播放
	/**
	 * Device volume step in the range VOLUMN_MIN..VOLUMN_MAX. It starts at 15 and is replaced by
	 * the stored default in createAction, then by each volume feedback.
	 */
	private int current_volumn=15;
	
	/**
	 * List index used when no track has been chosen yet.
	 */
	private final int FIRST_PLAY=0;
	private final int VOLUMN_MAX=31;
	private final int VOLUMN_MIN=0;
	/**
	 * These hold the same values as the literals process() compares with byte 3 of the feedback: 2
	 * play, 3 stop, 4 and 6 volume, 5 play mode.
	 */
	private final byte PR_PLAYING=2;
	private final byte PR_STOPING=3;
	private final byte PR_VOLUMN=4;
	private final byte PR_PM=5;
	private final byte PR_VOLUMN_NEW=6;
	/**
	 * Values for sendPlay_Stop_Command's playorstop argument.
	 */
	private final int C_PLAY=1;
	private final int C_STOP=2;
	
	private int color_int=0;//0~4
	/**
	 * Time of the last accepted send, in milliseconds, used by the 300 ms throttle in sendThread.
	 */
	private long send_time=0;
	
	private final int CONFIG_CHANGE=10;
	

	/**
	 * Message codes for handler. They share one switch with Comments.MUSIC_DOWN_COM and
	 * Comments.music_state, so a duplicate value would not compile as a case label.
	 */
	private final int CONNECT_FAIL=0;
	private final int ADAPTER_CHANGE=1;
	private final int TOAST_FAIL=2;
	private final int TOAST_ERROR=3;
	private final int TOAST_VOLUMN=4;
	private final int TOAST_VOLUMN_new=41;
	private final int PLAY_CHANGE=5;
	private final int STOP_CHANGE=6;
	private final int CHANGE_COLOR=7;

	private final int MUSIC_DOWN_COM=18;
	private final int CHANGE_PM=8;

	NormalToast na;
	private SendBroadCastReceiver brandcastreceive;
	
	private int pm_s_position;//当前选中的背景PM位置
	/**
	 * Background queue that takes the music-list download task.
	 */
	private BackgroundThread bthread;

	/**
	 * setContentView and the singleton setup run before findAllViews. setStrings, setImages and
	 * createAction all dereference the view fields that findAllViews fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.musicpage);
		mContext = this.getApplicationContext();
		// Shares the application context through the static Comments.defaultContext.
		Comments.defaultContext=mContext;
		bthread=BackgroundThread.init();
		spxml = SharedPreferencesXml.init();
		na=NormalToast.init();
		//构造协议实例
		pr = Protocol.init();
		
		findAllViews();
		setStrings();
		setImages();

		createAction();
	}

	public void findAllViews() {
		music_ll_bg=(LinearLayout)findViewById(R.id.music_ll_bg);
		room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);
		room_top_tv=(TextView)findViewById(R.id.room_top_tv);
		music_name_list=(ListView)findViewById(R.id.music_name_list);
		vo_sb=(SeekBar)findViewById(R.id.vo_sb);
		music_f_playing_iv=(ImageView)findViewById(R.id.music_f_playing_iv);
		// Throws ClassCastException if the layout gives this view a background that is not an
		// AnimationDrawable. PLAY_CHANGE starts the animation and STOP_CHANGE stops it.
		playing_animation=(AnimationDrawable)music_f_playing_iv.getBackground();
		previous_iv=(ImageView)findViewById(R.id.music_previous_iv);
		play_stop_iv=(ImageView)findViewById(R.id.music_play_stop_iv);
		next_iv=(ImageView)findViewById(R.id.music_next_iv);
		music_update_m_iv=(TextView)findViewById(R.id.music_update_m_iv);
		volumn_large_iv=(ImageView)findViewById(R.id.music_volumn_large_iv);
		volumn_small_iv=(ImageView)findViewById(R.id.music_volumn_small_iv);
		name_playing_tv=(TextView)findViewById(R.id.music_name_playing_tv);
		music_volumn_tv=(TextView)findViewById(R.id.music_volumn_tv);
		music_pm_1=(ImageView)findViewById(R.id.music_pm_1);
		music_pm_2=(ImageView)findViewById(R.id.music_pm_2);
		music_pm_3=(ImageView)findViewById(R.id.music_pm_3);
		music_pm_4=(ImageView)findViewById(R.id.music_pm_4);
		hv_top_back_iv=(ImageView)findViewById(R.id.hv_top_back_iv);
	}

	/**
	 * Resets only the play tracking. Volume and the lit play mode are kept.
	 */
	private void setDefault(){//main thread
		getthenum_last=-1;
		playing_position=-1;
		current_state=0;
	}
	
	/**
	 * Re-reads the static list on every call, so a rebuild after CONFIG_CHANGE sees the new list.
	 * When the list is empty or null it only shows a toast and leaves any earlier adapter in
	 * place.
	 */
	private void setAdapter(){
		
		musicinfo_list= MusicInfo.musicinfo_list;
		if(musicinfo_list!=null&&musicinfo_list.size()>0){
			adapter = new MusicListAdapter(mContext, musicinfo_list);
			music_name_list.setAdapter(adapter);
		}else{
			NormalToast.init().setNormalT(R.string.music_null, 1);
		}
	}
	
	/**
	 * Runs in a fixed order: receiver registration, reset, stored play mode and volume, list
	 * creation and adapter, listeners, and finally a scan for a track already marked playing. The
	 * scan must come after setAdapter because changeState_Playing uses adapter.
	 */
	public void createAction() {
		hv_top_back_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MusicPage.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		//注册广播接收器
		brandcastreceive=new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_music); // 只有持有相同的action的接受者才能接收此广播
		// The receiver is unregistered in finish(), or in onDestroy() without finish().
		registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		
		setDefault();
		// The lit mode is the stored one. Integer.valueOf throws NumberFormatException
		// if the stored id is not numeric.
		pm_s_position=Integer.valueOf(MusicOtherInfo.musicotherinfo.getDefault_pmid());
		// Here changeState_Pm_do gets pm_s_position as both the old and the new index. CHANGE_PM
		// first sets that button to normal and then to pressed, so the stored mode ends up lit.
		changeState_Pm(true,pm_s_position);
		current_volumn=MusicOtherInfo.musicotherinfo.getDefault_vo();
		// Both messages are handled in order. With 15, TOAST_VOLUMN sets the text to 48
		// (15*100/31). TOAST_VOLUMN_new then sets the slider to 15 and overwrites the text with
		// 15.
		changeState_Volumn(current_volumn);
		changeState_Volumn_new(current_volumn);
		// The list XML is built only when no list is loaded, and this happens before setAdapter
		// reads the static list.
		if(MusicInfo.musicinfo_list==null||MusicInfo.musicinfo_list.size()<=0){
			GetAllXml.init().createMusicXml();
		}
		setAdapter();
		if(Comments.DEBUG)Log.v(LOG_FLAG,"music is setadapter is no problem");
		if(Comments.DEBUG)Log.v(LOG_FLAG,"off is end music name list is begin");
		// A tap only sends the play command. The row is lit later, when feedback type 2 arrives.
		music_name_list.setOnItemClickListener(new AdapterView.OnItemClickListener (){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				if(Comments.DEBUG)Log.v(LOG_FLAG,"position:"+position);
				sendPlay_Stop_Command(position, C_PLAY);
			}
		});
		
		if(Comments.DEBUG)Log.v(LOG_FLAG,"music name list is end play stop iv is begin");
		play_stop_iv.setOnClickListener(new View.OnClickListener (){
			public void onClick(View arg0) {
				// Toggles on current_state. A playing_position that is unset or beyond the current
				// list size falls back to the first track.
				if(current_state==0){//说明是播放
					if(playing_position!=-1&&playing_position<musicinfo_list.size()){//说明之前选择了某项点了播放
						sendPlay_Stop_Command(playing_position, C_PLAY);
					}else{//说明没有选择过，这个时候播放第一首
						sendPlay_Stop_Command(FIRST_PLAY, C_PLAY);
					}
				}else if(current_state==1){
					if(playing_position!=-1&&playing_position<musicinfo_list.size()){//说明之前选择了某项点了播放
						sendPlay_Stop_Command(playing_position, C_STOP);
					}else{//说明没有选择过，这个时候停止第一首
						sendPlay_Stop_Command(FIRST_PLAY, C_STOP);
					}
				}
				
			}
			
		});
		
		if(Comments.DEBUG)Log.v(LOG_FLAG,"play stop iv is end ,next iv is begin");
		next_iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Wraps around the list. With 5 tracks at position 4, 4+1=5 is out of range, so it
				// plays index 0.
				if(playing_position==-1){
					sendPlay_Stop_Command(FIRST_PLAY, C_PLAY);
				}else{
					int playing_position_tmp=(playing_position+1);
					if(playing_position_tmp>=musicinfo_list.size()){
						playing_position_tmp=0;
					}
					sendPlay_Stop_Command(playing_position_tmp, C_PLAY);
				}
			}
			
		});
		
		if(Comments.DEBUG)Log.v(LOG_FLAG,"next iv is end ,previous is begin");
		previous_iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(playing_position==-1){
					sendPlay_Stop_Command(FIRST_PLAY, C_PLAY);
				}else{
					// Wraps backwards. At position 0, 0-1=-1, so it plays index size-1.
					int playing_position_tmp=(playing_position-1);
					if(playing_position_tmp<0){
						playing_position_tmp=musicinfo_list.size()-1;
					}
					sendPlay_Stop_Command(playing_position_tmp, C_PLAY);
				}
			}
			
		});
		if(Comments.DEBUG)Log.v(LOG_FLAG,"previous is end , volumn_small is begin");
		
		// Sends only when the touch is released, through sendnewVolumn, which skips the 300 ms
		// throttle. Dragging does not change current_volumn; only volume feedback does.
		vo_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				System.out.println("stoptouch");
				int v=seekBar.getProgress();
				sendnewVolumn(v);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println("starttouch");
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println("change");
			}
		});
	
		
		volumn_small_iv.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View arg0){
				// MusicType 1 sends an absolute step clamped at 0, and MusicType 2 sends the
				// relative down command. Any other MusicType does nothing.
				if(MusicInfo.MusicType==1){
					int current_volumn_temp=current_volumn-1;
					if(current_volumn_temp<=0){
						current_volumn_temp=0;
					}
					sendVolumn(current_volumn_temp);
				}else if(MusicInfo.MusicType==2){
					sendVolumn(-1);//当为-1时，就说明是减
				}
			}
			
		});
	
		if(Comments.DEBUG)Log.v(LOG_FLAG,"small iv is end, large iv is begin");
		volumn_large_iv.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View arg0){
				if(MusicInfo.MusicType==1){
					// Clamped at the maximum. At 31, 31+1=32 becomes 31.
					int current_volumn_temp=current_volumn+1;
					if(current_volumn_temp>=VOLUMN_MAX){
						current_volumn_temp=VOLUMN_MAX;
					}
					sendVolumn(current_volumn_temp);
				}else if(MusicInfo.MusicType==2){
					sendVolumn(-2);//当为-2时，就说明是加
				}
			}
			
		});
	
		music_update_m_iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				// The current track, or the first one if none was chosen, is stopped before the
				// list download is queued. The download result comes back as handler case Comments.MUSIC_DOWN_COM.
				if(playing_position!=-1&&playing_position<musicinfo_list.size()){//说明之前选择了某项点了播放
					sendPlay_Stop_Command(playing_position, C_STOP);
				}else{//说明没有选择过，这个时候停止第一首
					sendPlay_Stop_Command(FIRST_PLAY, C_STOP);
				}
				downMusicList();
			}
		});
		
	
		// Each of the four mode buttons sends the command stored for its slot, 0 to 3. A null or
		// "-1" command sends nothing. The lit button changes only after feedback type 5.
		music_pm_1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String command1=MusicOtherInfo.musicotherinfo.getMusic_pm_0();
				byte[] bag_2=null;
				if(command1==null||command1.equals("-1")){
				}else{
					bag_2=pr.getRequestBag(command1);
				}
				if(bag_2!=null){
					sendThread(bag_2);
				}
			}
			
		});
		
		music_pm_2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String command1=MusicOtherInfo.musicotherinfo.getMusic_pm_1();
				byte[] bag_2=null;
				if(command1==null||command1.equals("-1")){
				}else{
					bag_2=pr.getRequestBag(command1);
				}
				if(bag_2!=null){
					sendThread(bag_2);
				}
			}
			
		});
		
		music_pm_3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String command1=MusicOtherInfo.musicotherinfo.getMusic_pm_2();
				byte[] bag_2=null;
				if(command1==null||command1.equals("-1")){
				}else{
					bag_2=pr.getRequestBag(command1);
				}
				if(bag_2!=null){
					sendThread(bag_2);
				}
			}
			
		});

		music_pm_4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String command1=MusicOtherInfo.musicotherinfo.getMusic_pm_3();
				byte[] bag_2=null;
				if(command1==null||command1.equals("-1")){
				}else{
					bag_2=pr.getRequestBag(command1);
				}
				if(bag_2!=null){
					sendThread(bag_2);
				}
			}

		});
		
		
		boolean isinmusict=Comments.isinmusict;
		Comments.isinmusict=true;
		
		// Lights only the first row whose stored state is "1". getthenum_last is still -1 here, so
		// changeState_Playing has no earlier row to stop.
		for(int i=0;i<musicinfo_list.size();i++){
			String ss=musicinfo_list.get(i).getMusic_state();
			if(ss!=null&&ss.equals("1")){
				changeState_Playing(getthenum_last, i);//开机时getthenum_last==-1
				getthenum_last=i;
				break;
			}
		}
	}
	
	/**
	 * Queues the download; it does not run it here.
	 */
	public void downMusicList(){
		bthread.add(BackgroundThread.DOWNMUSIC);
	}
	
	/**
	 * Encodes the value as an absolute volume with no clamping and sends it at once, without the
	 * throttle.
	 */
	private void sendnewVolumn(int vo){
		byte[] bag=pr.getMusicVolumnRequestBag(vo);
		if(bag!=null){
			new Thread(new SendThread(bag)).start();
		}
	}
	
	/**
	 * -1 and -2 are sentinels for the relative down and up commands. They are refused with a toast
	 * at VOLUMN_MIN or VOLUMN_MAX. Any other value is clamped to 0..31 before encoding, so 40 is
	 * sent as 31. A null command or packet sends nothing.
	 */
	private void sendVolumn(int v){
		byte[] bag=null;
		if(v==-1){//减
			if(current_volumn==VOLUMN_MIN){
				na.setToast_NoDelay(Resource.getStringById(R.string.volumn_min), 1500);
				return;
			}
			String command=MusicOtherInfo.musicotherinfo.getMusic_vdn();
			if(command!=null){
				bag=pr.getRequestBag(command);
			}
		}else if(v==-2){//加
			if(current_volumn==VOLUMN_MAX){
				na.setToast_NoDelay(Resource.getStringById(R.string.volumn_max), 1500);
				return;
			}
			String command=MusicOtherInfo.musicotherinfo.getMusic_vup();
			if(command!=null){
				bag=pr.getRequestBag(command);
			}
		}else{
			if(v<0)v=0;
			if(v>VOLUMN_MAX)v=VOLUMN_MAX;
			bag=pr.getMusicVolumnRequestBag(v);
		}
		if(bag!=null){
			sendThread(bag);
		}
	}
	
	/*
	 *playorstop==1播放
	 *playorstop==2停止
	 *position是位置，不是播放id
	 */
	private void sendPlay_Stop_Command(int position,int playorstop){

		// This only sends a request. Local play or stop state changes later, when the device's
		// feedback reaches process() or handler case music_state. Positions that are out of range, or an
		// empty list, are ignored without a message. Any playorstop other than 1 uses the off
		// command.
		if(position!=-1&&musicinfo_list!=null&&musicinfo_list.size()>0&&position<musicinfo_list.size()){
			String command;
			if(playorstop==1){
				command=musicinfo_list.get(position).getMusic_on();
			}else{
				command=musicinfo_list.get(position).getMusic_off();
			}
			if(Comments.DEBUG)Log.v(LOG_FLAG,"command is:"+command);
			byte[] bag_1=null;
			// "-1" marks a track without a command code, and the user is told so.
			if(command==null||command.equals("-1")){
				NormalToast.init().setNormalT("该歌曲未能取能播放命令码", 0);
			}else{
				bag_1=pr.getRequestBag(command);
				// A command that Protocol cannot encode is dropped without a message.
				if(bag_1==null){
					return;
				}else{
					sendThread(bag_1);
				}
			}
		}
	}
	/**
	 * Drops a send that comes less than 300 ms after the last accepted one and shows a toast.
	 * Dropped sends do not move send_time. Example: sends at 0 and 200 ms, the second dropped; a
	 * send at 350 ms goes out because 350-0 is at least 300.
	 */
	private void sendThread(byte[] bag){
		if(System.currentTimeMillis()-send_time<300){
			na.setToast_NoDelay(Resource.getStringById(R.string.clickslow), 1500);
		}else{
			send_time=System.currentTimeMillis();
			new Thread(new SendThread(bag)).start();
		}

	}
	
	
	Timer timer;

	/**
	 * The TimerTask runs on the timer's own thread, so each tick posts CHANGE_COLOR to handler,
	 * and the view is recoloured on the main thread. The first tick comes after 1000 ms, then
	 * every 1300 ms, each delivered 100 ms later.
	 */
	private void changing_Color(final TextView tv){
		timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				Message msg = handler.obtainMessage();
				msg.what = CHANGE_COLOR;
				msg.obj =tv;
				handler.sendMessageDelayed(msg, 100);
			}
		}, 1000, 1300);
	}
	
	/**
	 * Nulling the field lets a later changing_Color start a fresh Timer, because a cancelled Timer
	 * cannot take new tasks.
	 */
	private void stoping_Color(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	// 截获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key. The back icon calls this method with a
		// null event, which is fine because only keyCode is read on that path.
		boolean isExit;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 返回true不将按键下传给子组件处理
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	
	/**
	 * Stops the previous row first, then marks thisone playing in both the list and the adapter
	 * item. For thisone -1 or beyond the list, only the stop happens, so current_state ends at 0
	 * and playing_position keeps its old value.
	 */
	private void changeState_Playing(int last,int thisone){
		if(Comments.DEBUG)Log.v(LOG_FLAG, "进入状态修改，先改变原来状态  this one is:"+thisone);
		changeState_Stoping(last);
		if(thisone!=-1&&thisone<musicinfo_list.size()){
			musicinfo_list.get(thisone).setMusic_state("1");
			((MusicInfo)adapter.getItem(thisone)).setMusic_state("1");
			handler.sendEmptyMessage(ADAPTER_CHANGE);
			playing_position=thisone;
			current_state=1;
			String name_m=musicinfo_list.get(thisone).getMusic_name();
			Message play_change=handler.obtainMessage();
			play_change.what=PLAY_CHANGE;
			play_change.obj=name_m;
			handler.sendMessage(play_change);
		}
	}
	/**
	 * Does nothing for -1 or an index beyond the list, and current_state is then left as it was.
	 */
	private void changeState_Stoping(int thisone){
		if(thisone!=-1&&thisone<musicinfo_list.size()){
			musicinfo_list.get(thisone).setMusic_state("0");
			((MusicInfo)adapter.getItem(thisone)).setMusic_state("0");
			String name_m=musicinfo_list.get(thisone).getMusic_name();
			handler.sendEmptyMessage(ADAPTER_CHANGE);
			Message stop_change=handler.obtainMessage();
			stop_change.what=STOP_CHANGE;
			stop_change.obj=name_m;
			handler.sendMessage(stop_change);
			current_state=0;
		}
	}
	/**
	 * Turns the 0..31 step into a percentage with integer division. For example 20 gives
	 * 20*100/31=64, 31 gives 100 and 0 gives 0.
	 */
	private void changeState_Volumn(int v_r){
		int volumn_show;
		current_volumn=v_r;
		if(current_volumn==VOLUMN_MAX){
			volumn_show=100;
		}else if(current_volumn==VOLUMN_MIN){
			volumn_show=0;
		}else{
			volumn_show=current_volumn*100/VOLUMN_MAX;
		}
		Message m_volumn=handler.obtainMessage();
		m_volumn.what=TOAST_VOLUMN;
		m_volumn.arg1=volumn_show;
		handler.sendMessage(m_volumn);
	}
	
	/**
	 * The message carries current_volumn itself rather than the percentage, so the slider and the
	 * text show the raw 0..31 step.
	 */
	private void changeState_Volumn_new(int v_r){
		int volumn_show;
		current_volumn=v_r;
		if(current_volumn==VOLUMN_MAX){
			volumn_show=100;
		}else if(current_volumn==VOLUMN_MIN){
			volumn_show=0;
		}else{
			volumn_show=current_volumn*100/VOLUMN_MAX;
		}
		Message m_volumn=handler.obtainMessage();
		m_volumn.what=TOAST_VOLUMN_new;
		m_volumn.arg1=current_volumn;
		handler.sendMessage(m_volumn);
	}
	
	/**
	 * On failure only a toast is shown, and the lit button stays as it was.
	 */
	private void changeState_Pm(boolean issuccess,int mp_id){
		if(issuccess){//如果正确
			changeState_Pm_do(pm_s_position, mp_id);
		}else{
			NormalToast.init().setNormalT(R.string.music_pm_fail, 0);
		}
	}
	
	/**
	 * pm_s_position changes only when handler runs CHANGE_PM. Two changes posted before that
	 * therefore carry the same old index.
	 */
	private void changeState_Pm_do(int old_pm,int new_pm){
		//刷新原亮的和现在亮的图片
		Message m=handler.obtainMessage();
		m.what=CHANGE_PM;
		m.arg1=new_pm;
		m.arg2=old_pm;
		m.sendToTarget();
	}
	
	/**
	 * Wraps s in a blue font tag with a line break and parses it with Html.fromHtml. Any markup
	 * inside s is interpreted as well.
	 */
	private Spanned setBeauString(String s){
		String s_new="<font color=\"#0000ff\">"+s+"</font><br>";
		return Html.fromHtml(s_new);
	}
	
	/**
	 * The reload message is posted before setDefault(). When change() is called from the handler,
	 * the reset therefore happens before the list is rebuilt; the lit play mode stays lit.
	 */
	public void change(){
		handler.sendEmptyMessage(CONFIG_CHANGE);
		setDefault();
	}
	
	
	/**
	 * Converts the base dimension from pixels to sp, makes it 3 sp smaller for English, and makes
	 * the title 3 sp larger than the body. Example: a base of 16 sp gives 13 sp body and 16 sp
	 * title in English. A non-numeric stored theme makes Integer.valueOf throw.
	 */
	public void setStrings() {
		int size=getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp=Util.init().px2sp(mContext, size);
		boolean isenglish=Resource.isEnglish(mContext);
		if(isenglish){
			size_sp=size_sp-3;
		}
		room_top_tv.setTextSize(size_sp+3);
		music_update_m_iv.setTextSize(size_sp);	
		
		room_top_tv.setText(R.string.music_top);
		String theme=SharedPreferencesXml.init().getConfigSharedPreferences("theme", "0");
		int theme_i=Integer.valueOf(theme);
		if(theme_i==1){//白
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}
	}

	/**
	 * Hides the volume buttons and the volume text, so the slider is the visible volume control.
	 */
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(music_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
		volumn_large_iv.setVisibility(View.GONE);
		volumn_small_iv.setVisibility(View.GONE);
		music_volumn_tv.setVisibility(View.GONE);
	}

	public void chageBackPic(){}
	
	/**
	 * Static setter for the view that CHANGE_COLOR recolours alongside the playing name.
	 */
	public static void set(TextView tv){
		come_from_adapter_tv=tv;
	}
	

	/**
	 * Row index found by process() for the track id in the feedback. It is reset to -1 on each
	 * call.
	 */
	private int getthenum;

	/**
	 * Registered without a scheduler Handler, so onReceive runs on the main thread. A FEEDBACK
	 * handleid goes straight to process(). Any other handleid becomes the message code in handler,
	 * with the string "message" as obj.
	 */
	public class SendBroadCastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");
			if(handleid==Comments.FEEDBACK){
				FeedBackInfo feedbackinfo= (FeedBackInfo) bundle.getSerializable("message");
				process(feedbackinfo);
			}else{
				String mess = bundle.getString("message");
				Log.v(Comments.TAG, "接收广播");
				Message m = handler.obtainMessage(handleid, 0, 0, mess); 
				handler.sendMessage(m); 
			}
		}
	}

	/**
	 * The feedback content int is split into bytes. Byte 3 chooses the kind and byte 2 carries the
	 * value or the track id. The feedback state is 0 for a send failure, 1 for success and 2 for a
	 * server error.
	 */
	public void process(FeedBackInfo feedbackinfo){
		getthenum = -1;
		
		byte[] fbinfo_content = pr.intToBytes(feedbackinfo.getFeedBackReqContent());

		if(Comments.DEBUG)Log.v(LOG_FLAG,"接收di 0 wei shi:"+fbinfo_content[0]+
				"  di 1 wei:"+fbinfo_content[1]+
				"   di 2 wei:"+fbinfo_content[2]+
				"   di 3 wei:"+fbinfo_content[3]);
		
			if(fbinfo_content[3]==4||fbinfo_content[3]==6){
				//音量反馈
				if(feedbackinfo.getFeedBackState()==0){
					handler.sendEmptyMessage(TOAST_FAIL);
				}
				if(feedbackinfo.getFeedBackState()==1){
					int v=pr.byte2Int(fbinfo_content[2]);
					changeState_Volumn(v);
					changeState_Volumn_new(v);
				}
				if(feedbackinfo.getFeedBackState()==2){
					handler.sendEmptyMessage(TOAST_ERROR);
				}
			}else if(fbinfo_content[3]==5){
				//背景PM反馈
				int v=pr.byte2Int(fbinfo_content[2]);
				if(feedbackinfo.getFeedBackState()==0){
					changeState_Pm(false,v);
				}
				if(feedbackinfo.getFeedBackState()==1){
					changeState_Pm(true,v);
				}
				if(feedbackinfo.getFeedBackState()==2){
					changeState_Pm(false,v);
				}
			}else{
				//播放与停止反馈
				for (int i=0;i<musicinfo_list.size();i++){
					if (Integer.valueOf(musicinfo_list.get(i).getMusic_id()).intValue() == fbinfo_content[2]) {
						getthenum = i;
					}
				}
			
				if(feedbackinfo.getFeedBackState()==0){
					handler.sendEmptyMessage(TOAST_FAIL);
				}
				if(feedbackinfo.getFeedBackState()==1){
					// For play feedback the earlier row is stopped and the matched row lit. If
					// nothing matched, getthenum is -1, so only the stop happens and
					// getthenum_last becomes -1. Stop feedback stops both the matched row and
					// playing_position in case they differ.
					if(fbinfo_content[3]==2){
						changeState_Playing(getthenum_last,getthenum);
						getthenum_last = getthenum;
					}else if (fbinfo_content[3] == 3){
						changeState_Stoping(getthenum);
						changeState_Stoping(playing_position);
					}
				}
				if(feedbackinfo.getFeedBackState()==2){
					handler.sendEmptyMessage(TOAST_ERROR);
				}
			}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	/**
	 * Created during activity construction on the main thread, so each case may touch views. The
	 * sender threads and the Timer reach the views only through this handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case ADAPTER_CHANGE:
				if(adapter!=null){adapter.notifyDataSetChanged();}
				break;
			// "1" means the download succeeded. change() then posts CONFIG_CHANGE to rebuild the
			// list.
			case Comments.MUSIC_DOWN_COM://音乐列表更新结果
				if(String.valueOf(msg.obj).equals("1")){
					NormalToast.init().setNormalT(R.string.update_succ, 0);
					change();
				}else{
					NormalToast.init().setNormalT(R.string.update_fail, 0);
				}
				break;
			case Comments.music_state://同步当前播放的歌曲
				// obj is parsed as a list index, not a track id, so a non-numeric string throws.
				int po=Integer.valueOf(String.valueOf(msg.obj));
				changeState_Playing(getthenum_last, po);
				getthenum_last=po;
				break;
			// The XML is rebuilt before setAdapter reads the static list.
			case CONFIG_CHANGE:
				GetAllXml.init().createMusicXml();
				setAdapter();
				
				break;
			case TOAST_FAIL:
				NormalToast.init().setNormalT("命令发送失败", 1);
				break;
			case CONNECT_FAIL:
				NormalToast.init().setNormalT("连接失败", 0);
				break;
			case TOAST_ERROR:
				NormalToast.init().setNormalT("命令失败,网管服务器故障", 1);
				break;
			case TOAST_VOLUMN:
				music_volumn_tv.setText(String.valueOf(msg.arg1));
				break;
			case TOAST_VOLUMN_new:
				vo_sb.setProgress(msg.arg1);
				music_volumn_tv.setText(String.valueOf(msg.arg1));
				break;
			case PLAY_CHANGE:
				Log.v(LOG_FLAG,"visible is:"+music_name_list.getFirstVisiblePosition());
				Log.v(LOG_FLAG,"foot:"+music_name_list.getFooterViewsCount());
				Log.v(LOG_FLAG,"head:"+music_name_list.getHeaderViewsCount());
				Log.v(LOG_FLAG,"childcount"+music_name_list.getChildCount());
				//判断该选项的位置是否在显示区域中，如果已经在显示的区域中，就不需要滑动到该选项的位置
				int start_position=music_name_list.getFirstVisiblePosition();
				int end_position=music_name_list.getChildCount()+start_position-1;
				if(playing_position!=-1&&playing_position<musicinfo_list.size()){
					music_name_list.setSelected(true);
					if(playing_position>2){
						if(playing_position>=end_position||playing_position<start_position){
							music_name_list.setSelection(playing_position-2);
						}
					}else{
						music_name_list.setSelection(0);
					}
				}
				String ss=(String)msg.obj;
				// The name is passed through Util.dealString with 37 before it is shown.
				name_playing_tv.setText(Util.init().dealString(ss,37));
				name_playing_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				name_playing_tv.getPaint().setFakeBoldText(true);
				name_playing_tv.setSelected(true);
				// Each play change starts a new colour timer on this view.
				changing_Color(name_playing_tv);
				
				playing_animation.start();
				play_stop_iv.setImageResource(R.drawable.music_stop);
				break;
			case STOP_CHANGE:
				String ss_1=(String)msg.obj;
				if(ss_1!=null){
					name_playing_tv.setText(ss_1);
				}
				name_playing_tv.setSelected(false);
				if((playing_animation!=null)&&(playing_animation.isRunning())){
					playing_animation.stop();
				}
				stoping_Color();
				play_stop_iv.setImageResource(R.drawable.music_play);
				break;
			case CHANGE_COLOR:
				TextView tv_get=(TextView)msg.obj;
				
				// The counter cycles 1, 2, 3, 4, 0. Value 4 matches no branch, so every fifth tick
				// keeps the previous colour.
				color_int++;
				if(color_int>4){
					color_int=0;
				}
				if(color_int==0){
					tv_get.setTextColor(mContext.getResources().getColor(R.color.red));
					if(come_from_adapter_tv!=null)come_from_adapter_tv.setTextColor(mContext.getResources().getColor(R.color.red));
				}else if(color_int==1){
					tv_get.setTextColor(mContext.getResources().getColor(R.color.green));
					if(come_from_adapter_tv!=null)come_from_adapter_tv.setTextColor(mContext.getResources().getColor(R.color.green));
				}else if(color_int==2){
					tv_get.setTextColor(mContext.getResources().getColor(R.color.blue));
					if(come_from_adapter_tv!=null)come_from_adapter_tv.setTextColor(mContext.getResources().getColor(R.color.blue));
				}else if(color_int==3){
					tv_get.setTextColor(mContext.getResources().getColor(R.color.black));
					if(come_from_adapter_tv!=null)come_from_adapter_tv.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				break;
			case CHANGE_PM:
				if(Comments.DEBUG)Log.v(LOG_FLAG,"handler修改中");
				int new_pm=msg.arg1;
				int old_pm=msg.arg2;
				// Old and new are handled separately. When they are the same index the button is
				// set to normal and then pressed, so it ends lit.
				if(old_pm==0){
					music_pm_1.setImageResource(R.drawable.music_pm_1_normal);
				}
				if(old_pm==1){
					music_pm_2.setImageResource(R.drawable.music_pm_2_normal);
				}
				if(old_pm==2){
					music_pm_3.setImageResource(R.drawable.music_pm_3_normal);
				}
				if(old_pm==3){
					music_pm_4.setImageResource(R.drawable.music_pm_4_normal);
				}
				
				if(new_pm==0){
					music_pm_1.setImageResource(R.drawable.music_pm_1_press);
				}
				if(new_pm==1){
					music_pm_2.setImageResource(R.drawable.music_pm_2_press);
				}
				if(new_pm==2){
					music_pm_3.setImageResource(R.drawable.music_pm_3_press);
				}
				if(new_pm==3){
					music_pm_4.setImageResource(R.drawable.music_pm_4_press);
				}
				// The new index becomes the old index for the next mode change.
				pm_s_position=new_pm;
				break;

			
			}
		}
	};

	/**
	 * The check lets a second finish() skip unregistering, since unregistering a receiver twice
	 * throws IllegalArgumentException.
	 */
	@Override
	public void finish() {
		if(!isFinishing()){
			unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}
	
	/**
	 * Covers a destroy without finish(), where the receiver is still registered. It also cancels
	 * the colour timer so no more CHANGE_COLOR ticks are posted.
	 */
	@Override
	protected void onDestroy() {
		if(!isFinishing()){
			unregisterReceiver(brandcastreceive);
		}
		stoping_Color();
		super.onDestroy();
	}
	
}
