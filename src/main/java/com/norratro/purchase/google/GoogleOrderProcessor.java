package com.norratro.purchase.google;

/**
 * Entry from the SDK start: hands the application key on to the order checks.
 */
public final class GoogleOrderProcessor {

    private GoogleOrderProcessor() {
    }

    /**
     * Orders that MarketBilling delivers from now on, including those still pending from earlier
     * runs, are verified against this key.
     *
     * @param base64PublicKey the application's Base64 X.509 RSA public key.
     */
    public static void processOrder(String base64PublicKey) {
        // A null key is stored as empty, and verify then rejects every signature.
        Security.setPublicKey(base64PublicKey);
    }
}
