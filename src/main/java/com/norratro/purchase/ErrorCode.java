package com.norratro.purchase;

/**
 * Errors of the purchase screens themselves: bad extras, the billing service, the network.
 */
public enum ErrorCode
{
    /**
     * ErrorReporter maps EXTRA_INVALD to PURCHASE, SERVICE_ERROR to GOOGLE and the rest to
     * NETWORK.
     */
    EXTRA_INVALD,
    SERVICE_ERROR,
    NETWORK_COMMUNICATION,
    NETWORK_CONNECTION
}
