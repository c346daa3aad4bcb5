/*
 * Applies a coin choice from a list dialog: `which` indexes the group at `activity.selectedIndex`,
 * and that entry's id and name go to `coinId` and the button text before the dialog closes.
 */
package com.norratro.purchase;

import android.content.DialogInterface;

final class CoinQuantityListener implements DialogInterface.OnClickListener {

    private final ChargeCoinActivity activity;

    CoinQuantityListener(final ChargeCoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.coinId = activity.chargeGroups.get(
                activity.selectedIndex).get(which).getId();
        String str = activity.chargeGroups.get(
                activity.selectedIndex).get(which).getName();
        activity.coinQuantityButton.setText(str);

        dialog.dismiss();
    }
}
