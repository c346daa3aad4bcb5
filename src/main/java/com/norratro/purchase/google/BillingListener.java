package com.norratro.purchase.google;

import com.norratro.shop.ResultCode;

/**
 * Receives the outcome of each order handled by OrderHandlerThread, so every method runs on that
 * worker thread. isCurrentBilling is true only when the order's paymentId matches the one stored
 * by the latest purchase request; otherwise the order is a recovered purchase.
 */
public interface BillingListener {
	  /** 
     * Carry out error processing
     * for an HTTP error response from GGEE Web API. 
     * 
     * @param resultCode Result Code.
     * @param httpCode HTTP response code.
     * @param isCurrentBilling current purchase is proceeding or not.
     */
    void onErrorWithHttpCode(ResultCode resultCode, int httpCode, boolean isCurrentBilling);

    /** 
     * Carry out error processing
     * for a JSON error response from GGEE Web API.
     * 
     * @param resultCode Result Code.
     * @param jsonError JSON error of the Web API.
     * @param isCurrentBilling current purchase is proceeding or not.
     */
    void onErrorWithJsonError(ResultCode resultCode, String jsonError, boolean isCurrentBilling);
    
    /** 
     * Carry out error processing for other errors. 
     * 
     * @param resultCode Result Code
     * @param isCurrentBilling current purchase is proceeding or not.
     */
    void onErrorResponse(ResultCode resultCode, boolean isCurrentBilling);
    
    /** 
     * Called for an order that was not purchased.
     * 
     * @param notificationId Notification ID.
     */
    void onDidNotRun(String notificationId);
    
    /** 
     * Carry out final response.
     *
     * @param notificationId Notification ID.
     * @param itemCode Item Code sent by GGEE API.
     * @param coinBalance Balance of Coin.
     * @param isCurrentBilling current purchase is proceeding or not.
     */
    void onOkResponseReceived(String notificationId, String itemCode, String coinBalance, boolean isCurrentBilling);

}
