/*
 * Click listener that finishes the activity with result 1 and then dismisses the dialog recorded
 * in currentDialogId.
 */
package com.norratro.purchase;

import android.view.View;

//CHECKSTYLE:JAVADOC-OFF
/**
 * 購入選択リスナー.
 *
 */
final class SelectOneClickListener implements View.OnClickListener {

    final PurchaseActivityBase activity;

    SelectOneClickListener(final PurchaseActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // This listener differs from the zero-choice listener only in passing 1.
        this.activity.finishWithResult(1);
        this.activity.dismissDialog(this.activity.currentDialogId);
    }
}
//CHECKSTYLE:JAVADOC-ON
