/*
 * Creates and starts a fresh `PurchaseTask` on the thread it is posted to, storing it in
 * `purchaseTask` for the web client.
 */
package com.norratro.purchase;

final class StartTaskRunnable implements Runnable {

    private final PurchaseCompleteRunnable owner;

    StartTaskRunnable(PurchaseCompleteRunnable param) {
        owner = param;
    }

    @Override
    public final void run() {
        owner.jsObj.activity.purchaseTask = new PurchaseTask(owner.jsObj.activity);
        owner.jsObj.activity.purchaseTask.execute(new Void[0]);
    }
}
