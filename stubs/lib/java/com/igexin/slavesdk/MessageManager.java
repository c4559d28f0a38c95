// Stand-in for the GeTui push SDK's MessageManager: gives the app a client id per install.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MessageManager {
	private static final String TAG = "MessageManager";
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		// Makes up a random client id kept in the app's prefs, rather than one issued by the push
		// service.
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Log.i(TAG, "service started, clientid " + clientId);
		Intent intent = new Intent("com.igexin.sdk.action.MESSAGE").setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void stopService(Context context) {
		Log.i(TAG, "service stopped");
	}
}
