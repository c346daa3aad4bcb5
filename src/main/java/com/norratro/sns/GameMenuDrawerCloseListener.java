/*
 * Drawer close callback that moves focus to the web view, swaps the two section images so the
 * second shows, and clears menuOpen so GameMenuHandler next allows an open animation.
 */
package com.norratro.sns;

import android.view.View;

import com.norratro.R;

final class GameMenuDrawerCloseListener implements DrawerCloseCallback {
    final GameMenu menu;

    GameMenuDrawerCloseListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onDrawerClosed() {
        this.menu.webView.requestFocus();
        this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_01).setVisibility(View.GONE);
        this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_02).setVisibility(View.VISIBLE);
        this.menu.menuOpen = false;
    }
}
