// Stand-in for the in-app billing sample's Purchase: a signed purchase record in JSON.
package com.google.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
		try {
			this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
		} catch (JSONException e) {
			// Throws unchecked, where the sample's constructor declares and throws JSONException.
			throw new IllegalArgumentException(e);
		}
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
