/*
 * Shows the terms page once it finishes loading. If any load error occurred, it instead reports a
 * network error and shows dialog 1000. Links not using http, https or file open through other
 * apps.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norratro.R;
import com.norratro.utils.SslWebViewClient;
import com.norratro.utils.support.Logger;

final class TermsWebViewClient extends SslWebViewClient {

    final TermsActivity activity;

    /**
     * Only `onReceivedError` changes it, from true to false.
     */
    boolean loadSucceeded = true;

    TermsWebViewClient(final TermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(final WebView web, final String url) {
        if (loadSucceeded) {
            activity.findViewById(R.id.ggee_progressbar_area)
                    .setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.requestFocus(View.FOCUS_DOWN);
        } else {
            // Unlike the purchase client, this client also hides the progress area on failure.
            activity.findViewById(R.id.ggee_progressbar_area)
                    .setVisibility(View.GONE);
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.NETWORK_COMMUNICATION));
            activity.showDialog(1000);
        }
    }

    @Override
    public final void onReceivedError(
            final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        loadSucceeded = false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Logger.logDebug("shouldOverrideUrlLoading:" + url); //$NON-NLS-1$

        boolean result = false;
        if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://")) {
            result = super.shouldOverrideUrlLoading(view, url);
        } else {
            // Other schemes go to an `ACTION_VIEW` intent. If no app starts, the exception is
            // dropped, and returning true stops the web view from loading the URL.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // 何もしない
            }
            result = true;
        }
        return result;
    }
}
