/*
 * Holds one order from the billing service's signed data. It is an immutable value: every field is
 * set once in the constructor and read only through package-private getters.
 */
package com.norratro.purchase.google;

/**
 * One order of the signed data from MarketBilling.
 */
final class PurchaseOrder {
    /**
     * Identifies the notification that delivered this order; it is kept separate from orderId.
     */
    private final String notificationId;
    private final String orderId;
    private final String packageName;
    private final String productId;
    /**
     * The text PurchaseRequest sent as DEVELOPER_PAYLOAD, returned in the signed data;
     * PurchaseRequest leaves that key out when its payload is null.
     */
    private final String developerPayload;
    private final long purchaseTime;
    /**
     * PURCHASED, CANCELED or REFUNDED, by the ordinal of the signed data's purchaseState.
     */
    private final PurchaseState purchaseState;

    PurchaseOrder(String notificationId, String orderId, String packageName, String productId,
            String developerPayload, long purchaseTime, PurchaseState purchaseState) {
        this.notificationId = notificationId;
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    String getNotificationId() {
        return notificationId;
    }

    String getOrderId() {
        return orderId;
    }

    String getPackageName() {
        return packageName;
    }

    String getProductId() {
        return productId;
    }

    String getDeveloperPayload() {
        return developerPayload;
    }

    long getPurchaseTime() {
        return purchaseTime;
    }

    PurchaseState getPurchaseState() {
        return purchaseState;
    }
}
