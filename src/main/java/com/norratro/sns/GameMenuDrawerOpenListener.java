/*
 * Drawer open callback that mirrors GameMenuDrawerCloseListener: it shows the first section image,
 * hides the second and sets menuOpen. Focus goes to titleView, then to the title view found inside
 * the drawer.
 */
package com.norratro.sns;

import android.view.View;

import com.norratro.R;

final class GameMenuDrawerOpenListener implements DrawerOpenCallback {
    final GameMenu menu;

    GameMenuDrawerOpenListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onDrawerOpened() {
        this.menu.titleView.requestFocus();
        this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_01).setVisibility(View.VISIBLE);
        this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_02).setVisibility(View.GONE);
        this.menu.menuOpen = true;
        this.menu.drawer.findViewById(R.id.ggee_menu_main_game_title).requestFocus();
    }
}
