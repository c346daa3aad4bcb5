package com.norratro.purchase;

/**
 * 購入結果です。
 *
 */
public enum PurchaseResult {
    RESULT_OK,
    RESULT_CANCELED,
    /**
     * Set by resetTracking; with errorCode 0, handleResult reports -32768.
     */
    UNKNOWN
}
