package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store side of an item, read from the same catalogue entry as IGGGameItem.
 */
public class IGGGameItemPurchase {

	private String productId;
	private String price;
	private String currency;

	public static IGGGameItemPurchase createFromJSON(JSONObject JSON) throws JSONException {
		IGGGameItemPurchase obj = new IGGGameItemPurchase();
		obj.productId = JSON.getString("pc_product_id");
		obj.price = JSON.getString("pc_price");
		obj.currency = JSON.getString("pc_currency");
		return obj;
	}

	/**
	 * The store's product id (SKU) that IGGPayment.pay takes.
	 */
	public synchronized String getProductId() {
		return productId;
	}

	/**
	 * The price as a decimal string, e.g. "4.99".
	 */
	public synchronized String getPrice() {
		return price;
	}

	public synchronized String getCurrency() {
		return currency;
	}
}
