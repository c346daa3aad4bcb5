/*
 * Performs the purchase described by the controller's Purchase on a background thread, then gives
 * the outcome to that purchase's listener on the main thread. The controller must have set
 * purchase and purchaseApi before the task executes.
 */
package com.norratro;

import android.os.AsyncTask;

import com.norratro.purchase.ItemSelector;
import com.norratro.utils.common.Logger;

final class PurchaseTask extends AsyncTask {
    final PurchaseController owner;

    PurchaseTask(PurchaseController purchaseController) {
        this.owner = purchaseController;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        Logger.debug("PurchaseAsyncTask start");

        PurchaseController.applyBackground(this.owner.purchase);
        // An item list takes precedence over an item code; with neither, the default purchase
        // runs. Each branch passes the purchase's access token and icon directory.
        if (this.owner.purchase.getItemList() != null) {
            return Integer.valueOf(PurchaseController.getInstance().purchaseApi.purchaseItemList(this.owner.purchase.getAccessToken(), this.owner.purchase.getItemList(), this.owner.purchase.getIconDir()));
        } else if (this.owner.purchase.getItemCode() != null) {
            return Integer.valueOf(PurchaseController.getInstance().purchaseApi.purchaseItemCode(this.owner.purchase.getAccessToken(), this.owner.purchase.getItemCode(), this.owner.purchase.getIconDir()));
        } else {
            return Integer.valueOf(PurchaseController.getInstance().purchaseApi.purchaseDefault(this.owner.purchase.getAccessToken(), this.owner.purchase.getIconDir()));
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground always returns an Integer, so this cast holds.
        Integer code = (Integer) obj;

        Logger.debug("onResult:" + code + " result:" + ItemSelector.getLastResult() + " " + ItemSelector.getLastMessage());
        // Along with the code, the listener receives the selector's last result and message as
        // they stand when this runs on the main thread.
        this.owner.purchase.getResultListener().onResult(this.owner.purchase, code.intValue(), ItemSelector.getLastResult(), ItemSelector.getLastMessage());
    }
}
