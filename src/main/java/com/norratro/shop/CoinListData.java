/*
 * Turns a coin.getList answer into a CoinListGroup of CoinItem, kept in the array's order.
 */
package com.norratro.shop;

import com.norratro.purchase.CoinListGroup;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * coin.getList: {"stat":"ok","coins":[{@link CoinItem}, ...]}.
 */
public final class CoinListData extends JsonPayload {

	private CoinListGroup coins;

	public CoinListData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// A missing coins array throws JSONException, and an empty one gives an empty group;
		// getCoinList returns null until process has run.
		JSONArray array = json.getJSONArray("coins");
		coins = new CoinListGroup();
		for (int i = 0; i < array.length(); i++) {
			coins.add(new CoinItem(array.getJSONObject(i)));
		}
	}

	public CoinListGroup getCoinList() {
		return coins;
	}
}
