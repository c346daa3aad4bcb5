/*
 * Listener for the finish confirmation of menu item 3; a click calls the menu's onClose hook,
 * ignoring which button fired.
 */
package com.norratro.sns;

import android.content.DialogInterface;

final class GameMenuFinishListener implements DialogInterface.OnClickListener {
    final GameMenu menu;

    GameMenuFinishListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.menu.onClose();
    }
}
