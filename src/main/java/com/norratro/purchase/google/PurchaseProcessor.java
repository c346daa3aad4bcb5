package com.norratro.purchase.google;

import android.content.Context;
import android.content.Intent;

import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.utils.common.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks and parses one PURCHASE_STATE_CHANGED intent, then hands its orders to an
 * OrderHandlerThread. One instance handles one intent.
 */
public final class PurchaseProcessor {
	/* 
	 * Signature of the signed data.
	 */
	private String signature;
	private JSONObject signedJson;
	/*
	 * Immutability.
	 */
	final BillingListener listener;
	final Context context;
	final String paymentId;
	/*
	 * Fruits of the work.
	 */
	long nonce;
	/**
	 * nonce, signedData and orders are filled by processIntent before the worker starts, and the
	 * worker reads them directly.
	 */
	String signedData;
	ArrayList orders;
	
	private final Intent intent;
	/**
	 * Constructor for PurchaseProcessor
	 * 
	 * @param context Context.
	 * @param intent Intent
	 * @param listener BillingListener
	 * @param paymentId payment ID of the current purchase.
	 */
	public PurchaseProcessor(Context context, Intent intent, BillingListener listener, String paymentId) {
		this.context = context;
		this.intent = intent;
		this.listener = listener;
		this.paymentId = paymentId;
	}

    /**
     * Report a successful Web API call.
     * 
     * @param notificationId Notification ID.
     * @param itemCode Item code.
     * @param coinBalance Balance of Coin.
     * @param isCurrentBilling the purchase is the current one or not.
     */
    final void reportOkResponse(String notificationId, String itemCode, String coinBalance, boolean isCurrentBilling) {
        listener.onOkResponseReceived(notificationId, itemCode, coinBalance, isCurrentBilling);
    }

    /**
     * Handle response.
     * 
     * @param apiResult results of Web API
     * @param currentBilling the purchase is the current one or not.
     */
    final void handleResponse(JsonResult apiResult, boolean currentBilling) {
        // Maps a failed Web API result to one listener call. HTTP statuses pass the HTTP code,
        // JSON_RESULT_ERROR passes the JSON error text, and everything else passes only the
        // status.
        ResultCode status = apiResult.getStatus();
        if ( ResultCode.HTTP_CLIENT_ERROR == status ||
             ResultCode.HTTP_SERVER_ERROR == status ||
             ResultCode.HTTP_OTHER_RESPONSE_CODE == status ) {
            listener.onErrorWithHttpCode(status, apiResult.getHttpCode(), currentBilling);

        } else if ( ResultCode.JSON_RESULT_ERROR == status ) {
            try {
                // An empty string is passed when the result carries no data.
                String ggeeWebApiJsonError = "";
                if ( null != apiResult.getData() ){
                    ggeeWebApiJsonError = apiResult.getData().getJsonError();
                }
                listener.onErrorWithJsonError(apiResult.getStatus(), ggeeWebApiJsonError, currentBilling);

            } catch (JSONException ex) {
                listener.onErrorResponse(ResultCode.OTHER_ERROR, currentBilling);
            }

        } else {
            listener.onErrorResponse(apiResult.getStatus(), currentBilling);
        }
    }

    /**
     * Parse Nonce from Signed json.
     * 
     * @return the value of Nonce. 
     */
    private long parseNonce() {
        // -1 when the JSON cannot be parsed or has no nonce; isNonceKnown then decides on -1.
        long nonce = -1;
        try {
            this.signedJson = new JSONObject(this.signedData);
            nonce = this.signedJson.optLong("nonce", -1);
        } catch (JSONException e) {
            /* If error has occured, return -1. */
            nonce = -1;
        }
        return nonce;
    }

    /**
     * Parse orders from Signed json.
     * 
     * @return OK or not.
     */
    private boolean parseOrders() {
        boolean result = false;
        try {
            this.signedJson = new JSONObject(this.signedData);
            JSONArray array = this.signedJson.getJSONArray("orders");
            int size  = array.length();
            
            // A zero-length array yields an empty list and true, so the worker has no orders to
            // handle.
            if ( size < 0 ) {
                result = false;
            
            } else {
                this.orders = new ArrayList();
                
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    
                    // A missing required field in any order fails the whole parse, and no order is
                    // handled.
                    String notificationId = jsonObject.getString("notificationId");
                    String orderId = jsonObject.getString("orderId");
                    String packageName = jsonObject.getString("packageName");
                    String productId = jsonObject.getString("productId");
					// Only developerPayload may be missing; it becomes "" and later fails the
					// payload check in the worker.
					String developerPayload = jsonObject.optString("developerPayload", "");
                    long purchaseTime = jsonObject.getLong("purchaseTime");
                    PurchaseState purchaseState = PurchaseState.fromOrdinal(jsonObject.getInt("purchaseState"));
    
                    this.orders.add(new PurchaseOrder(notificationId, orderId, packageName, productId, developerPayload, purchaseTime, purchaseState));
                }
                
                // Sorted newest first, so orders are sent to the Web API in that order.
                if ( 1 < this.orders.size() )
                	/*
                	 * For multiple items
                	 * Sort by purchase time.
                	 */
                	Collections.sort(this.orders, new PurchaseTimeComparator());
                
                result = true;
            }
        } catch (Exception ex) {
            /* If error has occured, return false. */
            result = false;
        }
        return result;
    }

 
    /**
     * Process the purchase information send from MarketBilling.
     * 
     * @return the result of processing.
     */
    public final PurchaseResult processIntent() {
        /*
         * Obtain Signed Json from Intent.
         */
        String signedData = this.intent.getStringExtra("inapp_signed_data");
        // Each check returns before any later step, so an intent is rejected for only its first
        // problem.
        if ((signedData == null) || (signedData.length() == 0)) {
            Logger.error("signedData is empty.");
            return PurchaseResult.JSON_EMPTY_ERROR;
        }
        Logger.debug("signedData=" + signedData);
        this.signedData = signedData;
        
        /*
         * Obtain Signature from Intent. 
         */
        String signature = this.intent.getStringExtra("inapp_signature");
        if ((signature == null) || (signature.length() == 0)) {
            Logger.error("signature is empty.");
            return PurchaseResult.SIGNATURE_EMPTY_ERROR;
        }
        // The signature is checked over the raw signed string before any order is parsed, and the
        // nonce is checked after the signature.
        Logger.debug("signature=" + signature);
        this.signature = signature;
        
        /*
         * Parse the nonce from Signed Json.
         */
        this.nonce = parseNonce();
            
        /*
         * Check signature whether or not purchase has been faked. 
         */
        if (!Security.verify(this.signedData, this.signature)) {
            Logger.error("Signature verification failed.");
            return PurchaseResult.SIGNATURE_VERIFY_ERROR;
        }
        
        /*
         * Check the nonce: only purchase information this app asked for is accepted.
         */
        if (!Security.isNonceKnown(this.nonce)) {
            Logger.error("Nonce verification failed.");
            return PurchaseResult.NONCE_VERIFY_ERROR;
        }
        
        /*
         * Parse Signed Json for orders.
         */
        if (!parseOrders()) {
            Logger.error("JSON parse error.");
            return PurchaseResult.JSON_PARSE_ERROR;
        }
        
        /* Handle the orders on a worker thread. */
        new OrderHandlerThread(this).start();

        // The worker reads the nonce from its own field, so removing it here does not change the
        // JSON it builds.
        Security.removeNonce(this.nonce);
        
        // Returned while the orders may still be running on the worker.
        return PurchaseResult.RESULT_OK;
    }

}
