/*
 * Consumes camera and search key events sent to a dialog so that the dialog does not act on them.
 * Every other key returns false and gets the default handling.
 */
package com.norratro.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PurchaseKeyListener implements DialogInterface.OnKeyListener {

    final WebPurchaseActivity activity;

    PurchaseKeyListener(final WebPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(
            final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_SEARCH:
            consumed = true;
        default:
            break;
        }
        return consumed;
    }
}
