/*
 * Reads one item object's code, name and price into final strings; a missing key makes the
 * constructor throw JSONException.
 */
package com.norratro.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item in a list: {"itemCode":"sword01","name":"Fire Sword","price":100}, the price in coins.
 */
public class ItemSummary {

	private final String itemCode;
	private final String name;
	private final String price;

	ItemSummary(JSONObject item) throws JSONException {
		this.itemCode = item.getString("itemCode");
		this.name = item.getString("name");
		// On Android, getString coerces a numeric price such as 100 to the text "100".
		this.price = item.getString("price");
	}

	public final String getItemCode() {
		return itemCode;
	}

	public final String getName() {
		return name;
	}

	public final String getPrice() {
		return price;
	}
}
