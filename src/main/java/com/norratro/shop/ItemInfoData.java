/*
 * Reads the item object of an item.getInfo answer into an ItemData.
 */
package com.norratro.shop;

import org.json.JSONException;

/**
 * item.getInfo: {"stat":"ok","item":{@link ItemData}}.
 */
public final class ItemInfoData extends JsonPayload {

	private ItemData item;

	public ItemInfoData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// A missing item object throws JSONException; getItemInfo stays null until process runs.
		item = new ItemData(json.getJSONObject("item"));
	}

	public ItemData getItemInfo() {
		return item;
	}
}
