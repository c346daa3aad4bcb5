/*
 * Handler that turns message 1000 into a call to the drawer's doAnimation, so that step runs on
 * this handler's thread; other codes are ignored.
 */
package com.norratro.sns;

import android.os.Handler;
import android.os.Message;

final class DrawerAnimationHandler extends Handler {
    final ExtSlidingDrawer drawer;

    DrawerAnimationHandler(ExtSlidingDrawer extSlidingDrawer) {
        this.drawer = extSlidingDrawer;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                this.drawer.doAnimation();
                return;
            default:
                return;
        }
    }
}
