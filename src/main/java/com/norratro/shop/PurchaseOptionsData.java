/*
 * Builds the list of ways to buy coins from the options answer, in array order.
 */
package com.norratro.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * purchase.getOptions: {"stat":"ok","options":[{@link PurchaseOption}, ...]}.
 */
public final class PurchaseOptionsData extends JsonPayload {

	private ArrayList<PurchaseOption> options;

	public PurchaseOptionsData(String body) throws JSONException {
		super(body);
	}

	@Override
	public void process() throws JSONException {
		// A missing options array throws before the list exists; a bad option throws with the list
		// holding only the options before it.
		JSONArray array = json.getJSONArray("options");
		options = new ArrayList<PurchaseOption>();
		for (int i = 0; i < array.length(); i++) {
			options.add(new PurchaseOption(array.getJSONObject(i)));
		}
	}

	public ArrayList<PurchaseOption> getPurchaseOptions() {
		return options;
	}
}
