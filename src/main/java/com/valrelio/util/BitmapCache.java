package com.valrelio.util;

import android.graphics.Bitmap;

import com.valrelio.view.getPic;

import java.util.HashMap;

/**
 * Thumbnails of the picture browser, keyed by id (the file name without ".jpg").
 */
public class BitmapCache {
	private static BitmapCache cache = null;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * The cached thumbnail, or dirpath + filename loaded at the size of kind (getPic).
	 */
	public synchronized Bitmap getBitmap(String id, String dirpath, String filename, int kind) {
		Bitmap bit = bitmaps.get(id);
		if (bit == null) {
			bit = getPic.getBitmapByLM(dirpath + filename, kind);
			if (bit != null) {
				bitmaps.put(id, bit);
			}
		}
		return bit;
	}

	public synchronized void deleteByID(String id) {
		bitmaps.remove(id);
	}

	public synchronized void clearCache() {
		bitmaps.clear();
	}
}
