/*
 * Reads and changes the app locale through the Configuration of a given Context, and looks up
 * strings and drawables through Comments.defaultContext, which must be set first.
 */
package com.valrelio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Resource {

	public static void updateLange(Context context, Locale locale) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(config, dm);
	}
	public static Locale getLange(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		return config.locale;
	}
	/**
	 * The last test, on the language code, accepts any English variant such as en_GB, whatever the
	 * earlier tests return.
	 */
	public static boolean isEnglish(Context context)
	{
		if(getLange(context)==Locale.ENGLISH)
		{
			return true;
		}
		if(getLange(context)==Locale.US)
		{
			return true;
		}
		if(getLange(context)==(new Locale("en","US")))
		{
			return true;
		}
		if(getLange(context).getLanguage().equals("en"))
		{
			return true;
		}
		return false;
	}

	public static String getStringById(int id) {
		Context context = Comments.defaultContext;
		return context.getString(id);
	}

	public static Drawable getDrawableById(int id) {
		Context context = Comments.defaultContext;
		return context.getResources().getDrawable(id);
	}

	/**
	 * 1 gives black; any other value gives white.
	 */
	public static int getColor(int i) {
		if (i == 1) {
			return Color.BLACK;
		}
		return Color.WHITE;
	}
}
