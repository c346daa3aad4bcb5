/*
 * Progress dialog whose onSearchRequested returns false, so pressing the search key while it is
 * showing starts no search.
 */
package com.norratro.ticket;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 検索キーを無視するプログレスダイアログ
 */
final class NoSearchProgressDialog extends ProgressDialog
{
	final TicketLauncher launcher;

	NoSearchProgressDialog( TicketLauncher launcher, Context context )
	{
		super( context );
		this.launcher = launcher;
	}

	@Override
	public final boolean onSearchRequested(){
		return false;
	}
}
