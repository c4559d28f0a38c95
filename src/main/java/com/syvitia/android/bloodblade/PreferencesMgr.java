/*
 * An eagerly created singleton that reads and writes booleans, ints and strings in the private
 * "bloodblade" SharedPreferences file. It holds no Context, so each call takes one. Absent keys
 * read as false, 0 or "". Writes use commit, so they reach disk before returning and block the
 * calling thread.
 */
package com.syvitia.android.bloodblade;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesMgr {
	private static final String FILE = "bloodblade";
	private static final PreferencesMgr instance = new PreferencesMgr();

	public static PreferencesMgr getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(Context context, String key) {
		// A key stored under a different type throws ClassCastException from SharedPreferences.
		return prefs(context).getBoolean(key, false);
	}

	public void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
