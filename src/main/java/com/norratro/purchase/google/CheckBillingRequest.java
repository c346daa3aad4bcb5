/*
 * Asks the billing service whether billing is supported and returns its whole reply bundle as a
 * client message under code 8193, the same code ServiceHandler accepts for this check.
 */
package com.norratro.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norratro.utils.common.Logger;
import com.market.billing.service.MarketBillingService;

public final class CheckBillingRequest extends BillingRequest {

    /**
     * Constructor for CheckBillingRequest
     * 
     * @param context Context
     */
    public CheckBillingRequest(Context context) {
        // A start ID of -1 never raises the highest start ID in onServiceConnected, so this
        // request alone never makes the service stop itself.
        super(context, -1);
    }

    @Override
    protected final Message run(MarketBillingService service) throws RemoteException {
        Logger.debug("run()");
        /*
         * Submit request for checking whether or not user can complete
         * a purchases.
         */
        Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = service.sendBillingRequest(request);

        Message msg = Message.obtain(null, 8193);
        msg.setData(response);
        
        return msg;
    }

}
