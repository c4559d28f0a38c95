/*
 * Each message gets a new partial wake lock, stored in a static SparseArray under an id that also
 * travels in the service intent's extra. completeWakefulIntent reads that id back, releases the
 * lock and removes it. The id counter and the map are shared across the process and guarded by the
 * map's lock.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands them to IGGGCMIntentService holding a wake lock, which
 * completeWakefulIntent releases.
 */
public class IGGGcmBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "IGGGcmBroadcastReceiver";
	private static final String EXTRA_WAKE_LOCK_ID = "com.syvitia.sdk.push.WAKE_LOCK_ID";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive: " + intent.getAction());
		// The copy keeps the message's action and extras for the service.
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context, IGGGCMIntentService.class));
		PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		synchronized (wakeLocks) {
			service.putExtra(EXTRA_WAKE_LOCK_ID, nextId);
			wakeLocks.put(nextId++, wakeLock);
		}
		// The lock is acquired before startService, so the device stays awake until the service
		// releases it.
		wakeLock.acquire();
		context.startService(service);
	}

	public static void completeWakefulIntent(Intent intent) {
		// An intent without the extra reads as 0. Ids start at 1, so no lock is released for it.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				wakeLocks.remove(id);
			}
		}
	}
}
