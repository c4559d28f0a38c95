/*
 * Base activity that routes activity results to the payment helper so the purchase flow can
 * finish.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * For Google payment requirement, all of your activities that call payment should override this method
 */

public class PaymentActivityBase extends Activity{

	protected IGGPayment paymentManager;

	/**
	 * paymentManager must be assigned before any result arrives. Results go to the superclass when
	 * billing is unavailable or when the helper does not claim them.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + (data == null ? null : data.getExtras()));

		if (paymentManager.isAvailable() == false){
			Log.d("onActivityResult", "onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (!paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
