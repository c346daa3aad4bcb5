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
    private int coinId;
    String itemCode;
    boolean isProcessing;
    boolean purchaseSucceeded;
    PurchaseTask purchaseTask;
    private String settlementType;
    WebView webView;
    
    Handler handler;

    public WebPurchaseActivity()
    {
        handler = new Handler();
        isProcessing = false;
        purchaseSucceeded = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean flag = true;
        if(1 == keyevent.getAction())
        {
            switch(keyevent.getKeyCode())
            {
            case 4:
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
            boolean flag;
            if(-1 != coinId && settlementType != null && settlementType.length() != 0 && itemCode != null && itemCode.length() != 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            if(!flag)
            {
                ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.EXTRA_INVALD));
                finishWithResult(2);
            } else
            {
                String s = getResources().getConfiguration().locale.toString().substring(0, 2);
                TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
                String s1 = DeviceIdentity.getSubscriberId(telephonymanager);
                s1 = s1.length() < 6 ? "000000" : s1.substring(0, 6);
                String s2 = null;
                try
                {
                    s2 = telephonymanager.getLine1Number();
                }
                catch(SecurityException securityexception) { }
                if(s2 == null)
                {
                    s2 = "";
                }
                String s3 = (new StringBuilder("accessToken=")).append(getAccessToken()).toString();
                String s4 = (new StringBuilder(String.valueOf(s3))).append("&lang=").append(s).toString();
                String s5 = (new StringBuilder(String.valueOf(s4))).append("&hni=").append(s1).toString();
                String s6 = (new StringBuilder(String.valueOf(s5))).append("&serviceId=").append(getServiceId()).toString();
                String s7 = (new StringBuilder(String.valueOf(s6))).append("&coinProductId=").append(coinId).toString();
                String s8 = (new StringBuilder(String.valueOf(s7))).append("&payment=").append(settlementType).toString();
                if("4".equals(settlementType))
                {
                    s8 = (new StringBuilder(String.valueOf(s8))).append("&ctn=").append(s2).toString();
                }
                webView = (WebView)findViewById(R.id.ggee_web_view);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new WebPurchaseJsObj(this), "vividruntime");
                webView.setWebViewClient(new PurchaseWebViewClient(this));
                webView.setScrollBarStyle(0);
                Logger.debug((new StringBuilder("REQUEST_URL=")).append(purchaseUrl).toString());
                webView.postUrl(purchaseUrl, s8.getBytes());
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

    static 
    {
        purchaseUrl = (new StringBuilder(String.valueOf(ServerUrls.getInstance().getStoreUrl()))).append("game/1.0.0/view/coin/purchaseTop.html").toString();
    }
}
