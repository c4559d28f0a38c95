// Stand-in for the in-app billing sample's Inventory.
package com.google.payment;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	/**
	 * Takes all its purchases when it is built, unlike the billing sample's Inventory, which
	 * starts empty and has purchases added one by one.
	 */
	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
