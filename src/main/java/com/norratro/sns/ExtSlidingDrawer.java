package com.norratro.sns;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The menu's sliding drawer: a SlidingDrawer whose open and close animations run from
 * DrawerAnimationHandler (message 1000), and whose listeners are the menu's callbacks.
 */
public class ExtSlidingDrawer extends SlidingDrawer {
    private final Handler animationHandler = new DrawerAnimationHandler(this);
    // The state the next animation step moves the drawer to.
    private boolean opening;

    public ExtSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateOpen() {
        // Only the state is recorded here. The animation starts when the handler calls
        // doAnimation, which reads the flag at that moment.
        this.opening = true;
        this.animationHandler.sendEmptyMessage(1000);
    }

    @Override
    public void animateClose() {
        // A close requested right after an open makes both queued steps animate towards closed.
        this.opening = false;
        this.animationHandler.sendEmptyMessage(1000);
    }

    /**
     * Runs the animation towards the state last asked for, on the handler's thread.
     */
    final void doAnimation() {
        if (this.opening) {
            // Calls the superclass directly. Calling this.animateOpen would only queue another
            // message and never animate.
            super.animateOpen();
        } else {
            super.animateClose();
        }
    }

    /**
     * Wraps the menu callback in the platform listener, replacing any listener set before. A null
     * callback fails only when the drawer opens.
     */
    public void setOnDrawerOpenListener(final DrawerOpenCallback callback) {
        super.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                callback.onDrawerOpened();
            }
        });
    }

    /**
     * Wraps the menu callback in the platform listener, replacing any listener set before. A null
     * callback fails only when the drawer closes.
     */
    public void setOnDrawerCloseListener(final DrawerCloseCallback callback) {
        super.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                callback.onDrawerClosed();
            }
        });
    }
}
