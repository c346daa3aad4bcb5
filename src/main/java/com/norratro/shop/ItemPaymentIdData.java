/*
 * Reads the paymentId string of an item.getPaymentId answer.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * item.getPaymentId: {"stat":"ok","paymentId":"P1"}.
 */
public final class ItemPaymentIdData extends JsonPayload {

	private String paymentId;

	public ItemPaymentIdData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// getString throws JSONException when paymentId is missing.
		paymentId = json.getString("paymentId");
	}

	public String getPaymentId() {
		return paymentId;
	}

	/**
	 * Returns the same paymentId as getPaymentId; no other value is stored.
	 */
	public String getPaymentToken() {
		return getPaymentId();
	}
}
