package com.alvavik.custom.util;

/**
 * Stand-in for an in-app billing purchase (see IabHelper).
 */
public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
