/*
 * Game menu screen that ties a TicketHost and a TicketGameLauncher to the GameMenu callbacks. init
 * must run first, because it stores the activity, host and launcher that every other method uses.
 * It either starts the game straight away, when the activity's intent carries a playtype extra, or
 * sets up the base menu. It then starts the shortcut check and registers a MenuLoadListener, so
 * later host loads refresh the version on the handler. Menu callbacks become launcher calls: a
 * message for another app, or one arriving with pending parameters, resumes through launchRuntime;
 * the rest start the game.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import com.norratro.R;
import com.norratro.sns.GameMenu;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.support.DialogUtils;
import com.norratro.utils.common.Logger;

public final class TicketGameMenu extends GameMenu {
    Activity activity;
    TicketHost host;
    private String appId;
    private TicketGameLauncher gameLauncher;

    /**
     * Handler bound to the constructing thread; runnables from MenuLoadListener and the shortcut
     * retry run there.
     */
    Handler handler = new Handler();
    /**
     * While this is true, makeShortcut defers itself up to 10 times, one second apart, before
     * creating the shortcut anyway.
     */
    private boolean shortcutPending = false;
    private int shortcutRetryCount = 0;

    private TicketLoadListener loadListener = new MenuLoadListener(this);
    private TicketStateListener stateListener = new GameStateListener(this);

    /**
     * Example: with pending set and the count at 0, each call from count 0 to 9 increments the
     * count and posts a retry one second later. The call at count 10 falls through and creates the
     * shortcut, about ten seconds after the first call. If pending is cleared sooner, the next
     * retry creates it at once. The count is only ever incremented, so once it reaches 10, later
     * calls go straight to creation.
     */
    final void makeShortcut() {
        if (shortcutPending && shortcutRetryCount < 10) {
            Logger.info("makeshortcut loop cnt:" + shortcutRetryCount);
        	++shortcutRetryCount;
            handler.postDelayed(new ShortcutCheckRunnable(this), 1000);
            return;
        }

        Logger.info("TicketLoaderUtil.makeShortcutCheck start");
        TicketHelper.createShortcutIfNeeded(activity, handler);
    }

    @Override
	public final void onUpdate() {
        // Update requests from the menu start the host's download.
        host.startDownload();
    }

    public final void initVersion(Activity target) {
        setVersion(target, host.getVersion());
    }

    public final void init(Activity target, String gameId, String title, TicketHost ticketHost, TicketGameLauncher launcher, int icon) {
        try {
            activity = target;
            host = ticketHost;
            gameLauncher = launcher;
            appId = gameId;
            // An intent carrying a playtype extra skips the menu setup and starts the game at
            // once.
            if (activity.getIntent().hasExtra("playtype")) {
                gameLauncher.launchGame();
            } else {
                super.init(target, gameId, title, host.getTitle(), host.getVersion());
                ((ImageView) activity.findViewById(R.id.ggee_menu_main_btn_appli)).setImageResource(icon);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the shortcut check and listener registration
            // below still run.
            Logger.error("TicketGameMenu init error e:" + e);
        }
        // Runs after both branches, so a direct launch also triggers the shortcut check.
        makeShortcut();
        // From here on, each host load posts a version refresh through MenuLoadListener.
        host.addLoadListener(loadListener);
        TicketHost current = host;
        TicketStateListener listener = stateListener;
    }

    @Override
	public final void onPageRequested(String applicationId) {
	    gameLauncher.launchMarket(applicationId);
	}

    /**
     * Setting this to true makes makeShortcut wait and retry, as described there.
     */
    public final void setShortcutPending(boolean pending) {
    	shortcutPending = pending;
    }
    
	@Override
    public final void onClose() {
		activity.finish();
	}

    @Override
	public final void onGameMessage(String applicationId) {
    	// Resumes when the message names another application or parameters are waiting. The
    	// parameters are read and then cleared before the launch, so they are handed over once;
    	// otherwise this app starts fresh.
    	if (!appId.equals(applicationId) || (getParameters() != null)) {
    		// Resume
    		String[] args = getParameters();
    		clearParameters();
    		gameLauncher.launchRuntime(applicationId, args);
    	}
    	else {
    		// Start
   			gameLauncher.launchGame();
    	}
    }

    @Override
    public final void onStart() {
		gameLauncher.launchGame();
    }
    
    @Override
    public final void onRestart() {
		GameInitClickListener listener = new GameInitClickListener(this);
		// Asks for confirmation in a dialog posted to the handler; GameInitClickListener receives
		// the click.
		DialogUtils.postDialog(handler, activity, R.string.ggee_jacket_webview_game_init_message2, listener);
    }
    
    @Override
    public final void onResume() {
		TicketHost current = host;
    }
}
