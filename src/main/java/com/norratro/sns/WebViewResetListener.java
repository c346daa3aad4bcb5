/*
 * Dialog button listener tied to a GameMenuWebView: the positive button sends message 6 through
 * the view's handler, and other buttons do nothing.
 */
package com.norratro.sns;

import android.content.DialogInterface;
import android.os.Message;

final class WebViewResetListener implements DialogInterface.OnClickListener {
    final GameMenuWebView webView;

    WebViewResetListener(GameMenuWebView gameMenuWebView) {
        this.webView = gameMenuWebView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Message 6 makes GameMenuHandler call onClose.
            case DialogInterface.BUTTON_POSITIVE:
                // A null object is enough, since the case for message 6 does not read msg.obj.
                Message msg = this.webView.handler.obtainMessage(6, null);
                this.webView.handler.sendMessage(msg);
                return;
            default:
                return;
        }
    }
}
