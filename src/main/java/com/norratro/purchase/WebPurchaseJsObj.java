/*
 * Object exposed to the purchase page as vividruntime, so that page scripts can report the outcome
 * to WebPurchaseActivity. result() records success or failure in the activity's purchaseSucceeded
 * flag, then either starts the completion work or closes the activity. close() closes the activity
 * only if no success has been recorded.
 */
package com.norratro.purchase;

import android.webkit.JavascriptInterface;

import com.norratro.R;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.common.Logger;
import com.norratro.utils.NoProguardInterface;
import com.norratro.utils.net.Marker;

class WebPurchaseJsObj implements NoProguardInterface
{

    final WebPurchaseActivity activity;

    WebPurchaseJsObj(WebPurchaseActivity activity)
    {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close()
    {
        Logger.debug("JsObj:close()");
        // Once result("1") has run, a later close() leaves the activity open.
        if(!activity.purchaseSucceeded)
        {
            activity.finish();
        }
    }

    @JavascriptInterface
    public String getDeviceTokenForPayPal()
    {
        Logger.debug("JsObj:getDeviceTokenForPayPal()");
        try{
            if(ServiceSettings.getInstance().isWebStore())
            {
                new Marker();
                activity.getApplicationContext();
                activity.getString(R.string.ggee_main_wait_message);
            }
        } catch (Exception exception){
            Logger.debug((new StringBuilder("getDeviceTokenForPayPal error:")).append(exception.toString()).toString());
        }
        return "";
    }

    @JavascriptInterface
    public void result(String s)
    {
        Logger.debug((new StringBuilder("JsObj:result()=")).append(s).toString());
        // "1" means success: the flag is set and PurchaseCompleteRunnable runs on a new thread, so
        // this bridge call returns without waiting for it.
        if("1".equals(s))
        {
            activity.purchaseSucceeded = true;
            Logger.debug((new StringBuilder("mIsPurchaseSucceeded=")).append(activity.purchaseSucceeded).toString());
            (new Thread(new PurchaseCompleteRunnable(this))).start();
        } else
        if("2".equals(s))
        {
            // "2" closes the activity without setting a result code.
            activity.purchaseSucceeded = false;
            Logger.debug((new StringBuilder("mIsPurchaseSucceeded=")).append(activity.purchaseSucceeded).toString());
            activity.finish();
        } else
        {
            // Any other value, null included, counts as failure: FAILED is reported and the
            // activity closes with result 201.
            activity.purchaseSucceeded = false;
            Logger.debug((new StringBuilder("mIsPurchaseSucceeded=")).append(activity.purchaseSucceeded).toString());
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.purchase.PurchaseFailure.FAILED));
            activity.finishWithResult(201);
        }
    }

}
