// Stand-in for Google Play services' GoogleCloudMessaging: one registration id per install and sender.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String TAG = "GoogleCloudMessaging";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static GoogleCloudMessaging instance;
	private final SharedPreferences prefs;

	private GoogleCloudMessaging(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context);
		return instance;
	}

	/**
	 * Invents and stores a random id for each sender list instead of asking the GCM servers.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		String key = "regid:" + TextUtils.join(",", senderIds);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		Log.i(TAG, "registered " + key + " -> " + id);
		return id;
	}

	/**
	 * Forgets every stored id locally, and nothing reaches a server.
	 */
	public synchronized void unregister() throws IOException {
		prefs.edit().clear().commit();
		Log.i(TAG, "unregistered");
	}

	public void close() {
		Log.i(TAG, "closed");
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
