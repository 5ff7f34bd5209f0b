/*
 * Parses the purchase JSON once, at construction, to take out the sku and the token. The raw JSON
 * string and the signature are kept exactly as given.
 */
package com.syverio.client.impl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its purchase JSON and the signature over it.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		// Malformed JSON throws JSONException here, before any field is assigned, so no partly
		// built Purchase can exist.
		JSONObject o = new JSONObject(originalJson);
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		// optString gives an empty string, not null, when productId or purchaseToken is missing.
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + originalJson;
	}
}
