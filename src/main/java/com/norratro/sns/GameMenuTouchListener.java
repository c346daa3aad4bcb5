/*
 * Touch listener for the header and content views that feeds every event to a GestureDetector and
 * returns true, so those views consume every touch.
 */
package com.norratro.sns;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GameMenuTouchListener implements View.OnTouchListener {
    final GestureDetector gestureDetector;
    final GameMenu menu;

    GameMenuTouchListener(GameMenu menu) {
        this.menu = menu;
        // Reads menu.context, so the listener must be created after initInGame stores it, as init
        // does.
        this.gestureDetector = new GestureDetector(menu.context, new GameMenuGestureListener(this));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return true;
    }
}
