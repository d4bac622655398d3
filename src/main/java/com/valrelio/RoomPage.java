/*
 * Shows every room from the shared RoomInfo.roominfo_list as a grid cell with the same icon and
 * the room's name. Tapping a cell opens RoomSinglePage with that cell's position. onCreate binds
 * the views, applies text size and theme, sets the backgrounds and then wires the listeners in
 * that order. createAction builds the room XML when the list is empty before the adapter reads it.
 */
package com.valrelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.RoomInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.MySimpleAdapter;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomPage extends Activity implements IActivity{
	private Context mContext;
	private LinearLayout room_ll_bg;
	private LinearLayout room_top_ll_bg;
	private TextView room_top_tv;
	private ImageView hv_top_back_iv;
	private GridView gridview_video_list;
	private SimpleAdapter adapter;

	private BackgroundThread bthread;
	private SharedPreferencesXml spxml;
	/**
	 * Captures the static list reference when the activity is constructed; setAdapter reads this
	 * field, not RoomInfo.roominfo_list.
	 */
	List<RoomInfo> list = RoomInfo.roominfo_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无边框模式
		this.setContentView(R.layout.roompage);
		mContext = getApplicationContext();// 得到全局的context
		Comments.defaultContext = mContext;
		bthread = BackgroundThread.init();
		spxml=SharedPreferencesXml.init();
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back only finishes this page; it starts no other activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/* 导入控件并初始化 */
	@Override
	public void findAllViews() {
		room_ll_bg=(LinearLayout)findViewById(R.id.room_ll_bg);
		room_top_ll_bg=(LinearLayout)findViewById(R.id.room_top_ll_bg);

		room_top_tv=(TextView)findViewById(R.id.room_top_tv);

		gridview_video_list = (GridView) findViewById(R.id.gridview_video_list);
		hv_top_back_iv=(ImageView)findViewById(R.id.hv_top_back_iv);
	}

	/* 设置监听 */
	@Override
	public void createAction() {
		// The list must be filled before setAdapter iterates it, so createRoomXml runs when the
		// list is null or empty.
		if(RoomInfo.roominfo_list==null||RoomInfo.roominfo_list.size()<=0){
			GetAllXml.init().createRoomXml();
		}
		hv_top_back_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
		setAdapter();
		gridview_video_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Items are added in list order, so the grid position is also the index into the
				// room list that RoomSinglePage receives as "roomposition".
				b.putInt("roomposition", position);
				intent.putExtras(b);
				intent.setClass(RoomPage.this, RoomSinglePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				RoomPage.this.startActivity(intent);
			}
		});
	}

	/* 设置适配器 */
	private void setAdapter() {
		// Each map pairs "_icon" and "_text" with icon_iv and icon_text through the from and to
		// arrays below.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		for (int i = 0; i < list.size(); i++) {
			item = new HashMap<String, Object>();
			item.put("_icon", R.drawable.room_room);
			item.put("_text", list.get(i).getRoom_name());
			items.add(item);
		}
		adapter = new MySimpleAdapter(this, items, R.layout.list_item, new String[] { "_icon", "_text" }, new int[] {
				R.id.icon_iv, R.id.icon_text });
		gridview_video_list.setAdapter(adapter);
	}

	/* 读取并设置字体数据 */
	@Override
	public void setStrings() {
		// The title is 3sp above base, which cancels the English reduction: 18 becomes 15 and then
		// 18 again.
		int size=getResources().getDimensionPixelSize(R.dimen.base_size);
		int size_sp=Util.init().px2sp(mContext, size);
		boolean isenglish=Resource.isEnglish(mContext);
		if(isenglish){
			size_sp=size_sp-3;
		}
		room_top_tv.setTextSize(size_sp+3);
		room_top_tv.setText(R.string.allroom);

		String theme=spxml.getConfigSharedPreferences("theme", "0");
		int theme_i=Integer.valueOf(theme);
		if(theme_i==1){
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}
	}

	@Override
	public void setImages() {
		// The page background comes from ChangeBackPicAction, and the top banner comes from
		// iconinfo's main_upbanner drawable.
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
	}

	@Override
	public void chageBackPic() {
	}
}
