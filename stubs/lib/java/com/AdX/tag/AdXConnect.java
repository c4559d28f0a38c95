// Stand-in for the AdX tracking SDK's AdXConnect: logs the events, reads the install referral.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	private static final String TAG = "AdXConnect";
	public static final int LOGLEVEL = 1;

	public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
		Log.i(TAG, "connect " + context.getPackageName() + " update=" + update + " loglevel=" + logLevel);
	}

	/**
	 * Only logs the event, where the real SDK sends it to the AdX tracking service.
	 */
	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i(TAG, "event " + event + " data=" + data + " currency=" + currency);
	}

	public static String getAdXReferral(Context context, int timeout) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("referral", "");
	}
}
