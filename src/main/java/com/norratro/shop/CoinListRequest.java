/*
 * Posts itemCode and coinId to coin.getList, after validate has checked that both are non-empty;
 * ApiRequest adds the access token.
 */
package com.norratro.shop;

import android.content.Context;

/**
 * Request for the coin amounts one purchase option sells (coin.getList).
 */
final class CoinListRequest extends ApiRequest {

	private final String itemCode;
	private final String coinId;

	CoinListRequest(Context context, String url, String accessToken, String itemCode, String coinId) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
		this.coinId = coinId;
	}

	@Override
	RequestStatus validate() {
		// Its own parameters are checked first, so a missing itemCode or coinId gives
		// PARAMETER_ERROR even when the token is missing too.
		return present(itemCode, coinId) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
		addParam("coinId", coinId);
	}
}
