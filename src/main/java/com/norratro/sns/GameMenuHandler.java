/*
 * Receives the menu's messages and dispatches them by msg.what to GameMenu hooks, drawer
 * animations, stored arguments or launchGame. Codes 2 and 3 forward a String object, 6 closes,
 * 327681 to 327683 animate the drawer guarded by menuOpen, 327684 stores arguments, 327685
 * launches and 327686 resumes; unknown codes are ignored.
 */
package com.norratro.sns;

import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.Logger;

final class GameMenuHandler extends Handler {
    final GameMenu menu;

    GameMenuHandler(GameMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Built before the switch so the error log can name the code.
        String message = "mGameHandler: msg.what:" + msg.what;
        // Any exception from a case, such as a bad cast or short array, is logged and dropped.
        try {
            switch (msg.what) {
                case 2:
                    // A null object is dropped rather than passed on.
                    if (msg.obj != null) {
                        this.menu.onGameMessage((String) msg.obj);
                        return;
                    }
                    return;
                case 3:
                    if (msg.obj != null) {
                        this.menu.onPageRequested((String) msg.obj);
                        return;
                    }
                    return;
                case 6:
                    this.menu.onClose();
                    return;
                case 327681:
                    // 327681 and 327683 act alike, closing only while menuOpen; a
                    // NullPointerException from a missing drawer is ignored.
                    if (this.menu.menuOpen) {
                        try {
                            this.menu.drawer.animateClose();
                            return;
                        } catch (NullPointerException e) {
                            return;
                        }
                    } else {
                        return;
                    }
                case 327682:
                    if (!this.menu.menuOpen) {
                        try {
                            this.menu.drawer.animateOpen();
                            return;
                        } catch (NullPointerException e2) {
                            return;
                        }
                    } else {
                        return;
                    }
                case 327683:
                    if (this.menu.menuOpen) {
                        try {
                            this.menu.drawer.animateClose();
                            return;
                        } catch (NullPointerException e3) {
                            return;
                        }
                    } else {
                        return;
                    }
                case 327684:
                    // Example: "a b  c" splits on single spaces into {"a","b","","c"}; a null
                    // object throws and is logged by the outer catch.
                    String strInfo = (String) msg.obj;
                    Logger.debug("value:" + strInfo + ":end");
                    this.menu.arguments = strInfo.split(" ");
                    return;
                case 327685:
                    // Expects a String array holding package/activity, then the fallback uri;
                    // fewer than two entries throws and is logged.
                    String[] value = (String[]) msg.obj;
                    this.menu.launchGame(value[0], value[1]);
                    return;
                case 327686:
                    this.menu.onResume();
                    return;
                default:
                    return;
            }
        } catch (Exception e4) {
            Logger.error(message + " error:" + e4);
        }
    }
}
