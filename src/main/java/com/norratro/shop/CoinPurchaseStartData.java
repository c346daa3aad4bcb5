package com.norratro.shop;

import org.json.JSONException;

/**
 * purchase.coinPurchaseStart: {"stat":"ok","nextStep":1}. 1: the coins cover the item; 2: coins
 * must be bought first.
 */
public final class CoinPurchaseStartData extends JsonPayload {

	/**
	 * 0 until process has run.
	 */
	private int nextStep;

	public CoinPurchaseStartData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// Kept as sent. Values other than 1 and 2 are not checked here.
		nextStep = json.getInt("nextStep");
	}

	public int getNextStep() {
		return nextStep;
	}
}
