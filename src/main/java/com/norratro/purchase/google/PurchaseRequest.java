package com.norratro.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norratro.utils.common.Logger;
import com.market.billing.service.MarketBillingService;

public final class PurchaseRequest extends BillingRequest {

    private final String itemId;
    private final String developerPayload;

    /**
     * @param itemId Product id of the item to buy.
     * @param developerPayload Text that comes back in the order's signed data.
     */
    public PurchaseRequest(Context context, String itemId, String developerPayload) {
        super(context, -1);
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected final Message run(MarketBillingService service) throws RemoteException {
        Logger.debug("run()");
        /*
         * Request the purchase; the response carries the purchase UI (PURCHASE_INTENT).
         */
        Bundle request = createRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // Without a payload the key is left out of the request instead of being sent as null.
        if (null != developerPayload) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = service.sendBillingRequest(request);

        Message msg = Message.obtain(null, 8194);
        // The whole response, PURCHASE_INTENT included, travels as the message data.
        msg.setData(response);

        /*
         * The later RESPONSE_CODE of this request (e.g. user cancel) is reported to the clients.
         */
        RequestTracker.register(parseRequestId(response), this);
        return msg;
    }

}
