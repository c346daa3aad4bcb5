package com.norratro.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way to buy coins: {"label":"Google Play","settlementType":"8","coinId":"G"}. Settlement type
 * "8" is Google in-app billing; coinId names the coin list that coin.getList gives for it.
 */
public final class PurchaseOption {

	private final String label;
	private final String settlementType;
	private final String coinId;

	/**
	 * All three keys are required; a missing one throws JSONException.
	 */
	PurchaseOption(JSONObject option) throws JSONException {
		this.label = option.getString("label");
		// Kept as text, for example "8".
		this.settlementType = option.getString("settlementType");
		this.coinId = option.getString("coinId");
	}

	public String getLabel() {
		return label;
	}

	public String getSettlementType() {
		return settlementType;
	}

	public String getCoinId() {
		return coinId;
	}
}
