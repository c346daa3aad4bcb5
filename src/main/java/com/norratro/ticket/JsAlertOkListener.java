/*
 * OK-button listener for the alert dialog built by JsWebChromeClient; confirming the JsResult lets
 * the page's waiting alert() call return.
 */
package com.norratro.ticket;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OKをクリック　アラート
 */
final class JsAlertOkListener implements DialogInterface.OnClickListener
{
	final JsWebChromeClient chromeClient;
	final JsResult result;
	JsAlertOkListener( JsWebChromeClient chromeClient, JsResult result )
	{
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which ){
		result.confirm();
	}
}
