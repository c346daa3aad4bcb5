/*
 * Holds the purchase-complete answer; only the base payload's stat and error fields carry meaning.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * purchase.itemPurchaseComplete: {"stat":"ok"}.
 */
public final class ItemPurchaseData extends JsonPayload {

	public ItemPurchaseData(String body) throws JSONException {
		super(body);
	}
}
