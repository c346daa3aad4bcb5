package com.norratro.shop;

import android.content.Context;

/**
 * Request for the list of items on sale (item.getList).
 */
final class ItemListRequest extends ApiRequest {

	/**
	 * Sends only the access token.
	 */
	ItemListRequest(Context context, String url, String accessToken) {
		super(context, url, accessToken);
	}
}
