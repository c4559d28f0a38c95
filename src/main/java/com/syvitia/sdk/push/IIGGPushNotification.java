package com.syvitia.sdk.push;

/**
 * A push channel (GCM or GeTui).
 */
public interface IIGGPushNotification {
	boolean isSupported();

	IIGGPushNotification initialize();

	void uninitialize();

	void onDestroy();
}
