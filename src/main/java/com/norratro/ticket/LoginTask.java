package com.norratro.ticket;

import com.norratro.utils.common.Logger;

/**
 * Tries auto sign-in first; if there is no stored id or sign-in fails, falls back to market login
 * on the activity's handler.
 */
final class LoginTask implements Runnable
{
	final TicketLauncher activity;

	LoginTask( TicketLauncher activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		String loginId = TicketLauncher.getAutoLoginId();
		if( loginId.length()>0 ){
			activity.postLoginResult( true );

			boolean isSuccess = activity.checkAutoSignIn( loginId );

			activity.postLoginResult( false );

			if( isSuccess ){
				// On success the game launches directly and the market login fallback is skipped.
				activity.gameLauncher.launchGame();
				return;
			}else{
				Logger.info("#############  isLoginAvailable == false  ");
			}
		}else{
			Logger.info("#############  LoginId == null  ");
		}

		activity.handler.post( new MarketLoginTask(this) );
	}
}
