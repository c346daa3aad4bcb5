/*
 * Sends an item code and payment id to complete a coin purchase: validate rejects the request when
 * either is absent, and prepare adds both as request parameters.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request that pays an item's payment id with coins (purchase.itemPurchaseComplete).
 */
final class ItemPurchaseCompleteRequest extends ApiRequest {

	private final String itemCode;
	private final String paymentId;

	ItemPurchaseCompleteRequest(Context context, String url, String accessToken, String itemCode, String paymentId) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
		this.paymentId = paymentId;
	}

	@Override
	RequestStatus validate() {
		// The base validation runs only after both ids pass.
		return present(itemCode, paymentId) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
		addParam("paymentId", paymentId);
	}
}
