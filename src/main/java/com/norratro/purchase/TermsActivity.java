/*
 * Shows the terms page in a WebView when a network is available, and the 1001 connection error
 * dialog otherwise. The URL is the store URL plus a fixed path, with a query made of the shared
 * service id, a two-letter language and the first six characters of the subscriber id. Page
 * scripts reach TermsJsObj under the name vividruntime, and TermsWebViewClient receives the page
 * events.
 */
package com.norratro.purchase;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.DeviceIdentity;
import com.norratro.utils.net.RequestQuery;

public class TermsActivity extends PurchaseActivityBase
{

    private static final String termsUrl;

    public TermsActivity()
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.ggee_purchase_web);
        ConnectivityManager connectivitymanager = (ConnectivityManager)getSystemService("connectivity");
        if(RequestQuery.isNetworkConnected(connectivitymanager))
        {
            WebView webview = (WebView)findViewById(R.id.ggee_web_view);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.addJavascriptInterface(new TermsJsObj(this), "vividruntime");
            webview.setWebViewClient(new TermsWebViewClient(this));
            webview.setScrollBarStyle(0);
            // Takes the first two characters of the locale string; for example "en_US" gives "en".
            String lang = getResources().getConfiguration().locale.toString().substring(0, 2);
            TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
            String hni = DeviceIdentity.getSubscriberId(telephonymanager);
            // An id shorter than six characters is replaced by "000000"; a longer one is cut, so
            // "1234567890" gives "123456".
            hni = hni.length() < 6 ? "000000" : hni.substring(0, 6);
            // For example, this gives serviceId=12&lang=en&hni=123456, which is appended after
            // "?".
            String query = "serviceId=" + getServiceId() + "&lang=" + lang + "&hni=" + hni;
            String url = termsUrl + "?" + query;
            Logger.debug("url=" + url);
            webview.loadUrl(url);
        } else
        {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.NETWORK_CONNECTION));
            showDialog(1001);
        }
    }

    /**
     * Built once when the class loads, from the store URL at that moment.
     */
    static 
    {
        termsUrl = (new StringBuilder(String.valueOf(ServerUrls.getInstance().getStoreUrl()))).append("game/1.0.0/view/coin/redirectToTos.html").toString();
    }
}
