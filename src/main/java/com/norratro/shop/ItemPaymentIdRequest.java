/*
 * Posts itemCode to item.getPaymentId to get a new payment id; ItemPaymentIdData reads the answer.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request for a new payment id for an item (item.getPaymentId).
 */
final class ItemPaymentIdRequest extends ApiRequest {

	private final String itemCode;

	ItemPaymentIdRequest(Context context, String url, String accessToken, String itemCode) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
	}

	@Override
	RequestStatus validate() {
		// A null or empty itemCode gives PARAMETER_ERROR, and send then skips the HTTP request.
		return present(itemCode) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
	}
}
