package com.norratro.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of items: {"items":[{@link ItemData2}, ...]}. The host gives one through
 * Purchase.setItemList; the store's item.getList answers one (see {@link ItemListData}).
 */
public class JsonItemList extends JsonPayload {

	private ArrayList<ItemData2> items;

	public JsonItemList(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		JSONArray array = json.getJSONArray("items");
		items = new ArrayList<ItemData2>();
		for (int i = 0; i < array.length(); i++) {
			items.add(new ItemData2(array.getJSONObject(i)));
		}
	}

	public final ArrayList<ItemData2> getItems() {
		return items;
	}
}
