package com.norratro.sns;

import android.widget.ImageView;

import com.norratro.R;

/**
 * Returns focus to the web view and flips the section images after the drawer closes.
 */
final class GameMenuDrawerCloseListener implements DrawerCloseCallback {
    final GameMenu menu;

    GameMenuDrawerCloseListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onDrawerClosed() {
        int i;
        this.menu.webView.requestFocus();
        ExtSlidingDrawer extSlidingDrawer = this.menu.drawer;
        i = R.id.ggee_bg_menu_section_image_01;
        ((ImageView) extSlidingDrawer.findViewById(i)).setVisibility(8);
        ((ImageView) this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_02)).setVisibility(0);
        // Allows the next open request through GameMenuHandler.
        this.menu.menuOpen = false;
    }
}
