/*
 * The file is opened once, in the constructor, and the SharedPreferences is kept. Every write
 * commits and returns only after the disk write, so writes block the caller. Reading a key stored
 * under another type throws ClassCastException. getAll returns the platform's map, which must not
 * be modified.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences file. Absent keys read as "", false or 0.
 */
public class LocalStorage {

	private SharedPreferences preferences;

	public LocalStorage(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String readString(String key) {
		return preferences.getString(key, "");
	}

	public void writeString(String key, String value) {
		// commit writes synchronously, so a value is on disk once this returns.
		preferences.edit().putString(key, value).commit();
	}

	public boolean readBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void writeBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int readInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void writeInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean keyExists(String key) {
		// Unlike the readers, this tells an absent key apart from one stored as "", false or 0.
		return preferences.contains(key);
	}

	public Map<String, ?> getAll() {
		return preferences.getAll();
	}
}
