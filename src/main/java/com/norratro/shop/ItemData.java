package com.norratro.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item with its details: the fields of {@link ItemSummary} plus "detail" (text) and "options",
 * a comma list such as "GGEE_QUANTITATIVE_RESTRICTIONS=1" ("" when there are none).
 */
public final class ItemData extends ItemSummary {

	private final String detail;
	private final String options;

	/**
	 * The fields of ItemSummary are required; detail and options are not.
	 */
	ItemData(JSONObject item) throws JSONException {
		super(item);
		// optString gives "" for an absent key instead of throwing.
		this.detail = item.optString("detail");
		this.options = item.optString("options");
	}

	public String getDetail() {
		return detail;
	}

	public String getOptions() {
		return options;
	}
}
