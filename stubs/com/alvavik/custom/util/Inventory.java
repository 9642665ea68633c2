package com.alvavik.custom.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing inventory (see IabHelper): the purchases owned, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
