/*
 * Click listener that closes whichever dialog the activity currently records in currentDialogId,
 * so one instance can serve any of its dialogs.
 */
package com.norratro.purchase;

import android.view.View;

//CHECKSTYLE:JAVADOC-OFF
/**
 * ダイアログを閉じるボタンのリスナー.
 *
 */
final class DismissDialogClickListener implements View.OnClickListener {
    final PurchaseActivityBase activity;

    DismissDialogClickListener(final PurchaseActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.dismissDialog(this.activity.currentDialogId);
    }
}
//CHECKSTYLE:JAVADOC-ON
