/*
 * Key listener for purchase dialogs that swallows the search and camera keys and leaves every
 * other key to normal dialog handling.
 */
package com.norratro.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

//CHECKSTYLE:JAVADOC-OFF
/**
 * ダイアログキーのリスナー.
 *
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {

    final PurchaseActivityBase activity;

    DialogKeyListener(final PurchaseActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // 検索キー・カメラキーは消費してダイアログに影響させない
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        case KeyEvent.KEYCODE_CAMERA:
            return true;
        }

        // Returning false leaves other keys, including back, to the dialog's default handling.
        return false;
    }
}
//CHECKSTYLE:JAVADOC-ON
