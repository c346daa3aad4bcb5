package com.norratro.purchase.google;

public enum PurchaseState {
	/*
	 * Integer Values of the Sequence by Ordinal Value, as "purchaseState" in the signed data.
	 */
    PURCHASED,
    CANCELED,
    REFUNDED;

    /**
     * Convert Ordinal to Instance of PurchaseState.
     * 
     * @param ordinal Ordinal Value
     * @return Instance of PurchaseState; CANCELED for an unknown value.
     */
    public static PurchaseState fromOrdinal(int ordinal) {
        PurchaseState[] values = PurchaseState.values();
        // Out-of-range values such as -1 or 3 map to CANCELED instead of throwing.
        if ( ordinal < 0 || ordinal >= values.length ) 
             return PurchaseState.CANCELED;
        else
            return values[ordinal];
    }

}
