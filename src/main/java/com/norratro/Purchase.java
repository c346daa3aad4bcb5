package com.norratro;

/**
 * Purchase request by Activity.
 * In order to specify the IAP item when you start Activity, this class enters item list and category of IAP.
 * @see GgeeSdk#startPurchaseActivityForResult(Purchase, int)
 */
public class Purchase {

    private String mAccessToken;
    private String mItemCode;

    private PurchaseOnResultListener mListener;
    private String mItemList;
    private String mIconDir;
    /**
     * -1 means no background resource was set.
     */
    private int mBgImgResId = -1;
    /**
     * Stored as given, without a copy; later changes by the caller show through.
     */
    private byte mBgBuffer[];
    private int mBgImgMode;

    public Purchase(String accessToken) {
        mAccessToken = accessToken;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    String getItemCode() {
        return mItemCode;
    }

    String getItemList() {
        return mItemList;
    }

    String getIconDir() {
        return mIconDir;
    }

    byte[] getBackgroundBuffer() {
        return mBgBuffer;
    }

    int getBackgroundResId() {
        return mBgImgResId;
    }

    int getBackgroundMode() {
        return mBgImgMode;
    }

    PurchaseOnResultListener getResultListener() {
        return mListener;
    }

	/**
	 * Check if a paymentId exists in Ngee Service data
	 * 
	 * @param paymentId
	 * @return
	 */

	public boolean queryIsPurchasedPaymentId(String paymentId) {
		// Queries use the access token given at construction.
		return PurchaseController.getInstance().isPurchased(mAccessToken,
				paymentId);

	}

    /**
     * Set item code
     * @param itemCode ID of item code.
     */
    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    /**
     * Set item list
     * @param itemList Items list that was separated by comma.
     */
    public void setItemList(String itemList) {
        mItemList = itemList;
    }

    /**
     * Set icon directory
     * @param iconDir
     */
    public void setIconDir(String iconDir) {
        mIconDir = iconDir;
    }

    /**
     * Set background by resource id
     * @param id Id resource of background image.
     * @param mode Mode of displaying background image.
     */
    public void setBackgroundImageResource(int id, int mode) {
        mBgImgResId = id;
        // Both background setters share one mode field, so the last call wins.
        mBgImgMode = mode;
    }

    /**
     * Set background by byte array
     * @param buf Buffer that was holding Bitmap data.
     * @param mode Mode of displaying background image.
     */
    public void setBackgroundImage(byte[] buf, int mode) {
        mBgBuffer = buf;
        mBgImgMode = mode;
    }

	/**
	 * Get order data
	 * 
	 * @return
	 */
	public String getOrderData() {
		// Returns the controller's getOrderDate value.
		return PurchaseController.getInstance().getOrderDate();
	}

	/**
	 * Queries the purchase history.
	 * <p>
	 * The purchase history is returned as a string.
	 * 
	 * @param querySummary
	 * @param index
	 * @return string of purchase history.
	 */
	public String queryHistoryString(String querySummary, int index) {
		// Uses the item code set earlier; null if setItemCode was never called.
		return PurchaseController.getInstance().getPurchaseHistory(mAccessToken, mItemCode, querySummary, index);
	}

	/**
	 * Check if the item code(s) exists in Ngee Service data
	 * 
	 * @return
	 */

	public boolean queryIsPurchasedItemCode() {
		// Checks the current item code, which per setItemList may be a comma separated list.
		return PurchaseController.getInstance().isPurchasedHistory(mAccessToken, mItemCode);

	}

    /**
     * Set a function to be called later through Callback.
     * @param listener Listener to be called after purchase attempt have been done.
     */
    public void setResultListener(PurchaseOnResultListener listener) {
        mListener = listener;
    }
}
