/*
 * Posts itemCode to purchase.coinPurchaseStart; CoinPurchaseStartData reads the nextStep of the
 * answer.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request that starts buying an item with coins (purchase.coinPurchaseStart).
 */
final class CoinPurchaseStartRequest extends ApiRequest {

	private final String itemCode;

	CoinPurchaseStartRequest(Context context, String url, String accessToken, String itemCode) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
	}

	@Override
	RequestStatus validate() {
		// PARAMETER_ERROR for a null or empty itemCode comes before any ACCESS_TOKEN_ERROR from
		// super.validate.
		return present(itemCode) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
	}
}
