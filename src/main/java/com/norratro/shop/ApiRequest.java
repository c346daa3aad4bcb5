package com.norratro.shop;

import android.content.Context;

import com.norratro.utils.common.Logger;
import com.norratro.utils.net.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One POST to a store API endpoint. The access token is always sent as the parameter
 * "accessToken"; subclasses add their own parameters in prepare (or execute) and check them in
 * validate.
 */
abstract class ApiRequest {

	private final Context context;
	private final String url;
	private final String accessToken;
	/**
	 * Name/value pairs, posted in the order they were added. A null value never gets in, so
	 * param[1] is never null.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();

	/** -1 until an answer arrived. */
	private int responseCode = -1;
	/**
	 * Null until sendRequest has read an answer.
	 */
	private String responseBody;

	ApiRequest(Context context, String url, String accessToken) {
		this.context = context;
		this.url = url;
		this.accessToken = accessToken;
	}

	/**
	 * Checks what must be set before sending; subclasses check their own parameters first.
	 */
	RequestStatus validate() {
		// An empty token counts as missing, the same as null.
		if (accessToken == null || accessToken.length() == 0) {
			return RequestStatus.ACCESS_TOKEN_ERROR;
		}
		return RequestStatus.RESULT_OK;
	}

	/** True when every value is non-empty. */
	static boolean present(String... values) {
		for (String value : values) {
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** Adds a parameter; a null value is left out. */
	void addParam(String key, String value) {
		if (value != null) {
			params.add(new String[] { key, value });
		}
	}

	/** Adds the subclass's parameters. */
	void prepare() {
	}

	/**
	 * prepare runs before validate, so parameters are added even when validation then fails and
	 * nothing is sent.
	 */
	RequestStatus execute() {
		prepare();
		return send();
	}

	RequestStatus send() {
		RequestStatus status = validate();
		if (RequestStatus.RESULT_OK == status) {
			status = sendRequest();
		}
		return status;
	}

	/**
	 * Posts the access token and the parameters, and keeps the answer's code and body.
	 */
	RequestStatus sendRequest() {
		HttpConnection connection = new HttpConnection((byte) 0);
		connection.setContext(context);
		// A non-zero result means no connection, so nothing is posted and the response code stays
		// -1.
		if (connection.connect(url, 2, 0) != 0) {
			return RequestStatus.HTTP_OTHER_RESPONSE_CODE;
		}
		// The token always goes first, ahead of every subclass parameter.
		connection.setPostKey("accessToken");
		connection.setPostValue(accessToken);
		for (String[] param : params) {
			connection.setPostKey(param[0]);
			connection.setPostValue(param[1]);
		}
		connection.performRequest();
		responseCode = connection.getResponseCode();
		Logger.log("ApiRequest " + url + " -> " + responseCode);

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Chunks are copied while the connection reports a non-empty body. A non-zero result from
		// readNextBody ends the loop.
		while (connection.getBodyLength() > 0) {
			body.write(connection.getBody(), 0, connection.getBodyLength());
			if (connection.readNextBody() != 0) {
				break;
			}
		}
		try {
			// Java requires every platform to support UTF-8, so the fallback to the default
			// charset is not expected to run.
			responseBody = body.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			responseBody = body.toString();
		}

		// Integer division groups codes by hundred: 204/100 = 2, 404/100 = 4, 503/100 = 5. The
		// body is kept for error answers too.
		if (responseCode / 100 == 2) {
			return RequestStatus.RESULT_OK;
		} else if (responseCode / 100 == 4) {
			return RequestStatus.HTTP_CLIENT_ERROR;
		} else if (responseCode / 100 == 5) {
			return RequestStatus.HTTP_SERVER_ERROR;
		}
		return RequestStatus.HTTP_OTHER_RESPONSE_CODE;
	}

	int getResponseCode() {
		return responseCode;
	}

	String getResponseBody() {
		return responseBody;
	}
}
