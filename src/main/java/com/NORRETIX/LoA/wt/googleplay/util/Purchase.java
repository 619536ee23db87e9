/*
 * Parses one purchase JSON string once, in the constructor, into five immutable fields; only text
 * that is not a JSON object throws JSONException.
 */
package com.NORRETIX.LoA.wt.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the Play Store reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
	private final String mItemType;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// The item type comes from the caller, not from the JSON.
		mItemType = itemType;
		// optString returns an empty string for a missing key, so a purchase without purchaseToken
		// or developerPayload still builds, with those fields empty.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
}
