/*
 * Click listener for the image button set in initInGame; every click calls the menu's onClose
 * hook.
 */
package com.norratro.sns;

import android.view.View;

final class GameMenuImageClickListener implements View.OnClickListener {
    final GameMenu menu;

    GameMenuImageClickListener(GameMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        this.menu.onClose();
    }
}
