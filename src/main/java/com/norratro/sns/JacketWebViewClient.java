/*
 * Web view client for the menu's GameMenuWebView: a load error notifies the view and shows a
 * localized error page from the app's assets, form resubmissions are resent, and links outside the
 * http and file schemes are handed out of the web view.
 */
package com.norratro.sns;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

public class JacketWebViewClient extends com.norratro.utils.SslWebViewClient {
    private Context context;
    final GameMenuWebView view;

    public JacketWebViewClient(GameMenuWebView jacketView, Context context) {
        this.view = jacketView;
        this.context = context;
    }

    @Override
    public void onReceivedError(WebView webview, int errorcode, String description, String failUrl) {
        // The view is told of the failure before the error page starts loading.
        this.view.onLoadError();
        // replaceLocale fills the %locale% part of the asset path using the view's context.
        webview.loadUrl(com.norratro.utils.net.RequestQuery.replaceLocale(this.view.getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error.html"));
    }

    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        // Sending resend repeats the form post without asking the user.
        resend.sendToTarget();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result = false;
        // startsWith("http") also matches https; these, like file URLs, are left to
        // SslWebViewClient's decision.
        if (url.startsWith("http") || url.startsWith("file")) {
            result = super.shouldOverrideUrlLoading(webView, url);
        } else {
            // Other schemes are handed to whichever app can view them
            try {
                this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
            }
            // True even when no app could open the link, so the web view does not try to load that
            // scheme itself.
            result = true;
        }
        return result;
    }
}
