/*
 * Chooses and caches the background image shown on layouts. changeDrawable builds one static
 * drawable, either decoded from a user-picked content URI stored in preferences or taken from a
 * bundled picture chosen by index. setBackPic applies that drawable, building it first when none
 * is cached. Because the drawable is static, every layout gets the same instance until
 * changeDrawable runs again.
 */
package com.valrelio.action;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.LinearLayout;

import com.valrelio.info.IconInfo;
import com.valrelio.util.Comments;
import com.valrelio.xml.SharedPreferencesXml;

import java.io.InputStream;

public class ChangeBackPicAction {

	private static ChangeBackPicAction changebackpicaction;
	private SharedPreferencesXml spxml;
	private static Drawable draw = null;
	private Context mContext;
	private IconInfo iconinfo;

	public ChangeBackPicAction() {
		spxml = SharedPreferencesXml.init();
		mContext = Comments.defaultContext;
		iconinfo = IconInfo.init();

	}

	public static ChangeBackPicAction init() {
		if (changebackpicaction == null) {
			changebackpicaction = new ChangeBackPicAction();
		}
		return changebackpicaction;
	}

	public void changeDrawable() {
		if (draw != null) {
			// Detaching the callback keeps the old drawable from holding on to the view it was
			// last drawn in.
			draw.setCallback(null);
			draw = null;
		}
		boolean islocalbackpic = Boolean
				.valueOf(spxml.getConfigSharedPreferences("islocalbackpic",
						"false"));
		if (islocalbackpic) {
			String uri_g = spxml
					.getConfigSharedPreferences("localbackpic", "");
			Uri uri = Uri.parse(uri_g);
			ContentResolver cr = mContext.getContentResolver();
			try {

				InputStream in = cr.openInputStream(uri);

				Bitmap bitmap = getBitmap(in);

				draw = new BitmapDrawable(bitmap);
				in.close();

			} catch (Exception e) {
				// Any exception while opening, decoding or closing the chosen picture falls back
				// to the bundled one.
				draw = getLocalDraw();
			}
		} else {
			draw = getLocalDraw();
		}

	}

	private Drawable getLocalDraw() {
		String backpic_id = spxml.getConfigSharedPreferences("backpic", "0");

		// The stored value is an index into Comments.back_pic; the default "0" picks the first
		// entry.
		String backpic_name = Comments.back_pic[Integer.valueOf(backpic_id)];

		return iconinfo.getResourceImage(backpic_name);
	}

	public void setBackPic(final LinearLayout layout) {
		Drawable d = layout.getBackground();
		if (d != null) {
			d.setCallback(null);

		}
		layout.setBackgroundDrawable(null);
		if (draw == null)
			changeDrawable();
		layout.setBackgroundDrawable(draw);
	}

	public void disposeBitmap() {
		System.gc();
		
	}

	public Bitmap getBitmap(InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// RGB_565 and a sample size of 4 cut memory: a 1024x768 picture decodes to 256x192 at two
		// bytes per pixel.
		opt.inSampleSize = 4;
		// 从输入流解码图片
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public Bitmap getBitmap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 4;
		// 获取资源图片
		return BitmapFactory.decodeResource(mContext.getResources(), resId, opt);
	}
}
