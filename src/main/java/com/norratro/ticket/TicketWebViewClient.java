/*
 * WebView client for the ticket pages that records whether a load error occurred;
 * TicketLoaderWebView reads that record to choose the back-key action. The first error shows a
 * localized error asset, and any further error shows plain text until a new http page starts. Each
 * page start that has cookies syncs the session cookie and stores a non-empty session id in
 * preferences. Form resubmissions are always resent, and URL schemes other than http and file are
 * handed to other apps through a view intent.
 */
package com.norratro.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.norratro.config.ServiceSettings;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.SslWebViewClient;
import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;
import com.norratro.utils.net.SessionKeyManager;

public final class TicketWebViewClient extends SslWebViewClient {
	
	/**
	 * Set by onReceivedError and cleared only when an http page starts, so local error pages keep
	 * it set.
	 */
	private boolean errorReceived = false;
	
    public final boolean hasReceivedError() {
		return errorReceived;
	}

	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Resending means POSTed pages reload without asking the user.
        resend.sendToTarget();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Logger.info("onPageFinished url:" + url);
        // Local file pages clear the history once they finish, so back cannot return past the
        // local menu or error page.
        if (url.startsWith("file")) {
            view.clearHistory();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap icon) {
        Logger.info("onPageStarted url:" + url);
        // A new page from the server clears the error; the local error pages keep it.
        if (url.startsWith("http")) {
            errorReceived = false;
        }

		// Runs only when the URL has cookies. The session cookie is synced against the API URL,
		// and a non-empty returned session id is saved under local_lsik. A null result or a failed
		// save is logged and skipped.
		if (CookieManager.getInstance().getCookie(url) != null) {
			String lsik = SessionKeyManager.syncSessionCookie(ServiceSettings.getInstance().getApiUrl(), url);
			CookieSyncManager.getInstance().sync();
			try {
				if (lsik.length() != 0) {
					PrefStore.save(view.getContext(), "local_lsik", lsik, "YOUR_SHARE_DATA_KEY");
				}
			} catch (Exception e) {
				Logger.info("setShareData error");
			}
		}

    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The first error loads the error asset. An error while already flagged, such as that
        // asset failing, shows plain text instead, so errors cannot keep reloading the asset.
        if (!errorReceived) {
            view.loadUrl(TicketHelper.replaceLocale(view.getContext(), "file:///android_asset/ggee/webview/%locale%/view/error.html"));
        } else {
            view.loadData("ERROR: Please back key", "text/plain", "utf8");
        }
        errorReceived = true;
    }

	@Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (!url.startsWith("http") && !url.startsWith("file")) {
	        try {
	            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        } catch (Exception ignore) {
	        }
        }
        else {
        	handled = super.shouldOverrideUrlLoading(view, url);
        }
        return handled;
    }    
}
