package org.welnofen.lib.propeller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows the online SDK page, with JavaScript on and navigation kept inside.
 */
class PropellerSDKWebView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public PropellerSDKWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links in this view instead of handing them to a
		// browser.
		setWebViewClient(new WebViewClient());
	}

	public void enableMultiTouch(boolean enable) {
		// Zoom support and the built-in controls are switched on or off together.
		getSettings().setSupportZoom(enable);
		getSettings().setBuiltInZoomControls(enable);
	}

	/**
	 * Stops loading and shows a blank page.
	 */
	public void free() {
		stopLoading();
		loadUrl("about:blank");
	}

	public void cleanUp() {
		free();
		// Loading is stopped first, then the view is destroyed. It must not be used afterwards.
		destroy();
	}
}
