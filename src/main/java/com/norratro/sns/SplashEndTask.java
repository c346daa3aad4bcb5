/*
 * Timer task that posts SplashEndRunnable to the splash's mHandler, moving the view work off the
 * timer thread.
 */
package com.norratro.sns;

import java.util.TimerTask;

final class SplashEndTask extends TimerTask {
    final GameMenuSplash splash;

    SplashEndTask(GameMenuSplash gameMenuSplash) {
        this.splash = gameMenuSplash;
    }

    @Override
    public final void run() {
        this.splash.mHandler.post(new SplashEndRunnable(this));
    }
}
