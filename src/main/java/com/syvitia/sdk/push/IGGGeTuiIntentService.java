/*
 * Handles broadcasts whose int "action" extra selects the work. Action 10001 carries a byte
 * payload that is parsed as JSON; its "m_qid" is reported to the server as arriving online or
 * offline, depending on whether this package's activity is on top. Action 10002 carries a
 * "clientid", which is compared with the id in IGGGeTuiPushStorageService. A different id is saved
 * and registered with the server together with the stored IGG id. Any other action, including 0
 * when the extra is absent, is ignored.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGeTuiIntentService extends BroadcastReceiver {
	private static final String TAG = "IGGGeTuiIntentService";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// getInt returns 0 when "action" is absent, and 0 falls to the default branch.
		Log.d(TAG, "onReceive() action:" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 推送消息
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d(TAG, "Get payload data:" + data);
				if (data != null) {
					try {
						JSONObject msg = new JSONObject(data);
						// A payload without "m_qid" makes getString throw JSONException, so
						// nothing is reported for it.
						String messageId = msg.getString("m_qid");
						Log.i(TAG, "Received messageId: " + messageId);

						String messageState = "";

						// Same state values as IGGGCMPushNotification.onMessage: online arrival in
						// the foreground, offline arrival in the background.
						if (isAppInForeground(context) == true) {
							Log.i(TAG, "Received message when app in foreground");
							messageState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
						} else {
							Log.i(TAG, "Received message when app in background");
							messageState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
						}

						Log.i(TAG, "State of queue to be updated to: " + messageState);
						IGGMobileDeviceService devService = new IGGMobileDeviceService();
						devService.markMessage(messageId, messageState, new IGGMobileDeviceService.messageMarkingListener() {

							@Override
							public void onMessageMarkingFinished(IGGError iggError, boolean result) {
								if (result == true) {
									Log.i(TAG, "markMessage success");
								} else {
									Log.i(TAG, "markMessage failed");
								}
							}
						});
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the broadcast is dropped without any
						// server call.
						Log.w(TAG, "Data format error:" + data);
						Log.w(TAG, "Data format error:" + e.getMessage());
					}
				}
			}

			break;

		case 10002:
			// 第三方应用需要将CID上传到第三方服务器,并存放到临时变量
			String registrationId = bundle.getString("clientid");
			Log.d(TAG, "registrationId:" + registrationId);

			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService();
			// Both values come from a new storage wrapper each time. An unset entry reads as
			// whatever LocalStorage returns for a missing key, which the equals test below
			// compares against.
			String regId = storageService.currentRegId();
			String iggId = storageService.currentIGGId();
			// A changed id is saved before the server call; a failed registration puts the old id
			// back, so the next broadcast of this id tries again. The IGG id comes from what
			// IGGGeTuiPushNotification.initialize stored, and adId is always "".
			if (!regId.equals(registrationId)) {
				storageService.setRegId(registrationId);

				Log.d(TAG, "storaged registrationId: " + regId);
				Log.d(TAG, "current registrationId: " + registrationId);
				IGGMobileDeviceService devService = new IGGMobileDeviceService();
				devService.registerDevice(registrationId, iggId, "", new IGGMobileDeviceService.DeviceRegistrationListener() {
					
					@Override
					public void onDeviceRegistrationFinished(IGGError iggError) {
						// The callback captures storageService and the previous regId so it can
						// restore the previous id after the receiver has returned.
						if (iggError.isOccurred()) {
							storageService.setRegId(regId);
							Log.d(TAG, "registrationId:" + registrationId + " Registered Device  failure");
						} else {
							Log.d(TAG, "registrationId:" + registrationId + " Registered Device  successfully");
						}
					}
				});
				
			} else {
				// A repeated broadcast of the same client id causes no server call.
				Log.d(TAG, "registrationId: " + registrationId + " has already been registered");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the SDK's context for both the ActivityManager and the package name when it is set, and
	 * falls back to the receiver's context only when it is not. In both branches, an empty task
	 * list or another package on top gives false.
	 */
	public boolean isAppInForeground(Context context) {
		
		if (IGGSDK.sharedInstance().getContext() != null) {
			ActivityManager am = (ActivityManager) IGGSDK.sharedInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().equals(IGGSDK.sharedInstance().getContext().getPackageName())) {
					return true;		
				}
			}
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (topActivity.getPackageName().equals(context.getPackageName())) {
					return true;		
				}
			}
		}
		
		return false;						
	}
}
