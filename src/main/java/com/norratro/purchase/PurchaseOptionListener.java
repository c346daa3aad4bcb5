/*
 * Handles a choice in ChargeCoinActivity's payment option dialog. It stores the chosen option's
 * settlement type and index, puts its label on the options button, calls initCoinQuantity and
 * closes the dialog.
 */
package com.norratro.purchase;

import android.content.DialogInterface;

final class PurchaseOptionListener
    implements android.content.DialogInterface.OnClickListener
{

    final ChargeCoinActivity activity;
    
    PurchaseOptionListener(ChargeCoinActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.settlementType = activity.purchaseOptions.get(which).getSettlementType();
        activity.selectedIndex = which;
        activity.purchaseOptionsButton.setText((String)activity.purchaseOptionsAdapter.getItem(which));
        activity.initCoinQuantity();
        dialog.dismiss();
    }
}
