/*
 * Adds a JSON payload object to the HTTP code, body and status kept by ApiResult.
 */
package com.norratro.shop;

public final class JsonResult extends ApiResult {

	private JsonPayload data;
	
	public JsonResult() {
	}
	
	public final void setData(JsonPayload data) {
		this.data = data;
	}

	public final JsonPayload getData() {
		return this.data;
	}
	
}
