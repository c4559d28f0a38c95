// Stand-in for Tapjoy's TapjoyConnect: logs the showing of the offer wall.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";

	public static void showOffers(Context context) {
		Log.i(TAG, "showing offers for " + context.getPackageName());
	}
}
