package com.norratro.purchase.google;

/**
 * Ordinals are the values MarketBilling sends in RESPONSE_CODE, so the order of the constants must
 * not change.
 */
public enum ResponseCode {
	/*
	 * Integer Values of the Sequence by Ordinal Value
	 */
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Convert ordinal to instance of ResponseCode.
     * 
     * @param ordinal Ordinal number.
     * @return Instance of ResponseCode.
     */
    public static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = ResponseCode.values();
        // An out-of-range ordinal, such as -1 for a missing code, maps to RESULT_ERROR.
        if ( ordinal < 0 || ordinal >= values.length ) 
             return ResponseCode.RESULT_ERROR;
        else
            return values[ordinal];
    }

}
