/*
 * Cancel-button listener for the confirm dialog built by JsWebChromeClient; cancelling the
 * JsResult makes the page's confirm() call return false.
 */
package com.norratro.ticket;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * キャンセルをクリック 確認 
 */
final class JsConfirmCancelListener implements DialogInterface.OnClickListener
{
	final JsWebChromeClient chromeClient;
	final JsResult result;
	JsConfirmCancelListener( JsWebChromeClient chromeClient, JsResult result )
	{
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which ){
		result.cancel();
	}
}
