package com.norratro.sns;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The splash over the game menu: the logo fades in, the splash fades out, then the menu title
 * shows. Each timer task runs from the UI handler after its delay and posts its step there.
 */
public class GameMenuSplash extends RelativeLayout implements Animation.AnimationListener {
    /**
     * Bound to the looper of the thread that creates the view, so every task runs there.
     */
    final Handler mHandler = new Handler();
    final GameMenuSplash mThis = this;
    TextView mTitle;

    public GameMenuSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title that is hidden while the splash ends and shown after it.
     */
    public final void set(TextView title) {
        this.mTitle = title;
    }

    public final void start() {
        // All delays count from this call, not from one another. The title step comes 600 ms after
        // the end step. Each call queues all three again.
        this.mHandler.postDelayed(new SplashStartTask(this), 300);
        this.mHandler.postDelayed(new SplashEndTask(this), 2000);
        this.mHandler.postDelayed(new TitleShowTask(this), 2600);
    }

    // The logo animation needs nothing at its start, repeat or end.
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
