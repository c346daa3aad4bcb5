/*
 * Timer task that posts SplashLogoRunnable to the splash's mHandler, moving the view work off the
 * timer thread.
 */
package com.norratro.sns;

import java.util.TimerTask;

final class SplashStartTask extends TimerTask {
    final GameMenuSplash splash;

    SplashStartTask(GameMenuSplash gameMenuSplash) {
        this.splash = gameMenuSplash;
    }

    @Override
    public final void run() {
        this.splash.mHandler.post(new SplashLogoRunnable(this));
    }
}
