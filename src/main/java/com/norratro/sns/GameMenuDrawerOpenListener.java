package com.norratro.sns;

import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.R;

/**
 * Updates focus, section images and the open flag after the drawer opens.
 */
final class GameMenuDrawerOpenListener implements DrawerOpenCallback {
    final GameMenu menu;

    GameMenuDrawerOpenListener(GameMenu gameMenu) {
        this.menu = gameMenu;
    }

    @Override
    public final void onDrawerOpened() {
        int i;
        this.menu.titleView.requestFocus();
        ExtSlidingDrawer extSlidingDrawer = this.menu.drawer;
        // Section image 01 is shown while open, 02 hidden; the close listener reverses this.
        i = R.id.ggee_bg_menu_section_image_01;
        ((ImageView) extSlidingDrawer.findViewById(i)).setVisibility(0);
        ((ImageView) this.menu.drawer.findViewById(R.id.ggee_bg_menu_section_image_02)).setVisibility(8);
        // Read by GameMenuHandler to decide whether open or close requests apply.
        this.menu.menuOpen = true;
        ((TextView) this.menu.drawer.findViewById(R.id.ggee_menu_main_game_title)).requestFocus();
    }
}
