package com.norratro.purchase;

/**
 * Errors in what the host passed to the purchase screens.
 */
public enum ErrorKind
{
    /**
     * ErrorReporter gives ARGUMENT_ERROR detail 1 and ARGUMENT_JSON_ERROR detail 2 in the PURCHASE
     * family.
     */
    ARGUMENT_ERROR,
    ARGUMENT_JSON_ERROR
}
