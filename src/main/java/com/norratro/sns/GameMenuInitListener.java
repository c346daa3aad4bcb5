/*
 * Listener for the re-init confirmation of menu item 2; a click calls the menu's onRestart hook
 * whatever button index arrives.
 */
package com.norratro.sns;

import android.content.DialogInterface;

final class GameMenuInitListener implements DialogInterface.OnClickListener {
    final GameMenu menu;

    GameMenuInitListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.menu.onRestart();
    }
}
