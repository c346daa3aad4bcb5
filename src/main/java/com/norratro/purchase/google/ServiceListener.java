package com.norratro.purchase.google;

import android.os.Bundle;
import android.os.Message;

import com.norratro.shop.ResultCode;
import com.norratro.utils.common.Logger;

/**
 * Implementation of BillingListener 
 * for process in MarketBillingService. 
 */
final class ServiceListener implements BillingListener{
    /**
     * Turns order outcomes into client messages and confirmations. Error messages go only to the
     * current billing, while confirmations are sent for every order.
     */
    final InAppBillingService service;
    
    ServiceListener(InAppBillingService service) {
        this.service = service;
    }
    
    /* 
     * Send the error response to the clients, if this is the current billing.
     */
    @Override
    public final void onErrorWithHttpCode(ResultCode resultCode, int httpResponseCode, boolean isCurrentBilling) {
		Logger.debug("onErrorResponseReceived():" +	"resultCode=" + resultCode + 
				" httpResponseCode=" + httpResponseCode + " isCurrentBilling=" + isCurrentBilling);
     	
    	// Every error path clears the remembered notification id, so the same notification can be
    	// processed again.
    	InAppBillingService.clearLastNotificationId();

    	if (isCurrentBilling) {
    		// arg1 is the ResultCode ordinal and arg2 is the HTTP code.
    		Message msg = Message.obtain(null, 16385, resultCode.ordinal(), httpResponseCode);
            this.service.sendToClients(msg);
    	}
    }

    /* 
     * Send the error response to the clients, if this is the current billing.
     */
    @Override
    public final void onErrorWithJsonError(ResultCode resultCode, String jsonError, boolean isCurrentBilling) {
    	InAppBillingService.clearLastNotificationId();
    		
    	Logger.debug("onErrorResponseReceived():resultCode=" + resultCode + " jsonError=" + jsonError +
    			 " isCurrentBilling=" + isCurrentBilling);
    	
 		if (isCurrentBilling) {
			/* Pack up the result of ggeeWebApi in Bundle. */
            Message msg = Message.obtain(null, 16385, resultCode.ordinal(), 0);
			Bundle data = new Bundle();
            data.putString("ggeeWebApiJsonError", jsonError);
            msg.setData(data);
            this.service.sendToClients(msg);			
 		}
    }
    
    /* 
     * Send the error response to the clients, if this is the current billing.
     */
    @Override
    public final void onErrorResponse(ResultCode resultCode, boolean isCurrentBilling) {
    	Logger.debug("onErrorResponseReceived():resultCode=" + resultCode + "isCurrentBilling="
                + isCurrentBilling);
    	
    	
    	InAppBillingService.clearLastNotificationId();

    	if (isCurrentBilling) {
    		// No HTTP code or JSON error is attached for these statuses.
    		Message msg = Message.obtain(null, 16385, resultCode.ordinal(), 0);
    		this.service.sendToClients(msg);
    	}
    }

    /* 
     * Confirm the notification of an order that was not purchased.
     */
    @Override
    public final void onDidNotRun(String notificationId) {
        Logger.debug("didNotRun():notificationId=" + notificationId);
        /* Confirm notification ID for the purchase (ignore errors here). */
        ConfirmNotificationsRequest req = new ConfirmNotificationsRequest(this.service.getApplicationContext(), notificationId);
        if ( !this.service.submitRequest(req) ){
            // When unbound, submitRequest has already queued the request and tried to bind; this
            // is a second bind attempt.
            this.service.bindBillingService();
        }
    }

    /* 
     * Confirm the notification after the Web API succeeded.
     */
    @Override
    public final void onOkResponseReceived(String notificationId, String itemCode, String coinBalance, boolean isCurrentBilling) {
        Logger.debug("onOkResponseReceived():notificationId=" + notificationId + " itemCode=" + itemCode  + " coinBalance=" + coinBalance + " isCurrentBilling=" + isCurrentBilling);
        
        /* Confirm notification ID for the purchase (ignore errors here). */
        ConfirmNotificationsRequest req = new ConfirmNotificationsRequest(
        		this.service.getApplicationContext(), notificationId, itemCode, coinBalance, isCurrentBilling);
        if ( !this.service.submitRequest(req) ){
            this.service.bindBillingService();
        }
    }

}
