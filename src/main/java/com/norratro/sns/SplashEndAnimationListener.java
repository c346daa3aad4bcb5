/*
 * Animation listener that SplashEndRunnable attaches to the end-of-splash animation; only the end
 * callback acts, hiding the whole splash view once the animation has finished.
 */
package com.norratro.sns;

import android.view.View;
import android.view.animation.Animation;

final class SplashEndAnimationListener implements Animation.AnimationListener {
    final SplashEndRunnable runnable;

    SplashEndAnimationListener(SplashEndRunnable splashEndRunnable) {
        this.runnable = splashEndRunnable;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE frees the splash's layout space.
        this.runnable.task.splash.setVisibility(View.GONE);
    }
}
