package com.norratro.purchase.google;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.market.billing.service.MarketBillingService;

/**
 * A request to MarketBilling.
 * 
 */
public abstract class BillingRequest {
	/**
	 * Used only to read the package name placed in every request bundle.
	 */
	private final Context context;
	/**
	 * -1 unless the request was created from a system onStart; onServiceConnected stops the
	 * service only when a submitted request carries a startId of 0 or more.
	 */
	private final int startId;
    
	public BillingRequest(Context context, int startId) {
		this.context = context;
		this.startId = startId;
	}


    /**
     * Reconstruct Response Code from the value of Bundle from MarketBilling to Int.
     * 
     * @param response Bundle from MarketBilling.
     * @return Response Code.
     */
    protected static ResponseCode parseResponseCode(Bundle response) {
        // A missing RESPONSE_CODE gives -1, which fromOrdinal maps to RESULT_ERROR.
        return ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", -1));
    }

    
    /**
     * Reconstruct RequestId from the value of Bundle from MarketBilling to long.
     * 
     * @param response Bundle from MarketBilling.
     * @return Request ID.
     */
    protected static long parseRequestId(Bundle response) {
        // A missing REQUEST_ID gives -1, and RequestTracker then registers the request under that
        // key.
        return response.getLong("REQUEST_ID", -1);
    }

	/**
	 * @return the sequence number of the start operation. 
	 */
	public final int getStartId() {
		return this.startId;
	}
	
    /**
     * Create Bundle to receive by MarketBilling.
     * 
     *  @param billingRequestCode Constants contains Market Billing code. 
     */
    protected final Bundle createRequestBundle(String billingRequestCode) {
        Bundle billingRequestBundle = new Bundle();
        billingRequestBundle.putString("BILLING_REQUEST", billingRequestCode);
        // Every request carries the same API version and this app's package name; only
        // BILLING_REQUEST differs per subclass.
        billingRequestBundle.putInt("API_VERSION", 1);
        billingRequestBundle.putString("PACKAGE_NAME", this.context.getPackageName());
        return billingRequestBundle;
    }

    /**
     * Submit the request and create Message by Bundle received from MarketBilling.
     * 
     *  @param service the remote instance of MarketBillingService
     *  @return the message for the clients, or null
     */
    protected abstract Message run(MarketBillingService service) throws RemoteException;
}
