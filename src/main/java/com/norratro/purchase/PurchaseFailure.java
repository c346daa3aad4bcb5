/*
 * Failure kinds that ErrorReporter.toErrorCode turns into reported error codes.
 */
package com.norratro.purchase;

public enum PurchaseFailure
{
    FAILED,
    NETWORK_CONNECTION,
    GGEE_WEB_API_HTTP_ERROR,
    GGEE_WEB_API_JSON_ERROR,
    GGEE_WEB_API_OTHER_ERROR,
    UNKNOWN_ERROR
}
