/*
 * Connects IGGPayment to native code. getProducts loads the catalogue, caches it in items and
 * sends each entry to native code. purchaseItem finds a native product id in that cache and starts
 * the store payment for it. The listener callbacks turn payment outcomes into GameJNI events.
 * Until a load has succeeded, the cache is empty and every purchase reports a failure.
 */
package com.syvitia.android.bloodblade;

import android.content.Intent;
import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.bloodblade.utils.GameJNI;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGGameItemPurchase;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPaymentPayload;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class PaymentHelper implements IGGPayment.IGGPurchaseListener {
	private static final String TAG = "PaymentHelper";
	private IGGPayment payment;
	/**
	 * Volatile because the load callback replaces the whole list while purchaseItem may read it on
	 * another thread. The list is replaced here, never changed in place.
	 */
	private volatile List<IGGGameItem> items = new ArrayList<IGGGameItem>();

	public PaymentHelper(Mmorpg mmorpg) {
		payment = new IGGPayment(mmorpg, this);
	}

	public void getProducts() {
		payment.loadItems(new IGGPayment.PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> list) {
				// A null list counts as failure, whatever error holds, and the previous cache is
				// kept.
				if (list == null) {
					GameJNI.nativePaymentEvent(GameJNI.ERR_PAYMENT_GET_ITEMS_FAILED);
					return;
				}
				items = list;
				// Only a flag exactly equal to DISCOUNTED marks an item as discounted.
				int discounted = new IGGGameItem.Flag().DISCOUNTED;
				for (IGGGameItem item : list) {
					IGGGameItemPurchase purchase = item.getPurchase();
					BigDecimal price = new BigDecimal(purchase.getPrice());
					// The price goes to native code as an integer numerator and a power-of-ten
					// denominator. For "4.99", the unscaled value is 499 and the scale is 2,
					// giving 499 and 100. For "12", it gives 12 and 1.
					GameJNI.nativePaymentItem(item.getId(), purchase.getCurrency(), item.getTitle(), "",
							price.unscaledValue().intValue(), BigInteger.TEN.pow(price.scale()).intValue(),
							item.getPoint(), item.getFlag() == discounted);
				}
			}
		});
	}

	public void purchaseItem(int productId, String serverId, String trade) {
		// A linear search by native id, where the first match wins. The store is then paid with
		// the item's store SKU, not the native id.
		for (IGGGameItem item : items) {
			if (item.getId() == productId) {
				IGGPaymentPayload payload = new IGGPaymentPayload();
				payload.setServerId(serverId);
				payload.setCharacterId(trade);
				payment.pay(item.getPurchase().getProductId(), payload);
				return;
			}
		}
		// Reached for any id absent from the cache, including every id before the items have
		// loaded.
		Log.e(TAG, "unknown item " + productId);
		GameJNI.nativePaymentEvent(GameJNI.ERR_PAYMENT_PURCHASE_FAILED);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return payment.getIABHelper().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIGGPurchasePreparingFinished(boolean success, String errorMessage) {
		GameJNI.nativePaymentEvent(success ? GameJNI.SUC_PAYMENT_PERPARE_OK : GameJNI.ERR_PAYMENT_PERPARE);
	}

	@Override
	public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType failureType, Purchase purchase) {
		Log.i(TAG, "purchase failed: " + failureType);
		// IAB_SETUP failures are reported as preparation errors, and every other failure type as a
		// purchase failure.
		GameJNI.nativePaymentEvent(failureType == IGGPayment.IGGPurchaseFailureType.IAB_SETUP
				? GameJNI.ERR_PAYMENT_PERPARE : GameJNI.ERR_PAYMENT_PURCHASE_FAILED);
	}

	@Override
	public void onIGGPurchaseFinished(Purchase purchase) {
		GameJNI.nativePaymentSuccess();
	}
}
