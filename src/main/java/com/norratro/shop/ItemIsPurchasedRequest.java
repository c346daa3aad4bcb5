/*
 * Posts one paymentId to item.isPurchased; IsPurchasedData parses the XML the server answers.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request asking whether a payment was completed (item.isPurchased).
 */
final class ItemIsPurchasedRequest extends ApiRequest {

	private final String paymentId;

	ItemIsPurchasedRequest(Context context, String url, String accessToken, String paymentId) {
		super(context, url, accessToken);
		this.paymentId = paymentId;
	}

	@Override
	RequestStatus validate() {
		// A null or empty paymentId gives PARAMETER_ERROR, and the request is never sent.
		return present(paymentId) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("paymentId", paymentId);
	}
}
