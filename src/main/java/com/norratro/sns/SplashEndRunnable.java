/*
 * Posted through the splash's mHandler by SplashEndTask: it loads the end-of-splash animation,
 * attaches SplashEndAnimationListener so the splash is hidden when the animation ends, starts it,
 * and hides the title meanwhile. Any failure, such as a missing animation resource, is only
 * logged.
 */
package com.norratro.sns;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norratro.R;
import com.norratro.utils.common.Logger;

final class SplashEndRunnable implements Runnable {
    final SplashEndTask task;

    SplashEndRunnable(SplashEndTask splashEndTask) {
        this.task = splashEndTask;
    }

    @Override
    public final void run() {
        try {
            Animation anim = AnimationUtils.loadAnimation(this.task.splash.getContext(), R.anim.ggee_endsplash);
            anim.setAnimationListener(new SplashEndAnimationListener(this));
            this.task.splash.startAnimation(anim);
            // INVISIBLE, so the title keeps its layout space.
            this.task.splash.mTitle.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Logger.error("############# requestFocus error");
        }
    }
}
