/*
 * Shows the scene list as a grid of icons that always ends with an "add" cell, and lets the user
 * create, rename, delete or configure scenes by queuing protocol packets on the shared background
 * thread. onCreate fetches the shared Protocol, BackgroundThread and preferences objects, then
 * runs findAllViews, setStrings, setImages and createAction in that order. Results return as
 * broadcasts on Comments.brand_scene. The inner receiver forwards each one to the handler, which
 * rebuilds the grid, opens the add dialog or starts SceneConfigPage. The scenes themselves live in
 * the static SceneInfo.sceneinfo_list, which setAdapter reads again on every rebuild.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.action.QuickAction;
import com.valrelio.info.SceneInfo;
import com.valrelio.info.ScenePopItemInfo;
import com.valrelio.info.TabViewInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.view.SceneAdapter;
import com.valrelio.view.SceneConDialog;
import com.valrelio.xml.SharedPreferencesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenePage extends Activity implements IActivity {
	private TextView room_top_tv;
	private LinearLayout room_top_ll_bg, room_ll_bg;
	private GridView gridview_video_list;
	private ImageView hv_top_back_iv;
	private SceneAdapter adapter;
	private Context mContext;
	private List<SceneInfo> sceneinfo_list;
	private List<Map<String, Object>> scene_items;// 小图标,中文名显示
	/**
	 * Outgoing packets are handed to this thread with setBag; nothing here waits for a reply.
	 */
	private BackgroundThread bthread;
	private Protocol pr;
	private SendBroadCastReceiver brandcastreceive;
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builder1;
	/**
	 * Created once in onCreate; configAction sets the selected scene on it, and each pop item sets
	 * the selected condition just before asking it for a dialog.
	 */
	private SceneConDialog scenecondialog;
	/**
	 * Holds the popup last built by configAction, so a menu item's click can close it before
	 * opening its own dialog.
	 */
	private QuickAction qa;
	private SharedPreferencesXml spxml;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示
		setContentView(R.layout.roompage);
		mContext = getApplicationContext();
		Comments.defaultContext = mContext;// 保存application的context
		pr = Protocol.init();
		bthread = BackgroundThread.init();
		spxml = SharedPreferencesXml.init();
		scenecondialog = new SceneConDialog(this);
		scenecondialog.setType(0);

		// Order matters: setStrings and setImages write into views that findAllViews looks up, and
		// createAction then registers the receiver and fills the grid.
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}

	/** 控件赋值 */
	public void findAllViews() {
		room_ll_bg = (LinearLayout) findViewById(R.id.room_ll_bg);
		room_top_ll_bg = (LinearLayout) findViewById(R.id.room_top_ll_bg);
		room_top_tv = (TextView) findViewById(R.id.room_top_tv);
		gridview_video_list = (GridView) findViewById(R.id.gridview_video_list);
		hv_top_back_iv = (ImageView) findViewById(R.id.hv_top_back_iv);
	}

	/** 监听赋值 */
	public void createAction() {
		hv_top_back_iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A null event is enough here because onKeyDown only checks the key code when it
				// handles BACK.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		brandcastreceive = new SendBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Comments.brand_scene);
		// With Comments.brand_permission given, only senders holding that permission reach this
		// receiver; it is unregistered in finish or onDestroy.
		this.registerReceiver(brandcastreceive, intentFilter, Comments.brand_permission, null);
		// 未获取到数据则执行
		if (SceneInfo.sceneinfo_list == null
				|| SceneInfo.sceneinfo_list.size() <= 0) {
			GetAllXml.init().createSceneXml();
		}
		setAdapter();
	}

	/**
	 * Builds one map per scene with keys _icon, _text and _normaltext, then appends the add cell;
	 * for example 3 scenes give 4 cells, positions 0 to 2 for scenes and 3 for add. Runs on create
	 * and on every ADAPTER_CHANGE message.
	 */
	private void setAdapter() {
		sceneinfo_list = SceneInfo.sceneinfo_list;// 获取场景信息
		// A new list and a new adapter are built on each call instead of updating the old ones.
		scene_items = new ArrayList<Map<String, Object>>();
		if (sceneinfo_list.size() != 0) {
			for (int i = 0; i < sceneinfo_list.size(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("_icon", R.drawable.scene_icon);
				item.put("_text", sceneinfo_list.get(i).getScene_name());
				item
						.put("_normaltext", Resource
								.getStringById(R.string.goon));
				scene_items.add(item);
			}
		}
		//最后一个默认是添加场景按钮
		Map<String, Object> item_last = new HashMap<String, Object>();
		// With no scenes the grid holds only this cell, at position 0.
		item_last.put("_icon", R.drawable.add);
		item_last.put("_text", "add");
		item_last.put("_normaltext", Resource.getStringById(R.string.goon));
		scene_items.add(item_last);
		adapter = new SceneAdapter(mContext, scene_items);
		gridview_video_list.setAdapter(adapter);
	}

	/**
	 * Makes one item per entry of TabViewInfo.conname, taking the icon from conicon at the same
	 * index, so conicon must be at least as long as conname.
	 */
	private List<ScenePopItemInfo> setPopItem() {// 添加窗口初始化
		List<ScenePopItemInfo> scenepopitem_list = new ArrayList<ScenePopItemInfo>();
		for (int i = 0; i < TabViewInfo.conname.length; i++) {
			// The anonymous listener cannot read the changing loop variable, so each item keeps
			// its own final copy of the index.
			final int seli = i;// 获取当前位置
			ScenePopItemInfo spitem_n = new ScenePopItemInfo();
			spitem_n.setTitle(getResources().getString(TabViewInfo.conname[i]));
			spitem_n.setIcon(getResources()
					.getDrawable(TabViewInfo.conicon[i]));
			spitem_n.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (qa != null) {
						qa.close();
					}
					scenecondialog.setSelectView(seli);
					Dialog dialog = scenecondialog.creatSceneItemCon();// 创建对话框

					// creatSceneItemCon may return null, and in that case nothing opens.
					if (dialog != null) {
						dialog.show();// 显示设备条件
					}
				}
			});
			scenepopitem_list.add(spitem_n);
		}
		return scenepopitem_list;
	}

	// 配置场景动作
	private void configAction(final int po) {

		// Builds a popup anchored on grid cell po. Its first item opens a name dialog with save,
		// cancel and delete, and the condition items from setPopItem follow it. po indexes both
		// sceneinfo_list and the grid, so it must name a scene cell, not the add cell.
		ScenePopItemInfo basiccon = new ScenePopItemInfo();
		basiccon.setTitle(getResources().getString(R.string.basiccon));
		basiccon.setIcon(getResources().getDrawable(R.drawable.config_d));
		basiccon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (qa != null) {
					qa.close();
				}
				builder = new AlertDialog.Builder(ScenePage.this);
				// Passing a real position makes setDialog prefill the current scene name.
				final View secondialog = setDialog(po);
				builder.setTitle(R.string.basiccon);
				builder.setView(secondialog);
				builder.setIcon(R.drawable.config_d);
				builder.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								EditText seconname_et = (EditText) secondialog
										.findViewById(R.id.seconname_et);
								// A blank or all-space name only shows a toast and sends nothing;
								// the dialog still closes, as the builder's buttons dismiss it.
								if (seconname_et.getText().toString()
										.trim().equals("")) {
									NormalToast
											.init()
											.setNormalT(R.string.name_no_null,
													Toast.LENGTH_SHORT);
								} else {
									String new_name = seconname_et.getText()
											.toString().trim();
									String sceneid = sceneinfo_list.get(po)
											.getScene_id();
									// The packet carries the scene id and the trimmed name. The
									// local list is not changed here, and the grid is rebuilt only
									// when an ADAPTER_CHANGE broadcast arrives.
									byte[] alart_name_bag = pr
											.getSceneAlartName(sceneid,
													new_name);
									bthread.setBag(alart_name_bag);
								}
							}
						});
				builder.setNegativeButton(R.string.cancle, null);
				builder.setNeutralButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String sceneid = sceneinfo_list.get(po)
										.getScene_id();
								// Delete queues its packet at once from the neutral button, with
								// no second confirmation.
								byte[] bag = pr.getSceneDelete(sceneid);
								bthread.setBag(bag);
							}
						});
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
			}
		});

		final List<ScenePopItemInfo> scenepopitem_list = setPopItem();
		// Must be set before the popup shows, so the condition dialogs opened from its items act
		// on this scene.
		scenecondialog.setSelectScene(po);// 根据选椐场景
		qa = new QuickAction(gridview_video_list.getChildAt(po),
				R.layout.scepopwindow);
		qa.addActionItem(basiccon);
		for (int i = 0; i < scenepopitem_list.size(); i++) {
			qa.addActionItem(scenepopitem_list.get(i));
		}
		qa.setAnimStyle(4);// 设置对话框显示风格
		qa.show();
	}

	/** 新增场景 */
	public void addAction() {

		// Uses its own builder, separate from the one used by configAction's rename dialog.
		builder1 = new AlertDialog.Builder(ScenePage.this);
		final View secondialog = setDialog(-1);// -1为新建标志
		builder1.setTitle(R.string.input_scenename);
		builder1.setView(secondialog);
		builder1.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText seconname_et = (EditText) secondialog
								.findViewById(R.id.seconname_et);
						if (seconname_et.getText().toString().trim().equals("")) {
							NormalToast.init().setNormalT(R.string.name_no_null,
									Toast.LENGTH_SHORT);
						} else {
							String new_name = seconname_et.getText().toString()
									.trim();
							//生成添加场景的协议
							byte[] bag = pr.getSceneAddNewScene(new_name);
							// As with rename, the grid changes only once a result broadcast
							// reaches the handler.
							bthread.setBag(bag);
						}
					}
				});
		builder1.setNegativeButton(R.string.cancle, null);
		AlertDialog alertdialog = builder1.create();
		alertdialog.show();
	}

	/** 设置对话框内容 */
	public View setDialog(int po) {
		// A new view is inflated for each dialog, so the rename and add dialogs never share an
		// EditText.
		final View secondialog = LayoutInflater.from(ScenePage.this).inflate(
				R.layout.securitycondialog, null);
		// 隐藏图片选择区域
		secondialog.findViewById(R.id.sce_ll).setVisibility(View.GONE);
		// For any value other than -1, po must be a valid index into sceneinfo_list.
		if (po != -1) {
			EditText et = (EditText) secondialog
					.findViewById(R.id.seconname_et);
			et.setText(sceneinfo_list.get(po).getScene_name());
		}
		return secondialog;
	}

	/** 设置文本信息 */
	public void setStrings() {
		room_top_tv.setText(R.string.scene);
		// Converts base_size from pixels to sp, subtracts 3 for English, then adds 3. For example,
		// 18 sp gives 21 in other languages and 18 in English.
		int size = getResources().getDimensionPixelSize(
				R.dimen.base_size);
		int size_sp = Util.init().px2sp(mContext, size);
		boolean isenglish = Resource.isEnglish(mContext);
		if (isenglish) {
			size_sp -= 3;
		}
		room_top_tv.setTextSize(size_sp + 3);
		// The theme is stored as a string with default "0". Integer.valueOf throws on non-numeric
		// text, and only theme 1 changes the title colour.
		String theme = spxml.getConfigSharedPreferences("theme", "0");
		int theme_i = Integer.valueOf(theme);
		if (theme_i == 1) {
			room_top_tv.setTextColor(Resource.getColor(theme_i));
		}
	}

	/** 设置图片 */
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(room_ll_bg);
		room_top_ll_bg.setBackgroundDrawable(iconinfo
				.getResourceDrawable(R.drawable.main_upbanner));
	}

	/** 换背景方法 */
	public void chageBackPic() {

	}

	/**
	 * Created during construction on the main thread, so every message it gets, including those
	 * posted from the receiver, is handled on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Comments.ADAPTER_CHANGE:// 处理文本
				String mess = (String) msg.obj;
				// The exact text "nothing" suppresses the toast; the grid is rebuilt either way.
				if (!mess.equals("nothing")) {
					NormalToast.init().setNormalT(mess, Toast.LENGTH_SHORT);
				}
				setAdapter();
				break;
			case Comments.SCENE_ADD:// 新增方法界面显示
				addAction();
				break;
			case Comments.SCENE_CON:// 配置界面
				// The object goes through String.valueOf before parsing, so any obj whose text is
				// an integer works; the receiver passes a String.
				int po = Integer.valueOf(String.valueOf(msg.obj));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("position", po);
				intent.putExtras(bundle);
				intent.setClass(ScenePage.this, SceneConfigPage.class);
				// With SINGLE_TOP, an existing SceneConfigPage at the top of the stack is reused
				// instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);// 跳转到配置界面
				break;
			default:
				break;
			}
		}
	};

	/** 自定义广播接收器 */
	public class SendBroadCastReceiver extends BroadcastReceiver {
		/**
		 * Copies the "handleid" extra into msg.what and the "message" string into msg.obj, leaving
		 * the handler to act on them.
		 */
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			int handleid = bundle.getInt("handleid");
			String mess = bundle.getString("message");
			Log.v(Comments.TAG, "接收广播");
			Message m = handler.obtainMessage(handleid, 0, 0, mess);
			handler.sendMessage(m);
		}
	}

	public void finish() {
		// finish can be reached more than once; the check unregisters only on the first call,
		// before the activity counts as finishing.
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.finish();
	}

	protected void onDestroy() {
		// Covers destruction that did not go through finish; after finish, isFinishing is true and
		// the receiver is left alone.
		if (!isFinishing()) {
			this.unregisterReceiver(brandcastreceive);
		}
		super.onDestroy();
	}

	/** 返回事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK finishes the page and reports the key as consumed; all other keys get the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
}
