/*
 * Posted through the splash's mHandler by SplashStartTask: it shows the second splash logo and
 * runs the splash animation on it, with the splash's mThis receiving the animation callbacks.
 */
package com.norratro.sns;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norratro.R;

final class SplashLogoRunnable implements Runnable {
    final SplashStartTask task;

    SplashLogoRunnable(SplashStartTask splashStartTask) {
        this.task = splashStartTask;
    }

    @Override
    public final void run() {
        ImageView logo = (ImageView) this.task.splash.findViewById(R.id.ggee_game_menu_image_splash_logo2);
        // Made visible before the animation starts, so the animation is drawn.
        logo.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this.task.splash.getContext(), R.anim.ggee_splash);
        anim.setAnimationListener(this.task.splash.mThis);
        logo.startAnimation(anim);
    }
}
