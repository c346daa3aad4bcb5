package com.norratro.shop;

import android.content.Context;

/**
 * Request for the ways to buy coins (purchase.getOptions).
 */
final class PurchaseOptionsRequest extends ApiRequest {

	/**
	 * Sends only the access token.
	 */
	PurchaseOptionsRequest(Context context, String url, String accessToken) {
		super(context, url, accessToken);
	}
}
