/*
 * Runs the coin purchase in a WebView. After a network check, onCreate checks the coinId,
 * settlementType and itemCode extras, then posts the shared access token and service id together
 * with the purchase choice to the purchase page. The page answers through WebPurchaseJsObj, which
 * sets purchaseSucceeded and closes the activity. The back key is filtered by isProcessing and the
 * state of purchaseTask, and can open the confirmation dialog with id 0 that onCreateDialog
 * builds. Missing extras close the activity with result 2.
 */
package com.norratro.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.DeviceIdentity;
import com.norratro.utils.net.RequestQuery;

public class WebPurchaseActivity extends PurchaseActivityBase
{

    private static final String purchaseUrl;
    /**
     * -1 marks a missing extra.
     */
    private int coinId;
    String itemCode;
    /**
     * Together with purchaseTask, decides what a release of the back key does.
     */
    boolean isProcessing;
    /**
     * Set by WebPurchaseJsObj.result; close() ends the activity only while this is false.
     */
    boolean purchaseSucceeded;
    PurchaseTask purchaseTask;
    private String settlementType;
    WebView webView;
    
    Handler handler;

    public WebPurchaseActivity()
    {
        // Bound to the looper of the thread that creates the activity.
        handler = new Handler();
        isProcessing = false;
        purchaseSucceeded = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean flag = true;
        // Only releases of the back key are intercepted; every other event, including the back
        // press itself, goes to the base handler.
        if(KeyEvent.ACTION_UP == keyevent.getAction())
        {
            switch(keyevent.getKeyCode())
            {
            case KeyEvent.KEYCODE_BACK:
                // If nothing is processing and there is no task, or the task is still running, the
                // release is swallowed silently; otherwise confirmation dialog 0 opens. For
                // example, isProcessing false with purchaseTask null ignores back, while
                // isProcessing true shows the dialog.
                if(!isProcessing && (purchaseTask == null || AsyncTask.Status.RUNNING == purchaseTask.getStatus()))
                {
                    return flag;
                }
                showDialog(0);
                return flag;

            default:
                break;
            }
        }
        flag = super.dispatchKeyEvent(keyevent);
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.ggee_purchase_web);
        ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService("connectivity");
        if(!RequestQuery.isNetworkConnected(connectivitymanager))
        {
            ErrorReporter.report(ErrorReporter.toErrorCode(com.norratro.purchase.PurchaseFailure.NETWORK_CONNECTION));
            showDialog(1001);
        } else
        {
            Intent intent = getIntent();
            coinId = intent.getIntExtra("coinId", -1);
            settlementType = intent.getStringExtra("settlementType");
            itemCode = intent.getStringExtra("itemCode");
            boolean valid;
            // coinId must not be -1 and both strings must be non-empty; otherwise an invalid-extra
            // error is reported and the activity closes with result 2.
            if(-1 != coinId && settlementType != null && settlementType.length() != 0 && itemCode != null && itemCode.length() != 0)
            {
                valid = true;
            } else
            {
                valid = false;
            }
            if(!valid)
            {
                ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.EXTRA_INVALD));
                finishWithResult(2);
            } else
            {
                String lang = getResources().getConfiguration().locale.toString().substring(0, 2);
                TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
                String hni = DeviceIdentity.getSubscriberId(telephonymanager);
                hni = hni.length() < 6 ? "000000" : hni.substring(0, 6);
                String lineNumber = null;
                // Reading the line number can throw SecurityException; in that case it stays null
                // and becomes an empty string.
                try
                {
                    lineNumber = telephonymanager.getLine1Number();
                }
                catch(SecurityException securityexception) { }
                if(lineNumber == null)
                {
                    lineNumber = "";
                }
                // Sent as the POST body, for example
                // accessToken=t&lang=en&hni=123456&serviceId=12&coinProductId=5&payment=1.
                String postData = "accessToken=" + getAccessToken() + "&lang=" + lang + "&hni=" + hni
                        + "&serviceId=" + getServiceId() + "&coinProductId=" + coinId + "&payment=" + settlementType;
                // Only settlement type "4" adds the ctn parameter with the line number.
                if("4".equals(settlementType))
                {
                    postData = postData + "&ctn=" + lineNumber;
                }
                webView = (WebView)findViewById(R.id.ggee_web_view);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new WebPurchaseJsObj(this), "vividruntime");
                webView.setWebViewClient(new PurchaseWebViewClient(this));
                webView.setScrollBarStyle(0);
                Logger.debug((new StringBuilder("REQUEST_URL=")).append(purchaseUrl).toString());
                // The body is sent as the bytes of the string in the platform default charset.
                webView.postUrl(purchaseUrl, postData.getBytes());
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        if(isFinishing())
        {
            dialog = null;
        } else
        {
            // The base dialog is built for every id, then replaced for id 0 by the confirmation;
            // Yes goes to PurchaseConfirmListener and No only closes the dialog.
            dialog = super.onCreateDialog(i);
            if(i == 0)
            {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.ggee_billing_finish_message);
                builder.setCancelable(false);
                builder.setOnKeyListener(new PurchaseKeyListener(this));
                builder.setPositiveButton(getString(R.string.ggee_Main_Yes), new PurchaseConfirmListener(this));
                builder.setNegativeButton(getString(R.string.ggee_Main_No), null);
                dialog = builder.create();
            }
        }
        return dialog;
    }

    /**
     * The purchase URL is fixed once at class load from the store URL.
     */
    static 
    {
        purchaseUrl = (new StringBuilder(String.valueOf(ServerUrls.getInstance().getStoreUrl()))).append("game/1.0.0/view/coin/purchaseTop.html").toString();
    }
}
