package com.norratro.purchase;

import android.content.DialogInterface;

final class ChargeCoinDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final ChargeCoinActivity activity;
    
    ChargeCoinDialogListener(ChargeCoinActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.settlementType = ((com.norratro.shop.PurchaseOption)activity.purchaseOptions.get(i)).getSettlementType();
        activity.selectedIndex = i;
        String s = (String)activity.purchaseOptionsAdapter.getItem(i);
        activity.purchaseOptionsButton.setText(s);
        activity.initCoinQuantity();
        dialoginterface.dismiss();
    }
}
