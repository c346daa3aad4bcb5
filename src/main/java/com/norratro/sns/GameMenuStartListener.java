/*
 * Start button listener wired in init; each click calls the menu's onStart hook.
 */
package com.norratro.sns;

import android.view.View;

final class GameMenuStartListener implements View.OnClickListener {
    final GameMenu menu;

    GameMenuStartListener(GameMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        this.menu.onStart();
    }
}
