package com.norratro.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of items: {"items":[{@link ItemSummary}, ...]}. The host gives one through
 * Purchase.setItemList; the store's item.getList answers one (see {@link ItemListData}).
 */
public class JsonItemList extends JsonPayload {

	/**
	 * Null until process has run.
	 */
	private ArrayList<ItemSummary> items;

	public JsonItemList(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// A missing "items" throws. One bad entry fails the whole list.
		JSONArray array = json.getJSONArray("items");
		items = new ArrayList<ItemSummary>();
		for (int i = 0; i < array.length(); i++) {
			items.add(new ItemSummary(array.getJSONObject(i)));
		}
	}

	public final ArrayList<ItemSummary> getItems() {
		return items;
	}
}
