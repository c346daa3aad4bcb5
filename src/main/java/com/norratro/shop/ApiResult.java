/*
 * Holds the outcome of one store API call: the HTTP response code, the raw response body and a
 * ResultCode status, each filled in separately through plain setters.
 */
package com.norratro.shop;

class ApiResult {

	private int httpCode;

	private String body;
	
	private ResultCode status;

	
	public ApiResult() {
	}

	public ResultCode getStatus() {
		return status;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public void setStatus(ResultCode status) {
		this.status = status;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getBody() {
		return body;
	}
	
}
