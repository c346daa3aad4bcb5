package com.norratro.purchase.google;

/**
 * Ordinals are sent to clients in arg1, so the order of the constants must not change.
 */
public enum PurchaseResult {
	/*
	 * Integer Values of the Sequence by Ordinal Value
	 */
    RESULT_OK,
    JSON_EMPTY_ERROR,
    SIGNATURE_EMPTY_ERROR,
    NONCE_VERIFY_ERROR,
    SIGNATURE_VERIFY_ERROR,
    JSON_PARSE_ERROR,
    OTHER_ERROR;

    /**
     * Convert Ordinal to Instance of PurchaseResult.
     * 
     * @param ordinal Ordinal Value
     * @return Instance of PurchaseResult.
     */
    public static PurchaseResult fromOrdinal(int ordinal) {
        // An out-of-range ordinal maps to OTHER_ERROR instead of throwing.
        PurchaseResult[] values = PurchaseResult.values();
        if ( ordinal < 0 || ordinal >= values.length ) 
             return PurchaseResult.OTHER_ERROR;
        else
            return values[ordinal];
    }

}
