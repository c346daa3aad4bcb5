package com.norratro.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norratro.utils.common.Logger;
import com.market.billing.service.MarketBillingService;

/**
 * Confirms one notification id to MarketBilling. Only the five-argument form with isCurrentBilling
 * true and a non-empty itemCode can produce a message for the clients.
 */
public final class ConfirmNotificationsRequest extends BillingRequest {
    /**
     * This class doesn't create Message
     * when this class is instantiated with one argument.
     */
    private boolean isCurrentBilling = false;
    private final String notificationId;
	private String coinBalance;
	private String itemCode;
	
    /**
     * This form leaves isCurrentBilling false, so run never returns a message; it is used for
     * orders that were not purchased.
     */
    public ConfirmNotificationsRequest(Context context, String notificationId) {
        super(context, -1);
        this.notificationId = notificationId;
    }

    
    /**
     * @param notificationId Notification ID.
     * @param itemCode Item code.
     * @param coinBalance Balance of Coin.
     */
    public ConfirmNotificationsRequest(Context context, String notificationId, String itemCode, String coinBalance, boolean isCurrentBilling) {
        this(context, notificationId);
        this.itemCode = itemCode;
        this.coinBalance = coinBalance;
        this.isCurrentBilling = isCurrentBilling;
    }


    @Override
	protected final Message run(MarketBillingService service)
			throws RemoteException {
        Message messageToClient = null;

		Logger.debug("run()");
        /*
         * Confirm the notification to Market billing.
         */
        
        Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
        // Exactly one notification id is confirmed per request.
        request.putStringArray("NOTIFY_IDS", new String[] { notificationId } );
        Bundle response = service.sendBillingRequest(request);
    
        ResponseCode responseCode = parseResponseCode(response);
        
        // The confirmation is still sent and its request id registered on every branch; only the
        // message to the clients depends on these checks.
        if ( !isCurrentBilling ) {
        	Logger.debug("mIsCurrentBilling=" + isCurrentBilling);
        	
        } else if (null == itemCode || 0 == itemCode.length()) {
        	/*
        	 * No item code: nothing is sent to the clients.
        	 */
        	Logger.debug("Do not send result of the Web API.");
        } else {
            Logger.debug("Send result of the Web API.");

			if (ResponseCode.RESULT_OK != responseCode) {
				// A failed confirmation clears the remembered id, so a repeated IN_APP_NOTIFY for
				// the same notification is processed again.
				InAppBillingService.clearLastNotificationId();
				/* Send Error message to the clients. */
				messageToClient = Message.obtain(null, 8256);
				messageToClient.setData(response);

			} else {
                /* Send the result of ConfirmNotifications to the clients. */
                messageToClient = Message.obtain(null, 8196);
                messageToClient.setData(response);
                Bundle data = new Bundle();
                data.putString("itemCode", itemCode);
                data.putString("coinBalance", coinBalance);
                // This second setData replaces the response bundle, so clients receive only
                // itemCode and coinBalance.
                messageToClient.setData(data);
            }
        }

        // Registered on every path so that the later RESPONSE_CODE broadcast can be matched to
        // this request.
        long requestId = parseRequestId(response);
                
        /* 
         * Keep track the response from MarkerBilling
         * by requestId associated with BillingRequest.
         */
        RequestTracker.register(requestId, this);
        return messageToClient;
    }

}
