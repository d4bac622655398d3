package com.valrelio.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrelio.util.Comments;

/**
 * The app's settings: String values in one SharedPreferences file of Comments.defaultContext,
 * looked up on each call so a new context is followed.
 */
public class SharedPreferencesXml {
	private static SharedPreferencesXml spxml = null;
	private static final String CONFIG = "config";

	public static SharedPreferencesXml init() {
		if (spxml == null) {
			spxml = new SharedPreferencesXml();
		}
		return spxml;
	}

	private SharedPreferences getSharedPreferences() {
		return Comments.defaultContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public String getConfigSharedPreferences(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public void setConfigSharedPreferences(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}
}
