/*
 * Runs one store web request per call and packs the outcome into a JsonResult or XmlResult. Each
 * call starts with RESULT_OK and returns NETWORK_NOT_CONNECTED at once if there is no connection.
 * Otherwise it builds a request from the fixed URL table, runs it and copies the HTTP code. On
 * success it stores the body and turns it into a payload; any other request status is mapped by
 * handleRequestError. JSON payloads are checked with isSuccess and then processed, while XML
 * payloads are parsed. Every public method is static synchronized, so all calls are serialized on
 * the class lock.
 */
package com.norratro.shop;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norratro.config.ServerUrls;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.RequestQuery;

import org.json.JSONException;

public final class StoreApi {
	
    /**
     * baseUrl is read from the ServerUrls singleton once, during class initialization, and every
     * endpoint URL below is concatenated from it at that moment, so a later change of the store
     * URL does not reach these constants.
     */
    private static final String baseUrl = ServerUrls.getInstance().getStoreUrl();

	/**
	 * Each of the eleven URLs is the base plus the fixed "game/1.0.0/api/" path and a method name,
	 * and each is used by exactly one run method below.
	 */
	private static final String itemListUrl              = baseUrl + "game/1.0.0/api/item.getList";
	private static final String itemInfoUrl              = baseUrl + "game/1.0.0/api/item.getInfo";
	private static final String coinBalanceUrl           = baseUrl + "game/1.0.0/api/user.getCoinBalance";
	private static final String coinPurchaseStartUrl     = baseUrl + "game/1.0.0/api/purchase.coinPurchaseStart";
	private static final String itemPaymentIdUrl         = baseUrl + "game/1.0.0/api/item.getPaymentId";
	private static final String itemPurchaseCompleteUrl  = baseUrl + "game/1.0.0/api/purchase.itemPurchaseComplete";
	private static final String purchaseOptionsUrl       = baseUrl + "game/1.0.0/api/purchase.getOptions";
	private static final String coinListUrl              = baseUrl + "game/1.0.0/api/coin.getList";
	private static final String itemCoinPurchaseCompleteUrl  = baseUrl + "game/1.0.0/api/purchase.itemCoinPurchaseComplete";
	private static final String isPurchasedUrl           = baseUrl + "game/1.0.0/api/item.isPurchased";
	private static final String itemPaymentHistoryUrl    = baseUrl + "game/1.0.0/api/item.getItemPaymentHistory";

	
    /**
     * Fetches the item list; the other JSON calls repeat this shape, so changes to the flow
     * usually need to be made in all of them. Because the method is static synchronized, it waits
     * while any other run method of this class is executing.
     */
    public static synchronized JsonResult runItemGetList(Context context, String accessToken) {
    	
    	JsonResult jsonResult = new JsonResult();
    	// The status starts as RESULT_OK and is only overwritten on a failure path, so RESULT_OK
    	// at the end means every check below passed.
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	// The connection check comes before any request object is created, so an offline result
    	// carries NETWORK_NOT_CONNECTED, httpCode 0 (the int default) and a null body.
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runItemGetList(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	ItemListRequest request = new ItemListRequest(context, itemListUrl, accessToken);
    	
    	RequestStatus status = request.execute();
    	
    	// The HTTP code is copied for every status and before handleRequestError runs, because
    	// that method reads it back to tell a -1 code apart from other unexpected codes.
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runItemGetList(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				// The body is stored only on RESULT_OK; error results keep a null body and null
				// data.
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runItemGetList(): " + jsonResult.getBody());
					// The payload constructor sits inside the try, so a body that fails to parse
					// throws JSONException and gives JSON_ERROR_OTHERS, with data left null but
					// the body still set.
					jsonResult.setData(new ItemListData(jsonResult.getBody()));
					// isSuccess false means the HTTP call worked but the payload reports failure,
					// which gives JSON_RESULT_ERROR; process() runs only on success, and any
					// JSONException it throws lands in the same catch.
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				// Every non-OK request status goes through handleRequestError; for example
				// HTTP_CLIENT_ERROR with code 404 leaves httpCode 404, status HTTP_CLIENT_ERROR, a
				// null body and null data.
				handleRequestError(status, jsonResult);
				break;
		}
			
    	Logger.log("runItemGetList(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }
    

    /**
     * Same flow as runItemGetList for a single item. ItemInfoRequest.execute() checks the item
     * code itself, so a null or empty code comes back as RequestStatus.PARAMETER_ERROR.
     * handleRequestError then turns that into ResultCode.PARAMETER_ERROR.
     */
    public static synchronized JsonResult runItemGetInfo(Context context, String accessToken, String itemCode) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runItemGetInfo(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	ItemInfoRequest request = new ItemInfoRequest(context, itemInfoUrl, accessToken, itemCode);
    	
    	RequestStatus status = request.execute();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runItemGetInfo(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runItemGetInfo(): " + jsonResult.getBody());
					// The body is parsed as ItemInfoData; the isSuccess and process() handling is
					// the same as in runItemGetList.
					jsonResult.setData(new ItemInfoData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
				break;
		}
			
    	Logger.log("runItemGetInfo(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }

    /**
     * Uses prepare() and send() instead of execute(). The steps run in the order prepare(),
     * setTestMode(), optional setExtraParams(), send(), so the test flag and extra parameters are
     * on the request before it is sent.
     */
    public static synchronized JsonResult runItemCoinPurchaseComplete(Context context, String accessToken,
    		String itemCode, int itemQuantity, String receiptId, String receiptData,
    		String signature, String obfuscatedAccountId, boolean testMode) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		// Log lines here use the tag runPurchaseItemCoinPurchaseComplete rather than the
    		// method name, which matters when searching logs.
    		Logger.log("runPurchaseItemCoinPurchaseComplete(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	ItemCoinPurchaseCompleteRequest request = new ItemCoinPurchaseCompleteRequest(context,
    			itemCoinPurchaseCompleteUrl, accessToken, itemCode, itemQuantity, receiptId, receiptData, signature);
    	
    	request.prepare();
    	request.setTestMode(testMode);
    	
    	// A null or empty account id skips setExtraParams entirely, so the request goes out
    	// without extra parameters.
    	if (obfuscatedAccountId != null && obfuscatedAccountId.length() != 0) {
    		request.setExtraParams(obfuscatedAccountId);
    	}
    	
    	RequestStatus status = request.send();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runPurchaseItemCoinPurchaseComplete(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runPurchaseItemCoinPurchaseComplete(): " + jsonResult.getBody());
					// The body is parsed as ItemCoinPurchaseData; a false isSuccess gives
					// JSON_RESULT_ERROR exactly as in the other JSON calls.
					jsonResult.setData(new ItemCoinPurchaseData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
				break;
		}
		
    	Logger.log("runPurchaseItemCoinPurchaseComplete(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }

    /**
     * Completes an item purchase for a payment id obtained earlier from runItemGetPaymentId.
     */
    public static synchronized JsonResult runItemPurchaseComplete(Context context, String accessToken,
    		String itemCode, String itemPaymentId) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		// The log tag here is runPurchaseItemPurchaseComplete, not the method name.
    		Logger.log("runPurchaseItemPurchaseComplete(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	ItemPurchaseCompleteRequest request = new ItemPurchaseCompleteRequest(context, itemPurchaseCompleteUrl, accessToken, itemCode, itemPaymentId);
    	
    	// Nothing is configured between prepare() and send() here; the item code and payment id
    	// are supplied only through the constructor.
    	request.prepare();
    	
    	RequestStatus status = request.send();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runPurchaseItemPurchaseComplete(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runPurchaseItemPurchaseComplete(): " + jsonResult.getBody());
					jsonResult.setData(new ItemPurchaseData(jsonResult.getBody()));
					// Unlike the other JSON calls, a successful payload is never passed to
					// process(); only isSuccess decides between RESULT_OK and JSON_RESULT_ERROR.
					if (!jsonResult.getData().isSuccess()) {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
				break;
		}
			
    	Logger.log("runPurchaseItemPurchaseComplete(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }

    /**
     * Returns an XmlResult; the start and end date strings and includeDetails are handed to the
     * request unchanged, with no format check in this method.
     */
    public static synchronized XmlResult runItemGetItemPaymentHistory(Context context,
    		String accessToken, String startYMD, String endYMD, boolean includeDetails) {
    	
    	XmlResult xmlResult = new XmlResult();
    	xmlResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		xmlResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runItemGetItemPaymentHistory(): " + "result code= " + xmlResult.getStatus());
    		return xmlResult;
    	}

    	ItemPaymentHistoryRequest request = new ItemPaymentHistoryRequest(context,
    			itemPaymentHistoryUrl, accessToken, startYMD, endYMD, includeDetails);
    	
    	// This call uses the prepare() and send() pair, with no extra settings between them.
    	request.prepare();
    	
    	RequestStatus status = request.send();
    	
    	xmlResult.setHttpCode(request.getResponseCode());
    	Logger.log("runItemGetItemPaymentHistory(): " + "http response code= " + xmlResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				xmlResult.setBody(request.getResponseBody());
				// The payload is attached before parse(), so after a parse failure the result
				// still holds both the body and the unparsed payload object.
				xmlResult.setXmlData(new PaymentHistoryData(xmlResult.getBody()));
				try {
					xmlResult.getXmlData().parse();
				}
				catch (Exception e) {
					xmlResult.setStatus(ResultCode.XML_PARSE_ERROR);
				}
				break;
				
			default:
				handleRequestError(status, xmlResult);
				break;
		}
			
    	Logger.log("runItemGetItemPaymentHistory(): " + "result code= " + xmlResult.getStatus());
    	return xmlResult;
    }

	/**
	 * Maps a failed RequestStatus onto the ResultCode of the same name. apiResult's httpCode must
	 * already be set, because the HTTP_OTHER_RESPONSE_CODE branch reads it.
	 */
	private static void handleRequestError(RequestStatus requestStatus, ApiResult apiResult) {
		switch (requestStatus) {
			case HTTP_CLIENT_ERROR:
				apiResult.setStatus(ResultCode.HTTP_CLIENT_ERROR);
				break;
			case HTTP_SERVER_ERROR:
				apiResult.setStatus(ResultCode.HTTP_SERVER_ERROR);
				break;
			case HTTP_OTHER_RESPONSE_CODE:
				// A code of -1 is reported as NETWORK_NOT_CONNECTED instead; for example 302 stays
				// HTTP_OTHER_RESPONSE_CODE, while -1 becomes NETWORK_NOT_CONNECTED.
				if (apiResult.getHttpCode() == -1) {
					apiResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
					break;
				}
				apiResult.setStatus(ResultCode.HTTP_OTHER_RESPONSE_CODE);
				break;
			case PARAMETER_ERROR:
				apiResult.setStatus(ResultCode.PARAMETER_ERROR);
				break;
			case ACCESS_TOKEN_ERROR:
				apiResult.setStatus(ResultCode.ACCESS_TOKEN_ERROR);
				break;
			// Any status not listed above becomes OTHER_ERROR. RESULT_OK never reaches this
			// switch, because every caller handles it in its own RESULT_OK case and calls this
			// method only from its default branch.
			default:
				apiResult.setStatus(ResultCode.OTHER_ERROR);
				break;
		}
	}

    /**
     * Gets the system ConnectivityManager from the context and delegates the check to
     * RequestQuery; a null context throws NullPointerException at the getSystemService call.
     */
    private static boolean isNetworkConnected(Context context) {
    	return RequestQuery.isNetworkConnected((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

    /**
     * Same execute()-based flow as runItemGetList; only the access token is sent, and success data
     * is CoinBalanceData.
     */
    public static synchronized JsonResult runUserGetCoinBalance(Context context, String accessToken) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runUserGetCoinBalance(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	CoinBalanceRequest request = new CoinBalanceRequest(context, coinBalanceUrl, accessToken);
    	
    	// A failed execute() still leaves a response code on the request, which is copied below
    	// before the status is mapped.
    	RequestStatus status = request.execute();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runUserGetCoinBalance(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runUserGetCoinBalance(): " + jsonResult.getBody());
					jsonResult.setData(new CoinBalanceData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
        		break;
		}
			
    	Logger.log("runUserGetCoinBalance(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }

    /**
     * Same execute()-based flow; the coin code goes to CoinPurchaseStartRequest unchanged, and
     * success data is CoinPurchaseStartData.
     */
    public static synchronized JsonResult runPurchaseCoinPurchaseStart(Context context, String accessToken, String coinCode) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runPurchaseCoinPurchaseStart(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	CoinPurchaseStartRequest request = new CoinPurchaseStartRequest(context, coinPurchaseStartUrl, accessToken, coinCode);
    	
    	RequestStatus status = request.execute();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runPurchaseCoinPurchaseStart(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runPurchaseCoinPurchaseStart(): " + jsonResult.getBody());
					jsonResult.setData(new CoinPurchaseStartData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
        		break;
		}
			
    	Logger.log("runPurchaseCoinPurchaseStart(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }
    

    /**
     * Same execute()-based flow; the platform and country codes are passed to CoinListRequest
     * unchanged, and success data is CoinListData.
     */
    public static synchronized JsonResult runCoinGetList(Context context, String accessToken, String platformCode, String countryCode) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runCoinGetList(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	CoinListRequest request = new CoinListRequest(context, coinListUrl, accessToken, platformCode, countryCode);
    	
    	RequestStatus status = request.execute();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runCoinGetList(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runCoinGetList(): " + jsonResult.getBody());
					jsonResult.setData(new CoinListData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
        		break;
		}
			
    	Logger.log("runCoinGetList(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }
    
    
    /**
     * Same execute()-based flow with only the access token; success data is PurchaseOptionsData.
     */
    public static synchronized JsonResult runPurchaseGetOptions(Context context, String accessToken) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runPurchaseGetOptions(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	PurchaseOptionsRequest request = new PurchaseOptionsRequest(context, purchaseOptionsUrl, accessToken);
    	
    	RequestStatus status = request.execute();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runPurchaseGetOptions(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runPurchaseGetOptions(): " + jsonResult.getBody());
					jsonResult.setData(new PurchaseOptionsData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
        		break;
		}
			
    	Logger.log("runPurchaseGetOptions(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }
    
    
    /**
     * Gets a payment id for one item using the prepare() and send() pair; the processed
     * ItemPaymentIdData is what runItemPurchaseComplete expects as input.
     */
    public static synchronized JsonResult runItemGetPaymentId(Context context, String accessToken, String itemCode) {
    	
    	JsonResult jsonResult = new JsonResult();
    	jsonResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		jsonResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runItemGetPaymentId(): " + "result code= " + jsonResult.getStatus());
    		return jsonResult;
    	}
    	
    	ItemPaymentIdRequest request = new ItemPaymentIdRequest(context, itemPaymentIdUrl, accessToken, itemCode);
    	
    	request.prepare();
    	
    	RequestStatus status = request.send();
    	
    	jsonResult.setHttpCode(request.getResponseCode());
    	Logger.log("runItemGetPaymentId(): " + "http response code= " + jsonResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				jsonResult.setBody(request.getResponseBody());
				try {
					Logger.log("runItemGetPaymentId(): " + jsonResult.getBody());
					// The body is parsed as ItemPaymentIdData, and process() runs only when
					// isSuccess is true.
					jsonResult.setData(new ItemPaymentIdData(jsonResult.getBody()));
					if (jsonResult.getData().isSuccess()) {
						jsonResult.getData().process();
					} else {
						// サーバー側のエラーが発生
						jsonResult.setStatus(ResultCode.JSON_RESULT_ERROR);
					}
				}
				catch (JSONException je) {
					// JSON を解析中にエラーが発生した
					jsonResult.setStatus(ResultCode.JSON_ERROR_OTHERS);
				}
				break;
				
			default:
				handleRequestError(status, jsonResult);
        		break;
		}
			
    	Logger.log("runItemGetPaymentId(): " + "result code= " + jsonResult.getStatus());
    	return jsonResult;
    }
    
    
    /**
     * Asks whether an item was purchased and returns an XmlResult; the flow matches
     * runItemGetItemPaymentHistory, including prepare() before send().
     */
    public static synchronized XmlResult runItemIsPurchased(Context context, String accessToken, String itemCode) {
    	
    	XmlResult xmlResult = new XmlResult();
    	xmlResult.setStatus(ResultCode.RESULT_OK);
    	
    	if (!isNetworkConnected(context)) {
    		xmlResult.setStatus(ResultCode.NETWORK_NOT_CONNECTED);
    		Logger.log("runItemIsPurchased(): " + "result code= " + xmlResult.getStatus());
    		return xmlResult;
    	}
    	
    	ItemIsPurchasedRequest request = new ItemIsPurchasedRequest(context, isPurchasedUrl, accessToken, itemCode);
    	
    	request.prepare();
    	
    	RequestStatus status = request.send();
    	
    	xmlResult.setHttpCode(request.getResponseCode());
    	Logger.log("runItemIsPurchased(): " + "http response code= " + xmlResult.getHttpCode());
    	
		switch (status) {
			case RESULT_OK:
				xmlResult.setBody(request.getResponseBody());
				// The IsPurchasedData payload is set before parse(), so a parse failure still
				// leaves it on the result next to the body.
				xmlResult.setXmlData(new IsPurchasedData(xmlResult.getBody()));
				try {
					xmlResult.getXmlData().parse();
				} catch (Exception e) {
					xmlResult.setStatus(ResultCode.XML_PARSE_ERROR);
				}
				break;
				
			default:	
				// Errors map through handleRequestError as in the JSON calls, so the XmlData stays
				// null for every non-OK request status.
				handleRequestError(status, xmlResult);
        		break;
		}
			
    	Logger.log("runItemIsPurchased(): " + "result code= " + xmlResult.getStatus());
    	return xmlResult;
    }
    
}
