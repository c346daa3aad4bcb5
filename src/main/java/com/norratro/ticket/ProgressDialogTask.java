package com.norratro.ticket;

/**
 * Posts either a show or a dismiss of the launcher's progress dialog as a Runnable.
 */
final class ProgressDialogTask implements Runnable
{
	final TicketLauncher launcher;
	final boolean show;

	ProgressDialogTask( TicketLauncher launcher, boolean show )
	{
		this.launcher = launcher;
		this.show = show;
	}

	@Override
	public final void run()
	{
		// When show is true the progress dialog is shown again instead of dismissed.
		if( show ){
			launcher.showProgressDialog();
		}else{
			// プログレスダイアログの削除
			if( launcher.progressDialog != null ){
				launcher.progressDialog.dismiss();
			}
		}
	}
}
