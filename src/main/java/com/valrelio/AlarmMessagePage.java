/*
 * Shows alarm records in a list whose data a background worker loads and sends back as broadcasts.
 * onCreate builds the views, registers a receiver for the alarm action, shows a progress dialog
 * and queues a download. The receiver turns each broadcast's "handleid" and "message" extras into
 * a handler message. The handler then shows a toast, binds the adapter to the shared static
 * warning list and closes the dialog, or refreshes the adapter. The "more" label asks the worker
 * for bigger batches, and tapping an entry with pictures opens its first picture in a popup.
 */
package com.valrelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.WarnInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundLongThread;
import com.valrelio.util.Comments;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.AlarmAdapter;
import com.valrelio.view.NormalToast;
import com.valrelio.view.getPic;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmMessagePage extends Activity implements IActivity
{
	
	  private Context context;
	
	  private LinearLayout config_ll_bg;
	  private LinearLayout room_top_ll_bg;
	  
	  private LinearLayout config_relayout;
	  
	  /** 主界面标题*/
	  private TextView room_top_tv;
	  private ProgressDialog pd;
	  
	  private LayoutInflater mInflater;
	  
	  /**listview*/
	  private ListView alarmmess_list;
	  private AlarmAdapter adapter;
	  
	  /**
	   * Batch step: each "more" tap requests begin times clicknum entries, so 14 after the first
	   * tap and 21 after the second.
	   */
	  private int begin=7;
	  private TextView alamr_more_tv; 
	  /**
	   * Counts requested pages, starting at 1 for the first load.
	   */
	  private int clicknum=1;
	  private List<Map<String,Object>> items;
	  
	  List<WarnInfo> list_little;
	  private ImageView hv_top_back_iv;
	  
	 private PopupWindow popupWindow;
	  
	  /**
	   * Bitmap shown in the picture popup; it is recycled before a new one is decoded and when the
	   * popup closes, so at most one is held.
	   */
	  private Bitmap pic_see_bit=null;
	  
	  private SharedPreferencesXml spxml;
	  

	  private BackgroundLongThread bglongthread;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarmmess_view);
        context=getApplicationContext();
        Comments.defaultContext=context;
        spxml=SharedPreferencesXml.init();
        bglongthread=BackgroundLongThread.init();
        findAllViews();
        setStrings();
        setImages();
        createAction();
        // Queued after createAction() registers the receiver, so a quick answer is not lost.
        bglongthread.add(BackgroundLongThread.DOWNALARM);
	}
	
	public void findAllViews() 
	{
		config_ll_bg=(LinearLayout)findViewById(R.id.config_ll_bg);
		room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);
		config_relayout=(LinearLayout)findViewById(R.id.config_relayout);
		room_top_tv=(TextView)findViewById(R.id.room_top_tv);
		alarmmess_list=(ListView)findViewById(R.id.alarmmess_list);
		alamr_more_tv=(TextView)findViewById(R.id.alamr_more_tv);
		hv_top_back_iv=(ImageView)findViewById(R.id.hv_top_back_iv);
	}
	
	public void setStrings()
	{
		// The base dimension is converted to sp, lowered by 3 for English, and the title gets 3
		// more. With a base of 16sp the title is 16 in English and 19 otherwise.
		int size=getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp=Util.init().px2sp(context, size);
		boolean isenglish=Resource.isEnglish(context);
		if (isenglish) {
			size_sp=size_sp-3;
		}
		room_top_tv.setTextSize(size_sp+3);
		room_top_tv.setText(R.string.host_security_2);
		
		// A missing or empty theme falls back to "0", and a non-numeric value leaves theme_i at 0
		// after it is printed; only theme 1 changes the title colour.
		String theme=spxml.getConfigSharedPreferences("theme", "0");
		if (theme==null || theme.equals("")) {
			theme="0";
		} 
		int theme_i=0;
		try {
			theme_i=Integer.valueOf(theme);
		} catch (Exception e) {
		System.out.println("theme:"+theme);
		e.printStackTrace();
		}
		if (theme_i==1) {
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}
	}
	
	public void setImages()
	{
		ChangeBackPicAction.init().setBackPic(config_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
	}
	
	public void createAction()
	{
		hv_top_back_iv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// The back arrow uses the back-key path, which clears the adapter and finishes the
				// screen; the null event is never read in the KEYCODE_BACK branch.
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
		brandcastreceive=new SendBroadCastReceiver();
		IntentFilter intentFilter= new IntentFilter();
		intentFilter.addAction(Comments.brand_alarmmess);
		// Only broadcasts from senders holding Comments.brand_permission reach this receiver.
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		// The dialog stays up until a SETADAPTER message arrives.
		startProgressDialog();
		alamr_more_tv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// First tap: clicknum 2, setNum(14), then GETMOREALARM. Second tap: clicknum 3,
				// setNum(21), and the label is hidden, so at most two extra requests are made.
				clicknum++;
				
				bglongthread.setNum(begin*clicknum);
				bglongthread.add(BackgroundLongThread.GETMOREALARM);
				if (clicknum>=3) {
					alamr_more_tv.setVisibility(View.GONE);
				}
			}
		});
		
		alarmmess_list.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Ignores taps that come before SETADAPTER has set list_little; position indexes
				// the same list the adapter shows.
				if (adapter!=null && list_little!=null && list_little.size()>0) {
					WarnInfo w=list_little.get(position);
					// Only entries with a non-empty picture string open the popup.
					if (w.getWarn_allpic()!=null && !w.getWarn_allpic().equals("")) {
						popDialog_SeePic(view, position);
					}
				}
			}
		});
		
		
	}
	
	@Override
	public void chageBackPic() {
		
	}
	
	
	/**查看图片*/
	private void popDialog_SeePic(View sourceview,int position)
	{
		LayoutInflater mLayoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup see_view=(ViewGroup) mLayoutInflater.inflate(R.layout.con_picsee, null,true);
		
		LinearLayout picsee_ll=(LinearLayout)see_view.findViewById(R.id.picsee_ll);
		TextView title_tv=(TextView)see_view.findViewById(R.id.picsee_title_tv);
		
		ImageView picsee_iv=(ImageView)see_view.findViewById(R.id.picsee_iv);
		ImageView picsee_close_iv=(ImageView)see_view.findViewById(R.id.pic_see_close_iv);
		
		LinearLayout pic_see_bottom_ll=(LinearLayout)see_view.findViewById(R.id.pic_see_bottom_ll);
		pic_see_bottom_ll.setVisibility(View.GONE);
		
		
		// Recycling the earlier bitmap before decoding another keeps only one full-screen image in
		// memory.
		if (pic_see_bit!=null) {
			pic_see_bit.recycle();
			pic_see_bit=null;
		}
		
		
		String bapath=Comments.BasePath+Comments.LocalPath;
		
		WarnInfo w=list_little.get(position);
		
		// The picture string holds names split by colons. Only the first is loaded, from BasePath
		// plus LocalPath, while the title shows the whole string, so "a.jpg:b.jpg" shows a.jpg
		// under the title "a.jpg:b.jpg".
		String[] imagename_all=w.getWarn_allpic().split(":");
		if (imagename_all.length>0 && !imagename_all[0].equals("")) {
			
			Display display=getWindowManager().getDefaultDisplay();
			int ww=display.getWidth();
			int hh=display.getHeight();
			System.out.println("width:"+ww+" height:"+hh);
			// Decoded to fit the screen width and the height minus 80 pixels; if decoding returns
			// null, no popup is shown.
			pic_see_bit=getPic.getBitmapByLarge(bapath+imagename_all[0], ww, hh-80);
			if (pic_see_bit!=null) {
				
				picsee_iv.setImageBitmap(pic_see_bit);
				
				String name=w.getWarn_allpic();
				title_tv.setText(name);
				
				picsee_close_iv.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if (popupWindow!=null) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
						
						if (pic_see_bit!=null) {
							pic_see_bit.recycle();
							pic_see_bit=null;
						}
					}
				});
				
				// Focus lets the key listener get keys. Menu closes the popup and frees the
				// bitmap, and the listener returns true for every key, so all keys are consumed
				// while it has focus.
				picsee_ll.requestFocus();
				picsee_ll.setOnKeyListener(new OnKeyListener() 
				{

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{
						switch (keyCode) 
						{
						case KeyEvent.KEYCODE_MENU:
							if (popupWindow!=null) {
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
							
							if (pic_see_bit!=null) {
								pic_see_bit.recycle();
								pic_see_bit=null;
							}
							
							break;
						}
						return true;
					}
				});
				
				// The last argument makes the popup focusable, so it takes key input from the
				// screen behind it.
				popupWindow= new PopupWindow(see_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popupWindow.showAtLocation(sourceview, Gravity.CENTER, 0, 0);
				popupWindow.update();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here, and any other key gets default handling.
			destoryThisView(); 
			b=true;
			break;
		default:
			b=super.onKeyDown(keyCode, event);
			
			break;
		}
		return b;
	}
	private void startProgressDialog()
	{
		// The dialog is created once and reused; stopProgressDialog sets it to null, so a later
		// start builds a new one.
		if (pd==null) {
			pd=new ProgressDialog(this);
			pd.setMessage("正在加载中...");
		}
		pd.show();
	}
	
	private void stopProgressDialog()
	{
		if (pd!=null) {
			pd.dismiss();
			pd=null;
		}
	}
	
	
	private void setAdapter()
	{
		this.items=new ArrayList<Map<String,Object>>();
		
		// The adapter is given the shared static list itself, and case ADAPTER_CHANGE points it at that list
		// again before refreshing.
		list_little=WarnInfo.warnInfo_list_little;
		
		adapter=new AlarmAdapter(context,list_little);
		alarmmess_list.setAdapter(adapter);
		
		
	}
	
	/**
	 * 销毁当前页面
	 */
	private void destoryThisView()
	{
		// Setting adapter to null makes later ADAPTER_CHANGE messages do nothing.
		if (adapter!=null) {
			adapter.clearAll();
		}
		adapter=null;
		finish();
	}
	
	@Override
	public void finish() 
	{
		// The receiver registered in createAction() is unregistered on the first finish(), or in
		// onDestroy() when the screen is destroyed without finish().
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.finish();
		
	}
	
	@Override
	protected void onDestroy() 
	{
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread. Message codes
	 * come from the broadcast's handleid, and codes not listed are ignored.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			String message;
			switch (msg.what) {
			case Comments.ToastShow:
				message=(String)msg.obj;
				NormalToast.init().setNormalT(message, Toast.LENGTH_SHORT);
				break;
			case Comments.SETADAPTER:
				// The list is bound on the first data message; the dialog is closed only after the
				// adapter is set.
				setAdapter();
				stopProgressDialog();
				break;
			case Comments.ADAPTER_CHANGE:
				if (adapter!=null) {
					adapter.setList(WarnInfo.warnInfo_list_little);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	
	private SendBroadCastReceiver brandcastreceive;
	public class SendBroadCastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Bundle bundle=intent.getExtras();
			// handleid picks the handler case, and message is read only by ToastShow.
			int handleid=bundle.getInt("handleid");
			String mess=bundle.getString("message");
			Log.v(Comments.TAG,"接收广播");
			// The message is queued rather than handled here, so view changes happen later in the
			// handler's switch.
			Message m=handler.obtainMessage(handleid,0,0,mess);
			handler.sendMessage(m);
		}
		
	}
	
}
