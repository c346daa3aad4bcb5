package com.norratro.sns;

import android.view.View;

/**
 * Update button forwards to the subclass onUpdate.
 */
final class GameMenuUpdateListener implements View.OnClickListener {
    final GameMenu menu;

    GameMenuUpdateListener(GameMenu menu2) {
        this.menu = menu2;
    }

    @Override
    public final void onClick(View v) {
        this.menu.onUpdate();
    }
}
