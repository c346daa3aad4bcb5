/*
 * Callback set on ExtSlidingDrawer through setOnDrawerOpenListener; GameMenu supplies
 * GameMenuDrawerOpenListener.
 */
package com.norratro.sns;

public interface DrawerOpenCallback {
    void onDrawerOpened();
}
