/*
 * Tries an automatic sign-in with the stored login id and launches the game if it succeeds;
 * otherwise posts MarketLoginTask to restart the launch intent with sign-in arguments.
 */
package com.norratro.ticket;

import com.norratro.utils.common.Logger;

final class LoginTask implements Runnable
{
	final TicketLauncher launcher;

	LoginTask( TicketLauncher launcher )
	{
		this.launcher = launcher;
	}

	@Override
	public final void run()
	{
		String loginId = TicketLauncher.getAutoLoginId();
		if( loginId.length()>0 ){
			launcher.postProgressDialog( true );

			boolean isSuccess = launcher.checkAutoSignIn( loginId );

			// The dialog is hidden before branching, so both outcomes clear it.
			launcher.postProgressDialog( false );

			if( isSuccess ){
				launcher.gameLauncher.launchGame();
				return;
			}else{
				Logger.info("#############  isLoginAvailable == false  ");
			}
		}else{
			Logger.info("#############  LoginId == null  ");
		}

		launcher.handler.post( new MarketLoginTask(this) );
	}
}
