package com.norratro;

/**
 * Receives the outcome of {@link GgeeSdk#startPurchaseActivityForResult(Purchase, int)}.
 * @see Purchase#setResultListener(PurchaseOnResultListener)
 */
public interface PurchaseOnResultListener {

    /**
     * Called on the UI thread when the purchase screens have finished.
     * @param purchase The purchase that was started.
     * @param resultCode {@link GgeeSdk#RESULT_SUCCESS} or one of the GgeeSdk error codes.
     * @param lastResult Item code of the last purchase.
     * @param lastMessage Payment id of the last purchase.
     */
    void onResult(Purchase purchase, int resultCode, String lastResult, String lastMessage);
}
