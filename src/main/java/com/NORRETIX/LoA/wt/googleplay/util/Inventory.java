/*
 * Keys purchases by SKU in a LinkedHashMap, so a second purchase of the same SKU replaces the
 * first but keeps the first one's position in iteration order.
 */
package com.NORRETIX.LoA.wt.googleplay.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, in the order the Play Store listed them.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			// The item type must match exactly; an unknown type gives an empty list rather than
			// null.
			if (p.getItemType().equals(itemType)) result.add(p.getSku());
		}
		return result;
	}
}
