/*
 * Dialog listener that calls TicketHelper.makeShortcut for whatever button it is attached to,
 * since onClick ignores which button was pressed.
 */
package com.norratro.ticket.helper;

import android.content.Context;
import android.content.DialogInterface;

/**
 * ショートカットを作成するかどうかの確認ダイアログのリスナ
 * クリックされるとショートカットを作成します。
 */
final class ShortcutConfirmListener implements DialogInterface.OnClickListener
{
	final Context context;
	ShortcutConfirmListener( Context context )
	{
		this.context = context;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// ゲーム起動の為のショートカットを作成
		TicketHelper.makeShortcut(context);
	}
}
