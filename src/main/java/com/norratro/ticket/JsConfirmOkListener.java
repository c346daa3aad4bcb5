/*
 * OK-button listener for the confirm dialog built by JsWebChromeClient; confirming the JsResult
 * makes the page's confirm() call return true.
 */
package com.norratro.ticket;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OKをクリック　確認 
 */
final class JsConfirmOkListener implements DialogInterface.OnClickListener
{
	final JsWebChromeClient chromeClient;
	final JsResult result;
	JsConfirmOkListener( JsWebChromeClient chromeClient, JsResult result )
	{
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which ){
		result.confirm();
	}
}
