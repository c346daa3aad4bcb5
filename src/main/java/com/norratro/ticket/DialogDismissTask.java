package com.norratro.ticket;

final class DialogDismissTask implements Runnable
{
	final TicketLauncher activity;
	final boolean retry;

	DialogDismissTask( TicketLauncher activity, boolean retry )
	{
		this.activity = activity;
		this.retry = retry;
	}

	@Override
	public final void run()
	{
		// When retry is true the progress dialog is shown again instead of dismissed.
		if( retry ){
			activity.showProgressDialog();
		}else{
			// プログレスダイアログの削除
			if( activity.progressDialog != null ){
				activity.progressDialog.dismiss();
			}
		}
	}
}
