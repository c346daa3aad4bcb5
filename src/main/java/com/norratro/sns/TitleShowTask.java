/*
 * Timer task that posts TitleShowRunnable to the splash's mHandler, so the title change runs on
 * that handler's thread.
 */
package com.norratro.sns;

import java.util.TimerTask;

final class TitleShowTask extends TimerTask {
    final GameMenuSplash splash;

    TitleShowTask(GameMenuSplash gameMenuSplash) {
        this.splash = gameMenuSplash;
    }

    @Override
    public final void run() {
        this.splash.mHandler.post(new TitleShowRunnable(this));
    }
}
