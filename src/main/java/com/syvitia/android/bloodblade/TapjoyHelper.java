/*
 * Keeps the given Context and opens Tapjoy's offer wall with it on makeOffer.
 */
package com.syvitia.android.bloodblade;

import android.content.Context;

import com.tapjoy.TapjoyConnect;

public class TapjoyHelper {
	private Context context;

	public TapjoyHelper(Context context) {
		this.context = context;
	}

	public void makeOffer() {
		TapjoyConnect.showOffers(context);
	}
}
