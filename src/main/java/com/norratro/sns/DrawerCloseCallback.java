/*
 * Callback set on ExtSlidingDrawer through setOnDrawerCloseListener; GameMenu supplies
 * GameMenuDrawerCloseListener.
 */
package com.norratro.sns;

public interface DrawerCloseCallback {
    void onDrawerClosed();
}
