/*
 * Replaces the WebView's own JavaScript alert and confirm boxes with AlertDialogs. Each button
 * listener holds the JsResult its dialog was built for, so the page script waits until a button
 * settles it. As pages load, the client also shows or hides the progress bar it was given.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Js用WebChromeClientクラス
 */
public final class JsWebChromeClient extends WebChromeClient
{
	private ProgressBar progressBar=null;

	/**
	 * コンストラクタ.
	 * 
	 * @param pb ProgressBar
	 */
	public JsWebChromeClient( ProgressBar pb )
	{
		progressBar = pb;
	}

	/* (非 Javadoc)
	 * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public final boolean onJsAlert( WebView view, String url, String message, final JsResult result )
	{
		// The WebView must have been created with an Activity context, or this cast throws.
		AlertDialog.Builder builder = new AlertDialog.Builder( (Activity)view.getContext() );
		builder.setMessage( message ).setPositiveButton( android.R.string.ok, new JsAlertOkListener(this,result) ).create().show();

		// Returning true tells the WebView that the app shows its own dialog and will settle the
		// JsResult itself.
		return true;
	}

	/* (非 Javadoc)
	 * @see android.webkit.WebChromeClient#onJsConfirm(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public final boolean onJsConfirm( WebView view, String url, String message,final JsResult result )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( (Activity)view.getContext() );
		builder.setMessage( message )
			.setPositiveButton( android.R.string.ok, new JsConfirmOkListener(this,result) )
			.setNegativeButton( android.R.string.cancel, new JsConfirmCancelListener( this, result ) )
			.create()
			.show();

		return true;
	}

	/* (非 Javadoc)
	 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
	 */
	@Override
	public final void onProgressChanged( WebView view, int newProgress )
	{
		try {
			if(progressBar!=null){
				// Only exactly 100 hides the bar; any lower value, e.g. 40, makes it visible
				// again, so a new load brings it back.
				if (newProgress == 100) {
					// 終了
					progressBar.setVisibility( View.GONE );
				} else {
					progressBar.setVisibility( View.VISIBLE );
				}
			}
		} catch(Exception e) {}
	}
}
