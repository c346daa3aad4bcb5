/*
 * Holds one coin amount on sale, built from one entry of the coins array in a coin.getList answer.
 */
package com.norratro.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coin amount on sale: {"id":500,"label":"500 coins","name":"500 coins (4.99)"}.
 */
public final class CoinItem {

	private final int id;
	private final String label;
	private final String name;

	/**
	 * getInt and getString throw JSONException when id, label or name is missing, so one
	 * incomplete entry fails the whole list.
	 */
	CoinItem(JSONObject coin) throws JSONException {
		this.id = coin.getInt("id");
		this.label = coin.getString("label");
		this.name = coin.getString("name");
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}
}
