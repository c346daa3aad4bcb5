/*
 * Reacts to the launcher's exit-or-reload dialog buttons by starting its launch intent, finishing
 * its activity, or both.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
	final TicketLauncher launcher;
	ExitDialogListener( TicketLauncher launcher )
	{
		this.launcher = launcher;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		switch( which ){
		case DialogInterface.BUTTON_POSITIVE:
			// to reload 再読み込み
			launcher.activity.startActivity( launcher.launchIntent );
		// The positive case has no break, so after starting the intent it also reaches finish().
		case DialogInterface.BUTTON_NEGATIVE:
			// exit   終了
			launcher.activity.finish();
			break;
		}
	}
}
