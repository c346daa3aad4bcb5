/*
 * Dialog button listener holding a JsResult; any click it receives confirms that result, so the
 * page's JavaScript dialog returns as accepted.
 */
package com.norratro.sns;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.norratro.ticket.JsWebChromeClient;

final class JsConfirmClickListener implements DialogInterface.OnClickListener {
    final JsWebChromeClient owner;
    final JsResult result;

    JsConfirmClickListener(JsWebChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        this.result.confirm();
    }
}
