/*
 * Click listener that finishes the activity with result 0 and then dismisses the dialog recorded
 * in currentDialogId; it is the counterpart of the listener that passes 1.
 */
package com.norratro.purchase;

import android.view.View;

//CHECKSTYLE:JAVADOC-OFF
/**
 * コイン購入選択画面のボタン操作インターフェースの実装.
 */
final class SelectZeroClickListener implements View.OnClickListener {

    final PurchaseActivityBase activity;

    SelectZeroClickListener(final PurchaseActivityBase activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        this.activity.finishWithResult(0);
        // Dismissal runs after finishWithResult, using the dialog ID the activity holds at click
        // time.
        this.activity.dismissDialog(this.activity.currentDialogId);
    }
}
//CHECKSTYLE:JAVADOC-ON
