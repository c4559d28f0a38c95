package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;

/**
 * The guest of this device, identified by IGGSDK's device register id.
 */
public class IGGDeviceGuest implements IGGGuest {

	@Override
	public String getIdentifier() {
		return IGGSDK.sharedInstance().getDeviceRegisterId();
	}
}
