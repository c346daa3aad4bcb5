/*
 * Builds the social redirect page URL on the current jacket host.
 */
package com.norratro.config;

public final class JacketUrls {
    public static String getSocialRedirectUrl() {
        return ServerUrls.getInstance().getJacketUrl() + "jacket/1.0.0/view/jacket/redirectToSocial.html";
    }
}
