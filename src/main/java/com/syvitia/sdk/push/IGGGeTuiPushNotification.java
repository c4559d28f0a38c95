/*
 * Provides the push interface by starting and stopping the com.igexin MessageManager service, as a
 * lazily created singleton. initialize saves the current session's IGG id into
 * IGGGeTuiPushStorageService when it differs from the stored one, so IGGGeTuiIntentService can
 * send it when a client id arrives. It then starts MessageManager with the SDK context.
 * isSupported keeps its true value, and onDestroy does nothing.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.igexin.slavesdk.MessageManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

public class IGGGeTuiPushNotification implements IIGGPushNotification {
	protected static final String		TAG		= "IGGGeTuiPushNotification";
	private static IGGGeTuiPushNotification	instance	= null;
	
	private boolean					isInitialized	= false;
	private boolean					isSupported		= true;

	public static IGGGeTuiPushNotification sharedInstance() {
		if (instance == null)
			instance = new IGGGeTuiPushNotification();

		return instance;
	}

	@Override
	public boolean isSupported() {
		return this.isSupported;
	}

	private String readIGGId() {
		return (IGGAccountSession.currentSession == null) ? "" : IGGAccountSession.currentSession.getIGGId();
	}
	
	@Override
	public IIGGPushNotification initialize() {
		if (isInitialized == false) {
			isInitialized = true;
			
			String iggId = readIGGId();
			IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService();
			String storedIGGId = storageService.currentIGGId();
			if (!iggId.equals(storedIGGId)) {
				// The id is written only when it changed. A logged-out session gives "", which
				// overwrites any stored IGG id.
				storageService.setIGGId(iggId);
			}

			// initializing GeTui service
			MessageManager.getInstance().initialize(IGGSDK.sharedInstance().getContext());

			Log.i(TAG, "GeTui server has registered");
		}

		return this;
	}

	@Override
	public void uninitialize() {
		// Stopping leaves the stored ids in place, so the receiver skips registration if the same
		// client id arrives after the next initialize.
		if (isInitialized) {
			MessageManager.getInstance().stopService(IGGSDK.sharedInstance().getContext());
			isInitialized = false;
		}
	}

	@Override
	public void onDestroy() {
	}

}
