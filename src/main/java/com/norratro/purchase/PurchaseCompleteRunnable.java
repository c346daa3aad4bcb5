/*
 * Hands the purchase start to the activity's handler, which then creates and runs a new
 * `PurchaseTask` on its own thread.
 */
package com.norratro.purchase;

final class PurchaseCompleteRunnable implements Runnable {

    final WebPurchaseJsObj jsObj; 

    PurchaseCompleteRunnable(WebPurchaseJsObj jsObj) {
        this.jsObj = jsObj;
    }

    @Override
    public final void run() {
        jsObj.activity.handler.post(new StartTaskRunnable(this));
    }
}
