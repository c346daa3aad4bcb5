/*
 * Update button listener wired in init; each click calls the menu's onUpdate hook.
 */
package com.norratro.sns;

import android.view.View;

final class GameMenuUpdateListener implements View.OnClickListener {
    final GameMenu menu;

    GameMenuUpdateListener(GameMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        this.menu.onUpdate();
    }
}
