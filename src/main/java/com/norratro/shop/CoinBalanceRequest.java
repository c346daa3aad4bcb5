package com.norratro.shop;

import android.content.Context;

/**
 * Request for the user's coin balance (user.getCoinBalance).
 */
final class CoinBalanceRequest extends ApiRequest {

	/**
	 * Has no parameters of its own, so the base validate only checks the token.
	 */
	CoinBalanceRequest(Context context, String url, String accessToken) {
		super(context, url, accessToken);
	}
}
