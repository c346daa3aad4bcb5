/*
 * Reads the user's coin balance from a user.getCoinBalance answer and keeps it as the string the
 * server sent.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * user.getCoinBalance: {"stat":"ok","coinBalance":"150"}.
 */
public final class CoinBalanceData extends JsonPayload {

	private String coinBalance;

	public CoinBalanceData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		coinBalance = json.getString("coinBalance");
	}

	public String getCoinBalance() {
		return coinBalance;
	}

	/**
	 * Returns the same string as getCoinBalance, matching getBalance on ItemListData.
	 */
	public String getBalance() {
		return getCoinBalance();
	}
}
