package com.norratro.shop;

import android.content.Context;

/**
 * Request that credits coins bought through Google billing and, unless it is a recovery,
 * pays the item's payment id with them (purchase.itemCoinPurchaseComplete).
 */
final class ItemCoinPurchaseCompleteRequest extends ApiRequest {

	private final String itemCode;
	private final int coinId;
	private final String paymentId;
	private final String settlementType;
	private final String orderId;

	ItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken, String itemCode, int coinId, String paymentId, String settlementType, String orderId) {
		super(context, url, accessToken);
		this.itemCode = itemCode;
		this.coinId = coinId;
		this.paymentId = paymentId;
		this.settlementType = settlementType;
		this.orderId = orderId;
	}

	@Override
	RequestStatus validate() {
		// settlementType is not required. When null, addParam leaves it out of the post.
		return present(itemCode, paymentId, orderId) ? super.validate() : RequestStatus.PARAMETER_ERROR;
	}

	@Override
	void prepare() {
		addParam("itemCode", itemCode);
		// Always sent, as decimal text: 500 becomes "500".
		addParam("coinId", String.valueOf(coinId));
		addParam("paymentId", paymentId);
		addParam("settlementType", settlementType);
		addParam("orderId", orderId);
	}

	/** A recovery (true) only credits the coins; the item's payment is left as it is. */
	void setTestMode(boolean recovery) {
		addParam("recovery", String.valueOf(recovery));
	}

	/** The order's signed data from Google billing. */
	void setExtraParams(String signedData) {
		// A null signedData is left out of the post.
		addParam("signedData", signedData);
	}
}
