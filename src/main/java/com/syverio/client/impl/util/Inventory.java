/*
 * Maps each sku to its Purchase in a HashMap, so a later purchase with the same sku replaces the
 * earlier one.
 */
package com.syverio.client.impl.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by sku, as read by IabHelper.queryInventoryAsync. */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Returns null for a sku with no purchase.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
