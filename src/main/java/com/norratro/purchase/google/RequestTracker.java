package com.norratro.purchase.google;

import android.os.Message;

import java.util.HashMap;

/**
 * Links MarketBilling request ids to the requests that produced them. Each id gets at most one
 * response message.
 */
public final class RequestTracker {
    /* mapping between requestId and BillingRequest. */
    private static HashMap pendingByRequestId = new HashMap();

    /**
      * Build a reponse message by request id.
      * 
      *  @param requestId Request ID
      *  @param responseCode response code
      *  @return Message to send from InAppBillingService to the clients, or null.
      */ 
    public static Message buildResponseMessage( long requestId, int responseCode ) {
        Message msg = null;
        
        // Any registered request yields the same what, with the raw response code in arg1.
        if ( pendingByRequestId.get(Long.valueOf(requestId)) != null )
            msg = Message.obtain(null, 8200, responseCode, 0);
        
        // Removed whether or not found, so a repeated broadcast for the same id returns null.
        pendingByRequestId.remove(Long.valueOf(requestId));
        return msg;
    }
    
    /**
     * Register a mapping between BillingRequest and response from MarketBiling.
     * 
     * @param requestId Request ID.
     * @param request BillingRequest.
     */
    public static void register(long requestId, BillingRequest request) {
        // A later request with the same id, such as -1 when REQUEST_ID was missing, replaces the
        // earlier one.
        pendingByRequestId.put(Long.valueOf(requestId), request); 
    }

}
