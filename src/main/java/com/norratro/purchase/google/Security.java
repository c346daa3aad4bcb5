package com.norratro.purchase.google;

import com.norratro.utils.Base64Decoder;
import com.norratro.utils.common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Checks of the purchase information from MarketBilling: the nonces sent with
 * GET_PURCHASE_INFORMATION and the SHA1withRSA signature of the signed data.
 */
public final class Security {
    private static final SecureRandom random = new SecureRandom();
    /**
     * A nonce stays here until removeNonce is called. One that never comes back stays for the life
     * of the process.
     */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();
    private static String publicKey = "";

    private Security() {
    }

    static synchronized void setPublicKey(String base64PublicKey) {
        // Null is stored as an empty string, so verify needs no null check.
        publicKey = (null == base64PublicKey) ? "" : base64PublicKey;
    }

    /**
     * Create a nonce and remember it until it comes back.
     */
    static synchronized long generateNonce() {
        // SecureRandom makes each nonce unpredictable from the earlier ones.
        long nonce = random.nextLong();
        knownNonces.add(Long.valueOf(nonce));
        return nonce;
    }

    static synchronized boolean isNonceKnown(long nonce) {
        return knownNonces.contains(Long.valueOf(nonce));
    }

    static synchronized void removeNonce(long nonce) {
        knownNonces.remove(Long.valueOf(nonce));
    }

    /**
     * Verify the signature of the signed data with the application key.
     * 
     * @return false when no key is set or the signature does not match.
     */
    static boolean verify(String signedData, String signature) {
        String key;
        // Only the key read is locked; the verification itself runs outside the lock.
        synchronized (Security.class) {
            key = publicKey;
        }
        if (0 == key.length()) {
            Logger.error("No application key.");
            return false;
        }
        try {
            // The key is parsed on every call, and a key that fails to decode or parse makes
            // verify return false.
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(new Base64Decoder().decode(key)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(pubKey);
            // The signed data is hashed as UTF-8 bytes. A null signedData or signature throws and
            // ends in false.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(new Base64Decoder().decode(signature));
        } catch (Exception e) {
            Logger.error("verify e:" + e.toString());
            return false;
        }
    }
}
