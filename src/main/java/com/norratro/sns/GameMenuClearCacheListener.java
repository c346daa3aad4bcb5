/*
 * Listener for the clear-cache confirmation in handleMenuItem; a click calls GameMenu.clearCache
 * whichever button index arrives.
 */
package com.norratro.sns;

import android.content.DialogInterface;

final class GameMenuClearCacheListener implements DialogInterface.OnClickListener {
    final GameMenu menu;

    GameMenuClearCacheListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.menu.clearCache();
    }
}
