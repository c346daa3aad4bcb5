/*
 * Requests purchase information for the given notification IDs, tagged with a fresh nonce that
 * PurchaseProcessor later checks and then removes. The result arrives later as a broadcast, so on
 * success no message goes to clients. On failure the remembered notification ID is cleared so the
 * same notification can be submitted again, and the error reply goes out at once.
 */
package com.norratro.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norratro.utils.common.Logger;
import com.market.billing.service.MarketBillingService;

public final class GetPurchaseInfoRequest extends BillingRequest {
    
    private final String[] notificationIds;


    public GetPurchaseInfoRequest(Context context, int startId, String[] notificationIds) {
        super(context, startId);
        this.notificationIds = notificationIds;
    }
  
    @Override
	protected final Message run(MarketBillingService service)
			throws RemoteException {
        Message messageToClient = null;
        
        Logger.debug("run()");
        /*
         * Create nonce.
         */
        long nonce = Security.generateNonce();
        Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", this.notificationIds);
        Bundle response = service.sendBillingRequest(request);
        ResponseCode responseCode = parseResponseCode(response);
        
        if (ResponseCode.RESULT_OK != responseCode) {
            InAppBillingService.clearLastNotificationId();
            /* Send Error message to the clients. */
            messageToClient = Message.obtain(null, 8256);
            messageToClient.setData(response);
        }
        
        long requestId = parseRequestId(response);
        
        // This runs on failure too, so a later response-code broadcast with this request ID still
        // yields a client message.
        RequestTracker.register(requestId, this);
        return messageToClient;
    }

}
