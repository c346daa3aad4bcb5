package com.market.billing.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's in-app billing service (Market billing, API version 1).
 * One call carries every request: the Bundle names it under BILLING_REQUEST.
 */
public interface MarketBillingService extends IInterface {

    /**
     * Sends one billing request to the store.
     *
     * @param request BILLING_REQUEST, API_VERSION, PACKAGE_NAME and the request's own keys.
     * @return RESPONSE_CODE, REQUEST_ID and, for a purchase, PURCHASE_INTENT.
     */
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
