/*
 * Shows one swipeable control page for each configured appliance whose type id is "1", "2" or "3",
 * and turns taps on each page's buttons into commands run on background threads. onCreate sets up
 * the shared helpers, then calls findAllViews, setStrings, setImages and createAction in that
 * order. createAction reads ApplianceInfo.appinfo_list, builds the pages with createAppTV,
 * createAppCondition or createAppHT, and attaches the pager adapter and the row of indicator dots.
 * Each button looks up a key in its appliance's action map through sendCommand. The plus and minus
 * buttons on type "2" pages step through sorted sub-action keys through sendSubCommand, and both
 * send methods share one 300 ms click throttle.
 */
package com.valrelio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.action.ChangeBackPicAction;
import com.valrelio.info.ApplianceInfo;
import com.valrelio.interfaces.IActivity;
import com.valrelio.thread.BackgroundThread;
import com.valrelio.thread.SendThread;
import com.valrelio.util.Comments;
import com.valrelio.util.GetAllXml;
import com.valrelio.util.Protocol;
import com.valrelio.util.Resource;
import com.valrelio.util.Util;
import com.valrelio.view.NormalToast;
import com.valrelio.view.TouchLight;
import com.valrelio.view.TouchLight_src;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppliancePage extends Activity implements IActivity {
    private TouchLight touch;
	TextView textView;
	/**
	 * One indicator dot per page, with the same index as list, so dot i marks pager page i.
	 */
	TextView[] textViews;
	private ViewPager viewPager;
	LayoutInflater inflater;
	/**
	 * Page views in pager order; MyAdapter returns these same instances by position, so each page
	 * keeps its state while the activity lives.
	 */
	ArrayList<View> list;
	private LinearLayout group;
	int cur_view = 0;
	/**
	 * Refers to the same list as ApplianceInfo.appinfo_list, so the click handlers see the same
	 * entries whichever of the two they go through.
	 */
	private List<ApplianceInfo> infolist;
	private Context context;
	private Protocol pr;
	/**
	 * Each page builder overwrites the field pair for its type, so after createAction these fields
	 * point to the last page built of each type.
	 */
	private LinearLayout app_host_ll_bg;
	private LinearLayout con_room_top_ll_bg;
	private TextView con_room_top_tv;
	private LinearLayout ht_room_top_ll_bg;
	private TextView ht_room_top_tv;
	private LinearLayout tv_room_top_ll_bg;
	private TextView tv_room_top_tv;
	private BackgroundThread bgthread;
	/**
	 * Time in ms of the last accepted send, or -1 before the first one, which makes the first
	 * click pass the 300 ms check. Both send methods read and write it, so the gap applies across
	 * normal and sub-commands.
	 */
	private long send_time = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.app_pages);
		this.inflater = this.getLayoutInflater();
		this.context = getApplicationContext();
        
        Comments.defaultContext = context;
        pr = Protocol.init();
		bgthread = BackgroundThread.init();
		touch = TouchLight.init();
		
		// This order matters: setImages needs app_host_ll_bg, and createAction needs viewPager and
		// group, all of which findAllViews assigns.
		findAllViews();
		setStrings();
		setImages();
		createAction();
	}

	@Override
	public void findAllViews() {
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		group = (LinearLayout) this.findViewById(R.id.viewGroup);
		app_host_ll_bg = (LinearLayout)findViewById(R.id.app_host_ll_bg);
		
	}

	@Override
	public void createAction() {

		// If the shared appliance list is missing or empty, GetAllXml is asked to build it;
		// infolist then takes whatever ApplianceInfo.appinfo_list holds after that call.
		if (ApplianceInfo.appinfo_list == null || ApplianceInfo.appinfo_list.size() <= 0) {
			GetAllXml.init().createAppliacneXml();
		}
		infolist = ApplianceInfo.appinfo_list;

		list = new ArrayList<View>();

		// With no appliances, three placeholder pages are built with position -1. The pages show
		// in the order TV, condition, HT. Position -1 keeps the default title and leaves
		// sendCommand with no action map, so their buttons send nothing.
		if (infolist.size() <= 0) {
			View v_condition = createAppCondition(-1);
			View v_tv = createAppTV(-1);
			View v_ht = createAppHT(-1);

			list.add(v_tv);
			list.add(v_condition);
			list.add(v_ht);
			
		} else {
			// The builders receive i, the index into infolist, and not the page index. Entries
			// with any other type id get no page, so the two indexes can differ: types "1", "5",
			// "2" give two pages, built with positions 0 and 2.
			for (int i = 0; i < infolist.size(); i++) {
				ApplianceInfo info = infolist.get(i);
				String type = info.getApp_tid();
				if (type.equals("1")) {
					View v_tv = createAppTV(i);
					list.add(v_tv);
				} else if (type.equals("2")) {
					View v_condition = createAppCondition(i);
					list.add(v_condition);
				} else if (type.equals("3")) {
					View v_ht = createAppHT(i);
					list.add(v_ht);
				}
			}
		}

		textViews = new TextView[list.size()];

		for (int i = 0; i < list.size(); i++) {
			textView = new TextView(this);
			// group.addView uses these 10x10 params with 7 px side margins, so they replace the
			// plain params set on the dot just below.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(10, 10);
			ll.setMargins(7, 0, 7, 0);
			textView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			textViews[i] = textView;
			// The dot for the first page shown is highlighted with main_deskpos2 and the rest use
			// main_deskpos1; onPageSelected keeps this in step as the user swipes.
			if (i == cur_view) {
				textViews[i].setBackgroundResource(R.drawable.main_deskpos2);
			} else {
				textViews[i].setBackgroundResource(R.drawable.main_deskpos1);
			}
			group.addView(textViews[i], ll);
		}
		viewPager.setAdapter(new MyAdapter());// 适配器
		viewPager.setOnPageChangeListener(new MyListener());// 监听器

		viewPager.setCurrentItem(cur_view);

	}

	@Override
	public void setStrings() {
		
	}

	@Override
	public void setImages() {
		ChangeBackPicAction.init().setBackPic(app_host_ll_bg);
	}

	@Override
	public void chageBackPic() {

	}

	/**
	 * Serves the prebuilt views in list directly. Each view is also its own key object, which is
	 * why isViewFromObject compares by identity. instantiateItem adds the view to the pager and
	 * destroyItem removes it again.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports POSITION_UNCHANGED, so existing pages are kept as
			// they are when the adapter is notified of changes.
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

	}

	class MyListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * position is the selected page index. Its dot is highlighted and every other dot is reset.
		 */
		@Override
		public void onPageSelected(int position) {

			// With three dots and position 1, dot 1 gets main_deskpos2 and dots 0 and 2 get
			// main_deskpos1.
			for (int i = 0; i < textViews.length; i++) {
				textViews[position].setBackgroundResource(R.drawable.main_deskpos2);
				if (position != i) {
					textViews[i].setBackgroundResource(R.drawable.main_deskpos1);
				}
			}

		}

	}

	
	/**
	 * Builds the page for an appliance of type "2". position is its index in infolist, or -1 for a
	 * placeholder. con_t sends key "31", six image buttons send keys "1" to "4", "14" and "15",
	 * nine text buttons send "5" to "13", and the plus and minus images step through the sorted
	 * sub-action keys.
	 */
	private View createAppCondition(final int position) {
		View v = inflater.inflate(R.layout.app_condition, null);
		ImageView hv_top_back_iv = (ImageView)v.findViewById(R.id.hv_top_back_iv);
		hv_top_back_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		

		con_room_top_ll_bg = (LinearLayout)v.findViewById(R.id.room_top_ll_bg);
		con_room_top_tv = (TextView)v.findViewById(R.id.room_top_tv);
		// Title size: base_size in pixels is converted to sp, lowered by 3 for English, then set 3
		// larger. A conversion result of 16 gives 19 sp, or 16 sp in English; setTextSize takes sp
		// here.
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);
		size = Util.init().px2sp(context, size);
		if(Resource.isEnglish(context)){
			size -= 3;
		}
		
		con_room_top_tv.setTextSize(size + 3);
		
		con_room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
		// Default title, which is replaced by the appliance name when position points at a real
		// entry.
		con_room_top_tv.setText(R.string.app_top);

		if (infolist.size() > 0 && position != -1) {
			String name = infolist.get(position).getApp_name();
			con_room_top_tv.setText(name);
		}
		
		ImageView con_t = (ImageView) v.findViewById(R.id.con_t);
		con_t.setOnTouchListener(touch);
		con_t.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCommand(position, "31");
				
			}
		});
		
		ImageView app1, app2, app3, app4, app14, app15;
		app1 = app2 = app3 = app4 = app14 = app15 = null;

		// Each slot is filled inside the loop below from the id at the same index of imgs_id.
		final ImageView[] imgs = new ImageView[] { app1, app2, app3, app4, app14, app15 };

		final int[] imgs_id = new int[] { R.id.con_1, R.id.con_2, R.id.con_3, R.id.con_4, R.id.con_14,
				R.id.con_15 };

		for (int i = 0; i < imgs.length; i++) {
			final int ii = i;
			imgs[i] = (ImageView) v.findViewById(imgs_id[i]);
			imgs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Index to key: 0 to 3 give "1" to "4", 4 gives "14" and 5 gives "15".
					String key = "1";
					if (ii == 0) {
						key = "1";
					} else if (ii == 1) {
						key = "2";
					} else if (ii == 2) {
						key = "3";
					} else if (ii == 3) {
						key = "4";
					} else if (ii == 4) {
						key = "14";
					} else if (ii == 5) {
						key = "15";
					}
					sendCommand(position, key);
				}
				
			});
			// Only indexes 2 to 5 get the touch highlight listener; the first two buttons have the
			// click handler alone.
			if (i >= 2) {
				imgs[i].setOnTouchListener(touch);
			}
		}
		TextView app_1, app_2, app_3, app_4, app_5, app_6, app_7, app_8, app_9;
		app_1 = app_2 = app_3 = app_4 = app_5 = app_6 = app_7 = app_8 = app_9 = null;

		final TextView[] tvs = new TextView[] { app_1, app_2, app_3, app_4, app_5, app_6, app_7, app_8, app_9, };

		final int[] tvs_id = new int[] { R.id.con_5, R.id.con_6, R.id.con_7, R.id.con_8, R.id.con_9, R.id.con_10,
				R.id.con_11, R.id.con_12, R.id.con_13, };

		for (int i = 0; i < tvs.length; i++) {
			final int ii = i;
			tvs[i] = (TextView) v.findViewById(tvs_id[i]);
			tvs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index plus 5, so con_5 sends "5" and con_13 sends "13", filling the gap
					// between image keys "4" and "14".
					String key = String.valueOf(ii + 5);
					sendCommand(position, key);
					
				}
			});
		}
		final String wendu = Resource.getStringById(R.string.wendu);
		final TextView con_tv_temputer = (TextView)v.findViewById(R.id.con_tv_temputer);
		ImageView con_iv_tem_add = (ImageView)v.findViewById(R.id.con_iv_tem_add);
		ImageView con_iv_tem_plus = (ImageView)v.findViewById(R.id.con_iv_tem_plus);
		
		con_iv_tem_add.setOnTouchListener(touch);
		con_iv_tem_plus.setOnTouchListener(touch);
		
		
		// Sub-action keys are numeric strings. They are sorted as numbers, so "9" comes before
		// "18"; a key that does not parse as an integer makes Sort throw NumberFormatException.
		Map<String, String> subactions = null;
		if(infolist.size() > 0 && position != -1){
			subactions = infolist.get(position).getSubactions();
		}
		
		int[] keys_int = null;
		int begin = 0;
		
		if(subactions != null && subactions.size() > 0){
			Set<String> keys = subactions.keySet();
			String[] keys_s = new String[keys.size()];
			keys.toArray(keys_s);
			
			keys_int = Sort(keys_s);
			
			// The display starts at the smallest key, which matches begin = 0.
			if(keys_int.length > 0){
				String first = String.valueOf(keys_int[begin]);
				con_tv_temputer.setText(first + " " + wendu);
			}
		}
		
		// The sorted keys and the current index live on the shared entry, not in locals, so each
		// click reads the latest index. With no sub-actions null is stored, and the plus and minus
		// handlers then send nothing.
		if(infolist.size() > 0 && position != -1){
			ApplianceInfo.appinfo_list.get(position).setKeys_int(keys_int);
			ApplianceInfo.appinfo_list.get(position).setBegin(begin);
		}
		
		// Steps up one key. With keys [16, 18, 20] and index 2, the next index 3 is past the end,
		// so the max toast shows and the index stays 2. With index 0, key 18 is sent, the display
		// shows 18 and index 1 is stored.
		con_iv_tem_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(position != -1){
					int[] keys_ints = ApplianceInfo.appinfo_list.get(position).getKeys_int();
					int begin = ApplianceInfo.appinfo_list.get(position).getBegin();
					
					if(keys_ints != null && keys_ints.length > 0){
						begin ++;
						if(begin >= keys_ints.length){
							NormalToast.init().setNormalT(R.string.max, Toast.LENGTH_SHORT);
							begin --;//恢复到正确值
						}else{
							boolean is = sendSubCommand(position, keys_ints[begin]);
							// Returning here skips setBegin, so a throttled or failed send leaves
							// both the stored index and the display as they were.
							if(!is) return;
							//还原，如果发送失败的话
							String first = String.valueOf(keys_ints[begin]);
							con_tv_temputer.setText(first + " " + wendu);
						}
					}
					ApplianceInfo.appinfo_list.get(position).setBegin(begin);
				}
				
			}
		});
		
		// Mirrors the handler above going down: index 0 is the floor, and going below it shows the
		// min toast and sends nothing.
		con_iv_tem_plus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(position != -1){
					int[] keys_int = ApplianceInfo.appinfo_list.get(position).getKeys_int();
					int begin = ApplianceInfo.appinfo_list.get(position).getBegin();
					
					if(keys_int != null && keys_int.length > 0){
						begin --;
						if(begin < 0){
							NormalToast.init().setNormalT(R.string.min, Toast.LENGTH_SHORT);
							begin ++;//恢复到正确值
						}else{
							boolean is = sendSubCommand(position, keys_int[begin]);
							if(!is) return;
							//还原，如果发送失败的话
							String first = String.valueOf(keys_int[begin]);
							con_tv_temputer.setText(first + " " + wendu);
						}
					}

					ApplianceInfo.appinfo_list.get(position).setBegin(begin);
				}
				
			}
		});

		return v;
	}
	
	/**
	 * Parses each string as an int and sorts ascending: {"20", "16", "18"} becomes [16, 18, 20].
	 * An empty input gives an empty array.
	 */
	public int[] Sort(String[] key){
		int[] new_sort = new int[key.length];
		for(int i = 0 ; i < key.length ; i ++){
			new_sort[i] = Integer.valueOf(key[i]);
		}
		Arrays.sort(new_sort);
		return new_sort;
	}
	
	/**
	 * Builds the page for an appliance of type "1": the back image finishes the activity, and 27
	 * image buttons send keys "1" to "27" (index plus 1), each with the TouchLight_src listener.
	 */
	private View createAppTV(final int position) {
		View v = inflater.inflate(R.layout.app_control_tv, null);
		

		tv_room_top_ll_bg = (LinearLayout)v.findViewById(R.id.room_top_ll_bg);
		tv_room_top_tv = (TextView)v.findViewById(R.id.room_top_tv);
		
		tv_room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
		tv_room_top_tv.setText(R.string.app_top);
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);
		size = Util.init().px2sp(context, size);
		boolean isenglish = Resource.isEnglish(context);
		if(isenglish){
			size -= 3;
		}
		tv_room_top_tv.setTextSize(size + 3);
		if (infolist.size() > 0 && position != -1) {
			String name = infolist.get(position).getApp_name();
			tv_room_top_tv.setText(name);
		}
		
		ImageView hv_top_back_iv = (ImageView)v.findViewById(R.id.hv_top_back_iv);
		hv_top_back_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		ImageView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9, tv_10, tv_11, tv_12, tv_13, tv_14, tv_15, tv_16, tv_17, tv_18, tv_19, tv_20, tv_21, tv_22, tv_23, tv_24, tv_25, tv_26, tv_27;
		tv_1 = tv_2 = tv_3 = tv_4 = tv_5 = tv_6 = tv_7 = tv_8 = tv_9 = tv_10 = tv_11 = tv_12 = tv_13 = tv_14 = tv_15 = tv_16 = tv_17 = tv_18 = tv_19 = tv_20 = tv_21 = tv_22 = tv_23 = tv_24 = tv_25 = tv_26 = tv_27 = null;

		final ImageView[] imgs = new ImageView[] { tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9, tv_10, tv_11,
				tv_12, tv_13, tv_14, tv_15, tv_16, tv_17, tv_18, tv_19, tv_20, tv_21, tv_22, tv_23, tv_24, tv_25,
				tv_26, tv_27 };

		final int[] img_id = new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
				R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15,
				R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19, R.id.tv_20, R.id.tv_21, R.id.tv_22, R.id.tv_23,
				R.id.tv_24, R.id.tv_25, R.id.tv_26, R.id.tv_27, };

		for (int i = 0; i < imgs.length; i++) {
			final int ii = i;
			imgs[i] = (ImageView) v.findViewById(img_id[i]);
			imgs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendCommand(position, String.valueOf(ii + 1));
				}
			});
			imgs[i].setOnTouchListener(TouchLight_src.init());
		}
		return v;
	}

	/**
	 * Builds the page for an appliance of type "3": 25 image buttons send keys "1" to "25" (index
	 * plus 1) through sendCommand.
	 */
	private View createAppHT(final int position) {
		View v = inflater.inflate(R.layout.app_control_ht, null);

		ht_room_top_ll_bg = (LinearLayout)v.findViewById(R.id.room_top_ll_bg);
		ht_room_top_tv = (TextView)v.findViewById(R.id.room_top_tv);
		
		ht_room_top_ll_bg.setBackgroundDrawable(iconinfo.getResourceDrawable(R.drawable.main_upbanner));
		ht_room_top_tv.setText(R.string.app_top);
		
		int size = getResources().getDimensionPixelSize(R.dimen.base_size);
		size = Util.init().px2sp(context, size);
		
		boolean isenglish = Resource.isEnglish(context);
		if(isenglish){
			size -= 3;
		}
		
		ht_room_top_tv.setTextSize(size + 3);
		if (infolist.size() > 0 && position != -1) {
			String name = infolist.get(position).getApp_name();
			ht_room_top_tv.setText(name);
		}
		
		ImageView hv_top_back_iv = (ImageView)v.findViewById(R.id.hv_top_back_iv);
		hv_top_back_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		ImageView ht_1, ht_2, ht_3, ht_4, ht_5, ht_6, ht_7, ht_8, ht_9, ht_10, ht_11, ht_12, ht_13, ht_14, ht_15, ht_16, ht_17, ht_18, ht_19, ht_20, ht_21, ht_22, ht_23, ht_24, ht_25;
		ht_1 = ht_2 = ht_3 = ht_4 = ht_5 = ht_6 = ht_7 = ht_8 = ht_9 = ht_10 = ht_11 = ht_12 = ht_13 = ht_14 = ht_15 = ht_16 = ht_17 = ht_18 = ht_19 = ht_20 = ht_21 = ht_22 = ht_23 = ht_24 = ht_25 = null;

		final ImageView[] imgs = new ImageView[] { ht_1, ht_2, ht_3, ht_4, ht_5, ht_6, ht_7, ht_8, ht_9, ht_10, ht_11,
				ht_12, ht_13, ht_14, ht_15, ht_16, ht_17, ht_18, ht_19, ht_20, ht_21, ht_22, ht_23, ht_24, ht_25 };

		final int[] img_id = new int[] { R.id.ht_1, R.id.ht_2, R.id.ht_3, R.id.ht_4, R.id.ht_5, R.id.ht_6, R.id.ht_7,
				R.id.ht_8, R.id.ht_9, R.id.ht_10, R.id.ht_11, R.id.ht_12, R.id.ht_13, R.id.ht_14, R.id.ht_15,
				R.id.ht_16, R.id.ht_17, R.id.ht_18, R.id.ht_19, R.id.ht_20, R.id.ht_21, R.id.ht_22, R.id.ht_23,
				R.id.ht_24, R.id.ht_25, };

		for (int i = 0; i < imgs.length; i++) {
			final int ii = i;
			imgs[i] = (ImageView) v.findViewById(img_id[i]);
			imgs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendCommand(position, String.valueOf(ii + 1));
				}
			});
			// The empty statement leaves indexes 15 to 20 (ht_16 to ht_21) without a touch
			// listener; every other button gets TouchLight_src.
			if (i == 15 || i == 16 || i == 17 || i == 18 || i == 19 || i == 20)
				;
			else {
				imgs[i].setOnTouchListener(TouchLight_src.init());
			}
		}

		return v;
	}

	/**
	 * A click within 300 ms of the last accepted send shows the clickslow toast and is dropped
	 * without moving send_time. An accepted click updates send_time before the lookup, so it
	 * counts for the throttle even if it sends nothing. A missing map, a missing key, "-1" or an
	 * empty command sends nothing, without any message.
	 */
	private void sendCommand(int position, String key) {
		if(System.currentTimeMillis() - send_time < 300){
			NormalToast.init().setToast_NoDelay(Resource.getStringById(R.string.clickslow), 1500);
			return;
		}
		send_time = System.currentTimeMillis();
		Map<String, String> actions = null;
		if (infolist.size() > 0 && position != -1) {
			actions = infolist.get(position).getActions();
		}
		if (actions != null) {
			final String command = actions.get(key);
			if (command != null && !command.equals("-1")  && !command.equals("")) {
				// The command string goes to pr.getRequestBag, and the resulting bytes go to a
				// SendThread started on its own thread, off the UI thread.
				byte[] bag = pr.getRequestBag(command);
				new Thread(new SendThread(bag)).start();

			}
		}
	}
	
	/**
	 * Same throttle as sendCommand, but reports false so the caller keeps its index. The int key
	 * is looked up as its decimal string, so 18 becomes "18". It returns true only after a send
	 * thread starts; any lookup miss shows the unknow_err toast and returns false.
	 */
	private boolean sendSubCommand(int position, int key){
		if(System.currentTimeMillis() - send_time < 300){
			NormalToast.init().setToast_NoDelay(Resource.getStringById(R.string.clickslow), 1500);
			return false;
		}
		send_time = System.currentTimeMillis();
		
		if(infolist.size() > 0 && position != -1){
			Map<String, String> subactions = infolist.get(position).getSubactions();
			if (subactions != null && subactions.size() > 0) {
				final String command = subactions.get(String.valueOf(key));
				if (command != null && !command.equals("-1") && !command.equals("")) {
					byte[] bag = pr.getRequestBag(command);
					new Thread(new SendThread(bag)).start();
					return true;
				}
			}
		}
		NormalToast.init().setToast_NoDelay(Resource.getStringById(R.string.unknow_err), Toast.LENGTH_SHORT);
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Each page's back image also calls this directly with a null event. Only the BACK
			// branch runs then, so super never receives null from those calls.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
