/*
 * Bridges a Unity game to an in-app billing service: static methods start the billing service with
 * an optional Unity object name, request product purchases and stop the service, while a Handler
 * created on the UI thread turns billing results into purchase status codes. Statuses are posted
 * through PostCurrentAppStatus, which, when a delegate name is set, forwards each one at once to
 * that Unity object as a message carrying the requested product ID and then clears it; with no
 * delegate, the status stays until CurrentPurchaseStatus polls it. StartIAP or
 * StartIAPWithDelegate must run before PurchaseIAPProduct or StopIAPService, since both use the
 * stored activity.
 */
package com.valdelio.AndroidIAP;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidIAP {
	/**
	 * Debug logging is on until DebugEnabled(false) is called.
	 */
	private static boolean mDebugEnabled = true;
	
	public static void DebugEnabled(boolean enable){
		mDebugEnabled = enable;
	}
	public static void DebugLog(String message){
		if(mDebugEnabled){
			Log.i("AndroidIAP",message);
		}
	}
		
	/**
	 * Appends key to the stored key string, and clear empties it first, so calls ("ab", true) then
	 * ("cd", false) leave "abcd".
	 */
	public static void _Set64PublicKey(String key, boolean clear){
		if(clear){
			C.PUBLIC_64_KEY = "";
		}
		C.PUBLIC_64_KEY = C.PUBLIC_64_KEY + key;
	}
	
	private static int PURCHASE_STATUS_NONE = -1;
	private static int PURCHASE_STATUS_PURCHASING = 0;
	static int PURCHASE_STATUS_PURCHASING_FAILED = 1;
	static int PURCHASE_STATUS_PURCHASING_SUCCEESS = 2;
	static int PURCHASE_STATUS_PURCHASING_CANCELED = 3;
	
	/**
	 * Shared by the polling and message paths; it holds the last posted status until
	 * CurrentPurchaseStatus reads it and resets it.
	 */
	private static int CurrentPurchaseStatus = AndroidIAP.PURCHASE_STATUS_NONE;
	private static String CurrentPurchaseDelegate = null;
	
	public static int PURCHASE_STATUS_NONE(){
		return PURCHASE_STATUS_NONE;
	}
	public static int PURCHASE_STATUS_PURCHASING(){
		return PURCHASE_STATUS_PURCHASING;
	}
	public static int PURCHASE_STATUS_PURCHASING_FAILED(){
		return PURCHASE_STATUS_PURCHASING_FAILED;
	}
	public static int PURCHASE_STATUS_PURCHASING_SUCCEESS(){
		return PURCHASE_STATUS_PURCHASING_SUCCEESS;
	}
	public static int PURCHASE_STATUS_PURCHASING_CANCELED(){
		return PURCHASE_STATUS_PURCHASING_CANCELED;
	}
	
	// Returns the current status and resets it to none.
	public static int CurrentPurchaseStatus(){
		int tempPurch = CurrentPurchaseStatus;
		CurrentPurchaseStatus = PURCHASE_STATUS_NONE;
		return tempPurch;
	}
	public static void PostCurrentAppStatus(int status){
		CurrentPurchaseStatus = status;
		// Reading through CurrentPurchaseStatus resets the stored value to none, so with a
		// delegate each status is delivered once here and a later poll returns none; a none status
		// sends no message.
		if(CurrentPurchaseDelegate != null && !CurrentPurchaseDelegate.isEmpty()){
			String temp = tempProductID;
			if(temp == null || temp == ""){
				temp = "";
			}
			
			int currentPurchStat = CurrentPurchaseStatus();
			if(currentPurchStat == PURCHASE_STATUS_PURCHASING_FAILED){
				UnityPlayer.UnitySendMessage(CurrentPurchaseDelegate,"IAPPurchaseFailed",temp );
			}else if(currentPurchStat == PURCHASE_STATUS_PURCHASING_SUCCEESS){
				UnityPlayer.UnitySendMessage(CurrentPurchaseDelegate,"IAPPurchaseSuccess",temp);
			}else if(currentPurchStat == PURCHASE_STATUS_PURCHASING_CANCELED){
				UnityPlayer.UnitySendMessage(CurrentPurchaseDelegate,"IAPPurchaseCanceled",temp);
			}else if(currentPurchStat == PURCHASE_STATUS_PURCHASING){
				UnityPlayer.UnitySendMessage(CurrentPurchaseDelegate,"IAPPurchasePurchasing",temp);
			}
		}
	}
	
	static Handler mTransactionHandler = null;
	static Activity curActivity = null;
	static boolean iapServiceIsRunning = false;
	private static boolean iapServiceSupported = false;
	
	public static void StartIAP(Activity callingActivity) {
		StartIAPWithDelegate(callingActivity, null);
	}
	
	/**
	 * Does nothing while the service is flagged running; the delegate name is stored before the
	 * null check so that the failure for a null activity can still reach it.
	 */
	public static void StartIAPWithDelegate(Activity callingActivity, String name){
		if(!iapServiceIsRunning){
			CurrentPurchaseDelegate = name;
			curActivity = callingActivity;
			

			if(curActivity == null){
				AndroidIAP.PostCurrentAppStatus(AndroidIAP.PURCHASE_STATUS_PURCHASING_FAILED);
				return;
			}
		

	        // The Handler is built on the UI thread, so it binds to that thread's looper and
	        // handleMessage runs there; it is created once and reused across restarts.
	        curActivity.runOnUiThread(new Runnable() {
				public void run() {
					 if (mTransactionHandler == null) {
				        	mTransactionHandler = new Handler () {

				    	        @Override
				    	        public void handleMessage(Message message) {
				    	        	// A what of 0 with a stored purchase reports success or
				    	        	// failure from that purchase; any other case maps what to a
				    	        	// response code, where user cancel gives canceled and every
				    	        	// other code gives failed.
				    	        	if(message.what == 0 && BillingHelper.latestPurchase != null){
				    	        		DebugLog("Handling Message");
				    	            	if(BillingHelper.latestPurchase.isPurchased())
				    	            	{
				    	            		DebugLog("Purchase Was Successfull");
				    	            		AndroidIAP.PostCurrentAppStatus(AndroidIAP.PURCHASE_STATUS_PURCHASING_SUCCEESS);
				    	            	
				    	            	}else{
				    	            		DebugLog("Failed To Purchase");
				    	            		AndroidIAP.PostCurrentAppStatus(AndroidIAP.PURCHASE_STATUS_PURCHASING_FAILED);
				    	            	}
				    	        	}else{
				    		            C.ResponseCode errorcode = C.ResponseCode.valueOf(message.what);
				    		            if(errorcode == C.ResponseCode.RESULT_USER_CANCELED){
				    		            	AndroidIAP.PostCurrentAppStatus(AndroidIAP.PURCHASE_STATUS_PURCHASING_CANCELED);
				    		            }else{
				    		            	AndroidIAP.PostCurrentAppStatus(AndroidIAP.PURCHASE_STATUS_PURCHASING_FAILED);
				    		            }

				    	        	}
				    	        }
				        	};
				    }
				       
				    curActivity.startService(new Intent(curActivity.getApplicationContext(), 
				            BillingService.class));
				    BillingHelper.setCompletedHandler(mTransactionHandler);
				    // Set only after the runnable runs, so IsIAPEnabled returns false until the UI
				    // thread has started the service.
				    iapServiceIsRunning = true;
				}
	        });
		}
    }
	
	/**
	 * Only a true result is cached; a false result makes the helper be queried again on each call.
	 */
	public static boolean IsIAPSupported(){
		if(iapServiceSupported){
			return true;
		}
		
		iapServiceSupported = BillingHelper.isBillingSupported();
		return iapServiceSupported;
	}

	private static String tempProductID = null;
	public static void PurchaseIAPProduct(String productID){
		tempProductID = productID;
		if(!IsIAPSupported()){
			DebugLog("Failed to Purchase: Billing Not Supported");
			PostCurrentAppStatus(PURCHASE_STATUS_PURCHASING_FAILED);
			return;
		}
		// Purchasing is posted before the request is queued, so a delegate gets
		// IAPPurchasePurchasing before any result.
		PostCurrentAppStatus(PURCHASE_STATUS_PURCHASING);

		curActivity.runOnUiThread(new Runnable() {
			public void run() {
				 // The conditions are checked again on the UI thread, where the running flag is
				 // set.
				 if(iapServiceSupported && iapServiceIsRunning && tempProductID != null){
					 DebugLog("Starting Purchase");
					 BillingHelper.requestPurchase(curActivity.getApplicationContext(), tempProductID);
			        }
				 else{
					 DebugLog("Failed to Purchase: ServiceSupported" + iapServiceSupported + " : ServiceActive: " + iapServiceIsRunning);
					 PostCurrentAppStatus(PURCHASE_STATUS_PURCHASING_FAILED);
				 }
			 }
		});
	}

    public static boolean IsIAPEnabled() {
    	return iapServiceIsRunning;
	}
    
    public static void StopIAPService() {
    	
    	curActivity.runOnUiThread(new Runnable() {
			public void run() {
		    	if(iapServiceIsRunning){
		    		DebugLog("Stopping Service");
		    		BillingHelper.stopService();
		    	}
		    	// The flag is cleared even if the service was not running, while the handler is
		    	// kept for the next start.
		    	iapServiceIsRunning = false;
		}
    	});
    }

}
