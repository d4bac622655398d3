/*
 * Fills a grid with one ImageView per file name, fetching each bitmap from the shared BitmapCache
 * by a derived name, the directory path and the file name. clearImages blanks the bitmaps of the
 * cells currently in the last grid seen.
 */
package com.valrelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelio.util.BitmapCache;
import com.valrelio.util.Util;

public class PicSeeGridAdapter extends BaseAdapter {
	private String path;
	private String filenames[];
	private Context context;
	private BitmapCache bitcache;
	private ViewGroup grid;

	public PicSeeGridAdapter(String path, String filenames[], Context context) {
		this.path = path;
		this.filenames = filenames;
		this.context = context;
		bitcache = BitmapCache.getInstance();
	}

	/**
	 * Only replaces the array; the grid redraws with the new names once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setArray(String data[]) {
		filenames = data;
	}

	public int getCount() {
		return filenames.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview = null;
		// Remembers the parent grid so clearImages can reach its visible children later.
		grid = parent;
		if (convertView == null) {
			// 当缓存不存在的时候，才重新new出对象。
			imageview = new ImageView(context);
		} else {
			imageview = (ImageView) convertView;
		}
		// The kind passed to the cache is 2 for up to 18 files and 1 for more; with 19 files every
		// cell requests kind 1.
		int kind = 2;
		if (getCount() > 18)
			kind = 1;
		// The file name is kept as the view's tag so code holding the view can find which file it
		// shows.
		imageview.setTag(filenames[position]);
		imageview.setBackgroundDrawable(null);
		Bitmap bit = bitcache.getBitmap(
				Util.init().getNameByFlag(filenames[position], ".jpg"), path,
				filenames[position], kind);
		imageview.setImageBitmap(bit);
		imageview.setScaleType(ImageView.ScaleType.CENTER);
		imageview.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		imageview.setPadding(4, 4, 4, 4);
		return imageview;
	}

	/**
	 * Only the children currently attached to the grid are cleared, and each child is cast to
	 * ImageView.
	 */
	public void clearImages() {
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			ImageView v = (ImageView) grid.getChildAt(i);
			v.setImageBitmap(null);
		}
	}

}
