/*
 * Posts itemCode, an optional paymentId and the descending flag to item.getItemPaymentHistory;
 * only itemCode must be present.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request for an item's completed payments (item.getItemPaymentHistory); a payment id
 * narrows it to that payment.
 */
final class ItemPaymentHistoryRequest extends ApiRequest {

	private final String itemCode;
	private final String paymentId;
	private final boolean descending;

	ItemPaymentHistoryRequest(Context context, String url, String accessToken, String itemCode, String paymentId, boolean descending) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
		this.paymentId = paymentId;
		this.descending = descending;
	}

	@Override
	RequestStatus validate() {
		// paymentId is not checked. A null one is left out by addParam, so the request is not
		// narrowed to one payment.
		return present(itemCode) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
		addParam("paymentId", paymentId);
		// Always sent, as "true" or "false".
		addParam("descending", String.valueOf(descending));
	}
}
