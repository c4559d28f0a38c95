// Stand-in for the in-app billing sample's IabHelper: the store answers unpaid.
package com.google.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";
	static final int RESULT_OK = 0;
	static final int RESULT_ERROR = 6;
	static final int RESULT_ITEM_NOT_OWNED = 8;
	static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean asyncInProgress = false;
	private boolean debug = false;
	private int requestCode = -1;

	public static interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public static interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Ignores the key, while the sample's helper uses it to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void logDebug(String msg) {
		if (debug)
			Log.d(TAG, msg);
	}

	public boolean ismAsyncInProgress() {
		return asyncInProgress;
	}

	/**
	 * Always succeeds without binding a billing service, and nothing here throws
	 * IllegalStateException for missing setup or overlapping async calls, unlike the sample.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				logDebug("setup finished");
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			public void run() {
				asyncInProgress = false;
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."),
						new Inventory(ownedPurchases));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		asyncInProgress = true;
		logDebug("purchase flow for " + sku + " payload " + extraData);
		// Shows no purchase screen and always fails with response 6 and a null purchase, while the
		// sample's helper answers via handleActivityResult.
		handler.post(new Runnable() {
			public void run() {
				asyncInProgress = false;
				listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "Purchase of " + sku + " not paid"), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("activity result " + requestCode + " " + resultCode);
		return requestCode == this.requestCode;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			public void run() {
				boolean owned = ownedPurchases.remove(purchase);
				asyncInProgress = false;
				listener.onConsumeFinished(purchase, owned ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		logDebug("disposed");
	}
}
