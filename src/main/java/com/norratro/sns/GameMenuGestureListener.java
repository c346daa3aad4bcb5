/*
 * Gesture callbacks fed by GameMenuTouchListener's detector; only flings do anything. A fling
 * becomes a message on the menu's gameHandler rather than acting on the drawer directly, so the
 * menuOpen check in GameMenuHandler decides whether any animation runs.
 */
package com.norratro.sns;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GameMenuGestureListener implements GestureDetector.OnGestureListener {
    final GameMenuTouchListener touchListener;

    GameMenuGestureListener(GameMenuTouchListener gameMenuTouchListener) {
        this.touchListener = gameMenuTouchListener;
    }

    @Override
    public final boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling with positive vertical velocity opens the drawer, any other closes it
        if (velocityY > 0.0f) {
            // Example: a downward fling with velocityY 1200 sends 327682, while an upward or zero
            // velocity sends 327683; the handler ignores either if the drawer is already in that
            // state.
            Message msg = this.touchListener.menu.gameHandler.obtainMessage(327682);
            this.touchListener.menu.gameHandler.sendMessage(msg);
        } else {
            Message msg = this.touchListener.menu.gameHandler.obtainMessage(327683);
            this.touchListener.menu.gameHandler.sendMessage(msg);
        }
        // GameMenuTouchListener ignores this return value and consumes every event itself.
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent arg0) {
    }

    @Override
    public final boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent arg0) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }
}
