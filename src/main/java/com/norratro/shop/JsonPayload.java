package com.norratro.shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store API answer in JSON. Every answer has "stat": "ok" on success; otherwise "stat" is
 * "ng" and "error" holds the server's error code, for example {"stat":"ng","error":"NOT_ENOUGH_COINS"}.
 * The rest of each format is written in its subclass.
 */
public abstract class JsonPayload {

	protected final JSONObject json;

	protected JsonPayload(String body) throws JSONException {
		// A body that is not a JSON object throws here, before any field is read.
		this.json = new JSONObject(body);
	}

	public boolean isSuccess() {
		// An absent "stat" gives "", so only the exact value "ok" counts as success.
		return "ok".equals(json.optString("stat"));
	}

	/** Reads the subclass's fields from a successful answer. */
	public void process() throws JSONException {
	}

	/**
	 * Does not check isSuccess. On an "ng" answer, the subclass's required-key reads throw.
	 */
	public void parse() throws JSONException {
		process();
	}

	/** The server's error code. */
	public String getErrorMessage() throws JSONException {
		// Throws when "error" is absent, as on a success answer.
		return json.getString("error");
	}

	public String getErrorCode() throws JSONException {
		return getErrorMessage();
	}

	public String getJsonError() throws JSONException {
		return getErrorMessage();
	}
}
