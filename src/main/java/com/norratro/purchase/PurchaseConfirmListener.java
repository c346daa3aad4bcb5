/*
 * Closes the purchase activity on any dialog button press; which button was pressed does not
 * matter.
 */
package com.norratro.purchase;

import android.content.DialogInterface;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {

    final WebPurchaseActivity activity;

    PurchaseConfirmListener(final WebPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
    }
}
