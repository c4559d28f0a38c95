/*
 * Chooses the push backend from the SDK platform on every call: IGG and FANTASY_PLUS get the GCM
 * singleton, and every other platform gets the GeTui singleton. The instance methods forward to
 * that choice, so if the platform changes between calls, they reach a different backend.
 */
package com.syvitia.sdk.push;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * This class provides access to APIs to interact with IGG Push Notification service
 */
public class IGGPushNotification {
	
	public static IIGGPushNotification sharedInstance() {
		return getCurrent();
	}
	
	public static IIGGPushNotification getCurrent() {
		if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.IGG || IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.FANTASY_PLUS ) {
			return IGGGCMPushNotification.sharedInstance();
		} else { 
			return IGGGeTuiPushNotification.sharedInstance();
		}
	}
	
	public boolean isSupported() {
		return getCurrent().isSupported();
	}
	
	public IIGGPushNotification initialize() {
		return getCurrent().initialize();
	}
	
	public void uninitialize() {
		getCurrent().uninitialize();
	}
}
