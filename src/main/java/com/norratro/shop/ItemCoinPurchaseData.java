/*
 * Wraps a purchase.itemCoinPurchaseComplete answer; it carries only its status, so process is not
 * overridden.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * purchase.itemCoinPurchaseComplete: {"stat":"ok"}.
 */
public final class ItemCoinPurchaseData extends JsonPayload {

	public ItemCoinPurchaseData(String body) throws JSONException {
		super(body);
	}
}
