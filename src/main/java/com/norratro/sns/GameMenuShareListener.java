/*
 * Share button listener that opens a ShareDialog built from the menu's context, gameId and title,
 * which initInGame sets, so it relies on init having run.
 */
package com.norratro.sns;

import android.view.View;

import com.norratro.utils.net.ShareDialog;

final class GameMenuShareListener implements View.OnClickListener {
    final GameMenu menu;

    GameMenuShareListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onClick(View v) {
        ShareDialog dialog = new ShareDialog(this.menu.context, this.menu.gameId, this.menu.title);
        dialog.showShareDialog();
    }
}
