package com.norratro.shop;

/**
 * Outcome of one {@link ApiRequest}; StoreApi maps it onto a {@link ResultCode}.
 */
enum RequestStatus {
	/** 2xx answer with a body. */
	RESULT_OK,
	/** 4xx answer. */
	HTTP_CLIENT_ERROR,
	/** 5xx answer. */
	HTTP_SERVER_ERROR,
	/** Any other answer, or none (the response code is then -1). */
	HTTP_OTHER_RESPONSE_CODE,
	/** A required parameter is missing; nothing was sent. */
	PARAMETER_ERROR,
	/** The access token is missing; nothing was sent. */
	ACCESS_TOKEN_ERROR
}
