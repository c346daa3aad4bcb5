package org.welnofen.lib.propeller;

/**
 * The social capabilities a game can declare; the values are the capability names of the
 * initialization data.
 */
enum PropellerSDKSocialAction {
    /**
     * The values are compared as exact strings, so their case must match the capability names.
     */
    LOGIN("login"),
    INVITE("invite"),
    SHARE("share");

    private String mValue;

    public String value() {
        return mValue;
    }

    PropellerSDKSocialAction(String value) {
        mValue=value;
    }
}
