/*
 * Reads an item.getList answer: the superclass's process reads the items, then this class reads
 * the coinBalance string.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * item.getList: {"stat":"ok","coinBalance":"150","items":[{@link ItemSummary}, ...]}.
 */
public final class ItemListData extends JsonItemList {

	private String balance;

	public ItemListData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// Runs first so that the items are read before coinBalance; a missing coinBalance throws
		// JSONException.
		super.process();
		balance = json.getString("coinBalance");
	}

	public String getBalance() {
		return balance;
	}
}
