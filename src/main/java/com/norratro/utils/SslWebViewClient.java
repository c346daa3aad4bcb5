/*
 * Makes a WebView stop loading whenever it reports any SSL certificate error, by cancelling the
 * request instead of proceeding.
 */
package com.norratro.utils;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.utils.net.RequestQuery;

public class SslWebViewClient extends WebViewClient {
	
	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

		handler.cancel(); 
    }
}
