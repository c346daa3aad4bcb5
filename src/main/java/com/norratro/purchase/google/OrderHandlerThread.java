/*
 * Works through the parsed orders of one purchase notification on a background thread and reports
 * each outcome through the processor's listener. A purchased order's developer payload is split
 * into the fields the store API needs. The payment ID then decides whether it is the purchase in
 * progress or a recovered one before the completion call is made. A current purchase also fetches
 * the coin balance.
 */
package com.norratro.purchase.google;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.JsonResult;
import com.norratro.shop.ResultCode;
import com.norratro.shop.StoreApi;
import com.norratro.utils.common.Logger;

/**
 * Thread for processing orders.
 * 
 */
final class OrderHandlerThread extends Thread {
    final PurchaseProcessor processor;

    /**
     * Constructor.
     * 
     * @param processor Purchase processor.
     */
    OrderHandlerThread(PurchaseProcessor processor){
    	super();
    	this.processor = processor;
    }
    
    /**
     * Run the thread.
     */
    @Override
    public final void run() {
        Logger.debug("threadId:" + this.getId());
        
        // When the notification holds just one order, its signed text is sent unchanged.
        String signedData = new String(processor.signedData);
        ArrayList orders = processor.orders;
        
        Iterator iterator = orders.iterator();
        while ( iterator.hasNext() ) {
            PurchaseOrder previousOrder = (PurchaseOrder)iterator.next();
            
            // ServiceListener turns this into a confirmation of the notification, with no store
            // API call.
            if ( previousOrder.getPurchaseState() != PurchaseState.PURCHASED  ) {
                /*
                 * Not purchased: only confirm the notification.
                 */
                processor.listener.onDidNotRun(previousOrder.getNotificationId());
                continue;
            }
            
            /* 
             * With several orders, build a JSON for this single order.
             */
            if ( 1 < orders.size() ) {
                // The signed text covers every order, so a JSON holding the nonce and this order
                // alone replaces it for this order's API call.
                String json = "{\"nonce\":" + processor.nonce + ",";
                json = json + "\"orders\":[{";
                json = json + "\"notificationId\":\"" + previousOrder.getNotificationId() + "\",";
                json = json + "\"orderId\":\"" + previousOrder.getOrderId() + "\",";
                json = json + "\"packageName\":\"" + previousOrder.getPackageName() + "\",";
                json = json + "\"productId\":\"" + previousOrder.getProductId() + "\",";
                json = json + "\"purchaseTime\":" + previousOrder.getPurchaseTime() + ",";
                json = json + "\"purchaseState\":" + previousOrder.getPurchaseState().ordinal() + ",";
                json = json + "\"developerPayload\":\"" + previousOrder.getDeveloperPayload() + "\"}]}";
                Logger.debug("createJson():json=" + json);
                /*
                 * JSON for one item.
                 */
                signedData = json;
            }
            
            String comment;
            JsonResult apiResult = new JsonResult();
            apiResult.setStatus(ResultCode.OTHER_ERROR);
            Logger.debug("runGgeeWebApi()");
            
            // Stays false until the payment IDs are compared, so payload errors count as not
            // current and ServiceListener sends them to no client.
            boolean isCurrentBilling = false;
			try {
				comment = previousOrder.getDeveloperPayload();
				// The payload needs at least four comma-separated tokens: access token, item code,
				// user ID and payment ID; extra tokens are ignored, and StringTokenizer skips
				// empty ones. For example "tok,ITEM,42,pay1" gives itemCode ITEM and paymentId
				// pay1. An empty payload yields ACCESS_TOKEN_ERROR, a shorter one PARAMETER_ERROR.
				StringTokenizer stringTokenizer = new StringTokenizer(comment, ",");
				String accessToken;
				if (stringTokenizer.hasMoreTokens())
					accessToken = stringTokenizer.nextToken();
				else {
					apiResult.setStatus(ResultCode.ACCESS_TOKEN_ERROR);
					processor.handleResponse(apiResult, isCurrentBilling);
					continue;
				}

				if (!stringTokenizer.hasMoreTokens()) {
					apiResult.setStatus(ResultCode.PARAMETER_ERROR);
					processor.handleResponse(apiResult, isCurrentBilling);
					continue;
				}

				String itemCode;
				if (stringTokenizer.hasMoreTokens())
					itemCode = stringTokenizer.nextToken();
				else {
					apiResult.setStatus(ResultCode.PARAMETER_ERROR);
					processor.handleResponse(apiResult, isCurrentBilling);
					continue;
				}

				String userId;
				if (stringTokenizer.hasMoreTokens())
                    userId = stringTokenizer.nextToken();
				else {
					apiResult.setStatus(ResultCode.PARAMETER_ERROR);
					processor.handleResponse(apiResult, isCurrentBilling);
					continue;
				}

                String paymentId;
                if (stringTokenizer.hasMoreTokens())
                    paymentId = stringTokenizer.nextToken();
                else {
                    apiResult.setStatus(ResultCode.PARAMETER_ERROR);
                    processor.handleResponse(apiResult, isCurrentBilling);
                    continue;
                }

            	// The characters after the sixth must parse as an int, e.g. "abcdef12" gives 12;
            	// otherwise the exception is caught and OTHER_ERROR is reported.
            	String request = previousOrder.getProductId().substring(6);
            	
  				int iapItemId = Integer.parseInt(request);
            	String orderId = previousOrder.getOrderId();

				// StringTokenizer never returns an empty token, and the service clears its payment
				// ID when no client is registered, so then no order counts as current.
				Logger.debug("paymentId in the current purchase: " + processor.paymentId);
        		Logger.debug("paymentId in the Json: " + paymentId);
				/*
				 * Check whether it is the current purchase or the
				 * recovery process.
				 */
		        isCurrentBilling = paymentId.equals(processor.paymentId);
		        Logger.debug("isCurrentBilling=" + isCurrentBilling);
                
				// A recovered purchase is completed with the last flag true; only success is
				// reported, with an empty balance, and errors are dropped by the continue.
				if(!isCurrentBilling) {
					Logger.debug("Purchase coins only.");
							
					/* 
					 * 1. Complete coins' purchase.
					 * 2. Recieve the result of GGEE Web API. 
					 */
					apiResult = StoreApi.runItemCoinPurchaseComplete(
							processor.context,
							accessToken,
							itemCode,
							iapItemId,
							paymentId,
							userId,
							orderId,
							signedData,
							true);
					if ( ResultCode.RESULT_OK == apiResult.getStatus() ) {
						/*
						 * In case of successful,
						 * report the result of operation.
						 */
						processor.reportOkResponse(previousOrder.getNotificationId(), itemCode, "", isCurrentBilling);
					}
					/*
					 * Errors of a recovered purchase are not reported.
					 */
					continue;
				} else {
                	/*
                	 * Purchase coins process
                	 */
					/* 
					 * 1. Complete coins' purchase.
					 * 2. Recieve the result of GGEE Web API. 
					 */
                	apiResult = StoreApi.runItemCoinPurchaseComplete(
							processor.context,
							accessToken,
							itemCode,
							iapItemId,
							paymentId,
							userId,
							orderId,
							signedData,
							false);
					// If the balance call fails, the success is still reported, with an empty
					// balance.
					if ( ResultCode.RESULT_OK == apiResult.getStatus() ) {
						/*
						 * If request is OK, 
						 * then obtain balance of Coin.
						 */
		                apiResult = StoreApi.runUserGetCoinBalance(processor.context, accessToken);
		                String coinBalance = "";
		                if ( ResultCode.RESULT_OK == apiResult.getStatus() ) {
		                	coinBalance = ((CoinBalanceData)apiResult.getData()).getCoinBalance();
		                }
						/*
		                 * In case of successful,
		                 * report the result of operation.
		                 */
						processor.reportOkResponse(previousOrder.getNotificationId(), itemCode, coinBalance, isCurrentBilling);
						continue;
					}
                }

			} catch (Exception e) {
				apiResult.setStatus(ResultCode.OTHER_ERROR);
			}

            // Reached when the current purchase's completion fails or a step throws; the payload
            // checks above report directly and skip this.
            processor.handleResponse(apiResult, isCurrentBilling);
        }
    }
}
