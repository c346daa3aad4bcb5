package com.norratro.sns;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.norratro.ticket.JsWebChromeClient;

/**
 * Dialog button listener that accepts a pending JavaScript confirm; the owner is held but never
 * read here.
 */
final class JsConfirmClickListener implements DialogInterface.OnClickListener {
    final JsWebChromeClient owner;
    final JsResult result;

    JsConfirmClickListener(JsWebChromeClient owner2, JsResult result2) {
        this.owner = owner2;
        this.result = result2;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        // Any button wired to this listener confirms, regardless of which.
        this.result.confirm();
    }
}
