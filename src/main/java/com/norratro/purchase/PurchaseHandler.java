/*
 * Runs each message on this handler's thread, passing `what` to `startActivityRelatedWithPurchase`
 * as the screen selector.
 */
package com.norratro.purchase;

import android.os.Handler;
import android.os.Message;

final class PurchaseHandler extends Handler {

    private final ItemSelector owner;

    PurchaseHandler(ItemSelector param) {
        owner = param;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.startActivityRelatedWithPurchase(msg.what);
    }
}
