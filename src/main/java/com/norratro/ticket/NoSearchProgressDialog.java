package com.norratro.ticket;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 検索キーを無視するプログレスダイアログ
 */
final class NoSearchProgressDialog extends ProgressDialog
{
	final TicketLauncher activity;

	NoSearchProgressDialog( TicketLauncher activity, Context context )
	{
		super( context );
		this.activity = activity;
	}

	/**
	 * Returning false keeps the search key from acting while the dialog is up.
	 */
	@Override
	public final boolean onSearchRequested(){
		return false;
	}
}
