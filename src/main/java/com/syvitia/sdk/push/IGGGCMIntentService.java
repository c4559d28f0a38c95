/*
 * Handles GCM intents in a background IntentService. onHandleIntent asks GoogleCloudMessaging for
 * the message type. Send-error and deleted types are only logged. A normal message is first
 * reported to the server through IGGGCMPushNotification.onMessage and then shown as a status-bar
 * notification built from its "msg" extra. Tapping that notification opens the package's launch
 * activity, which is found through PackageManager and loaded with Class.forName. Each intent then
 * ends with IGGGcmBroadcastReceiver.completeWakefulIntent, whether its extras were empty or its
 * type matched nothing.
 */
package com.syvitia.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class IGGGCMIntentService extends IntentService {	

	protected static final String TAG = "GCMIntentService";

	/**
	 * The system creates the service through this constructor; it passes TAG as the IntentService
	 * name, which names its worker thread.
	 */
	public IGGGCMIntentService() { this(TAG); }
	/**
	 * Although the parameter is called senderId, it is used only as the IntentService name.
	 */
	public IGGGCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * Runs on the IntentService worker thread, one queued intent at a time, so the sleeps below
	 * delay only this service's later intents.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("IGGGCMIntentService", "--------onHandleIntent------");
		Context context = getApplicationContext();
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Get the GCM message type of the intent
		String messageType = gcm.getMessageType(intent);
		// An empty extras bundle skips every branch but still reaches the completion call at the
		// end.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.e("onHandleIntent", "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.e("onHandleIntent", "Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Holds the worker for a while before handling the message
				for (int i=0; i<4; i++) {
					Log.i(TAG, "Working... " + (i+1) + "/" + 4 + " @ " + SystemClock.elapsedRealtime());
					// Four rounds of 4000 ms make a delay of about 16 seconds. An interruption is
					// only logged and ends that one round early; the loop still runs all four.
					try { Thread.sleep(4000); } catch (InterruptedException e) { 
						Log.e("onHandleIntent", e.getMessage());
					}
				}
				// The arrival is reported to the server before the notification is shown, and both
				// steps read the same "msg" extra.
				IGGGCMPushNotification.onMessage(context, intent);
				
				messageHandler(context, intent);
			}
		}
		// Reached after every branch, including unmatched types and empty extras.
		IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/******
	 * Looks up the launch activity by reflection and shows the "msg" extra
	 * of the intent as a notification.
	 * @param context
	 * @param intent
	 */
	protected void messageHandler(Context context,Intent intent){
		String text;
		try {
			Class<?> launchActivity = getLaunchActivity(context);
			text = intent.getExtras().getString("msg");
			generateNotification(context, text,launchActivity);
		} catch (ClassNotFoundException e) {
			// If the launch activity class cannot be loaded, no notification is shown, although
			// onMessage has already reported the arrival.
			e.printStackTrace();
		}
	}	
	
	/**
	 * Subclasses can override notificationTitle and notificationIcon to change what
	 * generateNotification shows. The defaults are the SDK's app_name string and sdk_gcm drawable.
	 */
	protected String notificationTitle(Context ctx){
		return ctx.getString(com.syvitia.sdk.R.string.app_name);
	}
	
	protected int notificationIcon(Context ctx){
		return com.syvitia.sdk.R.drawable.sdk_gcm;
	}
	
	/**
	 * Issued a notice in system notification bar.
	 */
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String message, Class<?> launchActivity) {
		int icon = notificationIcon(context);
		String title = notificationTitle(context);
		
		
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the launch activity
		// forward rather than stacking a new one.
		Intent notificationIntent = new Intent(context, launchActivity);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and flags 0, getActivity returns the already-held PendingIntent when
		// an equal one exists, so every notification shares one click target.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification(icon, message, System.currentTimeMillis());
		
		// Set the title, text and click action of the notification
		notification.setLatestEventInfo(context, title, message,
				pendingIntent);
		// Auto-cancel removes the notification when it is tapped. The defaults ask for lights
		// only, with no sound or vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		// Show the notification with id 0
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The id is fixed at 0, so each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);
	}
	
	@SuppressWarnings("unchecked")
	protected Class<?> getLaunchActivity(Context context)
			throws ClassNotFoundException {
		// getLaunchIntentForPackage gives the MAIN/LAUNCHER activity of this package.
		// Class.forName loads that class name and throws ClassNotFoundException when it cannot be
		// found.
		String packageName = context.getApplicationContext().getPackageName();
		String classname = context.getPackageManager()
				.getLaunchIntentForPackage(packageName).getComponent()
				.getClassName();
		return Class.forName(classname);
	}
}
