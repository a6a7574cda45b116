/*
 * Reads and writes single int or string values in Android SharedPreferences files opened in
 * private mode through the App.instance context. Each call opens the named file itself and shares
 * no state with other calls, and a null or empty name falls back to the file "cache_datas".
 */
package com.fm.studio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.fm.studio.App;

public class PrefsCache {

	/**
	 * 
	 * @param filename
	 *            缓存名
	 */
	public static int getInt(String filename, String key, int defValue) {
		SharedPreferences preferences;
		if (TextUtils.isEmpty(filename))
			preferences = App.instance.getSharedPreferences("cache_datas", Context.MODE_PRIVATE);
		else
			preferences = App.instance.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}

	/**
	 * 
	 * @param filename
	 *            缓存名
	 */
	public static void putString(String filename, String key, String value) {
		SharedPreferences preferences;
		if (TextUtils.isEmpty(filename))
			preferences = App.instance.getSharedPreferences("cache_datas", Context.MODE_PRIVATE);
		else
			preferences = App.instance.getSharedPreferences(filename, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// commit writes synchronously, so the value is persisted when the method returns; its
		// boolean result is discarded.
		editor.putString(key, value).commit();
	}

	/**
	 * 
	 * @param filename
	 *            缓存名
	 */
	public static String getString(String filename, String key, String defValue) {
		SharedPreferences preferences;
		if (TextUtils.isEmpty(filename))
			preferences = App.instance.getSharedPreferences("cache_datas", Context.MODE_PRIVATE);
		else
			preferences = App.instance.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
}
