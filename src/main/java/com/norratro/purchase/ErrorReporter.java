package com.norratro.purchase;

import com.norratro.shop.ResultCode;
import com.norratro.utils.common.Logger;

/**
 * Keeps the error code of the purchase screens and hands it to ItemSelector, which turns it into
 * the result the host's listener gets. The error dialog and the support mail show it in hex.
 * A code is a family in the high 16 bits and a detail in the low 16 bits:
 * LOGIN (-7 to the listener), NETWORK (-6), GOOGLE (billing service), WEB_API (store server
 * answer) and PURCHASE (the screens themselves); the last three give -32768.
 */
final class ErrorReporter {
    /**
     * The families differ only in the high 16 bits, so the family is code & 0xFFFF0000 and the
     * detail is code & 0xFFFF.
     */
    static final int LOGIN = 0x7FB00000;
    static final int GOOGLE = 0x7FC00000;
    static final int WEB_API = 0x7FD00000;
    static final int PURCHASE = 0x7FE00000;
    static final int NETWORK = 0x7FF00000;

    private static int errorCode = 0;

    private ErrorReporter() {
    }

    /**
     * The code also goes to ItemSelector, so the last report made is the one the listener sees.
     */
    static void report(int code) {
        errorCode = code;
        ItemSelector.setErrorCode(code);
        Logger.debug("ErrorReporter: 0x" + Integer.toHexString(code));
    }

    static int getErrorCode() {
        return errorCode;
    }

    /** Each entry screen starts with no error. */
    static void resetErrorCode() {
        // 0 is also what RESULT_OK maps to, so 0 always means no error.
        report(0);
    }

    /** A store API result code. */
    static int toErrorCode(ResultCode rc) {
        switch (rc) {
        case RESULT_OK:
            return 0;
        case ACCESS_TOKEN_ERROR:
            return LOGIN | 1;
        case NETWORK_NOT_CONNECTED:
            return toErrorCode(ErrorCode.NETWORK_CONNECTION);
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            return toErrorCode(ErrorCode.NETWORK_COMMUNICATION);
        default:
            // Other results use their ordinal as the detail, so reordering ResultCode changes
            // these codes. Example: ordinal 5 gives 0x7FD00005.
            return WEB_API | rc.ordinal();
        }
    }

    static int toErrorCode(ErrorKind kind) {
        return PURCHASE | (kind == ErrorKind.ARGUMENT_ERROR ? 1 : 2);
    }

    static int toErrorCode(ErrorCode code) {
        switch (code) {
        case EXTRA_INVALD:
            return PURCHASE | 3;
        case SERVICE_ERROR:
            // This goes through fromCode, so it ends up in the GOOGLE family, not the NETWORK
            // family.
            return fromCode(8224);
        case NETWORK_CONNECTION:
            return NETWORK | 1;
        default:
            return NETWORK | 2;
        }
    }

    static int toErrorCode(PurchaseFailure failure) {
        switch (failure) {
        case FAILED:
            return PURCHASE | 8;
        case NETWORK_CONNECTION:
            return toErrorCode(ErrorCode.NETWORK_CONNECTION);
        case GGEE_WEB_API_HTTP_ERROR:
            return toErrorCode(ErrorCode.NETWORK_COMMUNICATION);
        case GGEE_WEB_API_JSON_ERROR:
            return toErrorCode(ResultCode.JSON_RESULT_ERROR);
        case GGEE_WEB_API_OTHER_ERROR:
            return toErrorCode(ResultCode.OTHER_ERROR);
        default:
            return PURCHASE | 9;
        }
    }

    /** An HTTP status of the store server: 401 is a login error, the rest network errors. */
    static int fromHttpCode(int httpCode) {
        // Example: 401 gives LOGIN | 0x191 = 0x7FB00191, and 503 gives NETWORK | 0x1F7 =
        // 0x7FF001F7.
        return (401 == httpCode ? LOGIN : NETWORK) | (httpCode & 0xFFFF);
    }

    /** The error of a store API answer ("stat":"ng"). */
    static int fromJsonError(String error) {
        Logger.debug("ErrorReporter: store error " + error);
        // The error text is only logged, so every store error gives the same code.
        return WEB_API | ResultCode.JSON_RESULT_ERROR.ordinal();
    }

    /**
     * A code of the billing exchange: a ResponseCode ordinal, -1 (an unknown response) or the
     * what of an InAppBillingService message.
     */
    static int fromCode(int code) {
        switch (code) {
        case -1:
            return GOOGLE | 7;
        case 8256:
            return GOOGLE | 8;
        case 8320:
            return GOOGLE | 9;
        case 8224:
            return GOOGLE | 0x10;
        case 8448:
            return GOOGLE | 0x11;
        case 16385:
            return toErrorCode(ResultCode.OTHER_ERROR);
        default:
            // Only the low 8 bits are kept. Example: both 3 and 259 give GOOGLE | 3.
            return GOOGLE | (code & 0xFF);
        }
    }

    static int fromPurchaseResult(com.norratro.purchase.google.PurchaseResult result) {
        // The ordinal is added to 0x20. Example: ordinal 2 gives GOOGLE | 0x22.
        return GOOGLE | 0x20 | result.ordinal();
    }

    static int limitExceeded() {
        return PURCHASE | 4;
    }

    /** The store asked for a purchase step the screens don't have. */
    static int unknownKind() {
        return PURCHASE | 5;
    }

    /** No billing result came in time. */
    static int unknownError() {
        return PURCHASE | 7;
    }
}
