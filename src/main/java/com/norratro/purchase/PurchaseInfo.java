/*
 * Holds one `queryPurchased` reply; the defaults are false and empty strings.
 */
package com.norratro.purchase;

final class PurchaseInfo {

    boolean succeeded;
    String coinBalance;
    String itemDetail;

    PurchaseInfo() {
        this.succeeded = false;
        this.coinBalance = "";
        this.itemDetail = "";
    }
}
