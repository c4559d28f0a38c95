/*
 * Wraps a LocalStorage named "getui_push_message" that holds two strings, "iggId" and "regId", for
 * the GeTui notification and receiver classes. The setters store null as "". Each instance opens
 * its own LocalStorage, so synchronized only orders calls made on the same instance.
 */
package com.syvitia.sdk.push;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.LocalStorage;

public class IGGGeTuiPushStorageService {
	
	private LocalStorage storage;
	public static final String storagePushName = "getui_push_message";
	
	
	public IGGGeTuiPushStorageService() {
		storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), storagePushName);
	}
	
	public String currentIGGId() {
		return storage.readString("iggId");
	}
	
	public synchronized void setIGGId(String iggId) {
		String iggIdValue = (iggId == null) ? "" : iggId;
		storage.writeString("iggId", iggIdValue);
	}
	
	public String currentRegId() {
		return storage.readString("regId");
	}
	
	public synchronized void setRegId(String regId) {
		String regIdValue = (regId == null) ? "" : regId;
		storage.writeString("regId", regIdValue);
	}
}
