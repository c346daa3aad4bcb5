/*
 * Dispatches messages that clients send through the service's Messenger. Registration and
 * unregistration change the shared client list, while check and purchase messages become billing
 * requests; other codes are ignored.
 */
package com.norratro.purchase.google;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.Logger;

/**
 * MarketBilling Service Handler. 
 * 
 */
final class ServiceHandler extends Handler {
	final InAppBillingService service;
    
	ServiceHandler(InAppBillingService service) {
		this.service = service;
	}
	
	/**
	 * Implementation of sub class for inherited Handler.
	 * 
	 * @param msg message send from Client.
	 */
    @Override
    public final void handleMessage(Message msg) {
    	switch (msg.what){
        
        /* Registering Message Handler Side */
        case 4097:
            Logger.debug("MSG_REGISTER_CLIENT");
            // A Messenger registered twice is held twice and receives every message twice; each
            // removal drops one entry.
            this.service.clients.add(msg.replyTo);
            break;
            
        /* Unregistering Message Handler Side */
        case 33282:
            Logger.debug("MSG_UNREGISTER_CLIENT");
            this.service.clients.remove(msg.replyTo);
            break;
            
        /* Check billing supported */
        case 8193:
            Logger.debug("MSG_CHECK_BILLING_SUPPOTED");
            Logger.debug("checkBillingSupported()");
            CheckBillingRequest checkRequest = new CheckBillingRequest(this.service.getApplicationContext());
            // If the billing service is not yet bound, the request is queued and binding starts;
            // the result is not checked here.
            this.service.submitRequest(checkRequest);
            break;
            
        /* Request purchase */
        case 8194:
            Logger.debug("MSG_REQUEST_PURCHASE");
            
            Bundle data = msg.getData();
            String itemId = data.getString("itemId");
            String developerPayload = data.getString("developerPayload");
            // Each purchase request overwrites this shared field; OrderHandlerThread compares it
            // with the payload's payment ID to tell the current purchase from a recovered one. A
            // missing key stores null, which matches no payload.
            InAppBillingService.paymentId = data.getString("paymentId");

            Logger.debug("itemId: " + itemId);
            Logger.debug("developerPayload: " + developerPayload);
            Logger.debug("paymentId: " + InAppBillingService.paymentId);
            Logger.debug("requestPurchase():itemId=" + itemId + " developerPayload=" + developerPayload);
            
            PurchaseRequest purchaseRequest = new PurchaseRequest(this.service.getApplicationContext(), itemId, developerPayload);
            this.service.submitRequest(purchaseRequest);
            break;
            
        default:
        	break;
    	}
    }

}
