// Stand-in for the GCM helper library's GCMRegistrar: the stand-in device supports GCM.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";

	/**
	 * Never throws, while the library throws UnsupportedOperationException on devices lacking GCM.
	 */
	public static void checkDevice(Context context) {
		Log.i(TAG, "device supports GCM");
	}

	public static void checkManifest(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new IllegalStateException("No receiver for com.google.android.c2dm.intent.RECEIVE");
	}
}
