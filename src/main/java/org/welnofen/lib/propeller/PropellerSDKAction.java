/*
 * Enumerates the action names used by the SDK, each constant holding its string form. A static map
 * built from all constants gives reverse lookup from a string to its constant. The lookup is exact
 * and case-sensitive, and every constant's string is lowercase except "getCredentials".
 */
package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

enum PropellerSDKAction {
    LAUNCH("launch"),
    TOURNAMENT("tournament"),
    RESULT("result"), 
    RELOAD("reload"), 
    LOGOUT("logout"), 
    DISMISS("dismiss"), 
    RESPOND("respond"), 
    FAILED("failed"),  
    SET_USER_DETAIL("setuserdetail"),  
    PLAY_SOUND("playsound"), 
    LOADED("loaded"), 
    READY("ready"), 
    WHITELIST("whitelist"),
    WEBSITE("website"), 
    EMAIL("email"), 
    LOG("log"),
    INTERRUPTABLE("interruptable"), 
    INTERRUPTIBLE("interruptible"), 
    CREDENTIALS("getCredentials"),
    SOCIAL_LOGIN("sociallogin"), 
    SOCIAL_INVITE("socialinvite"), 
    SOCIAL_SHARE("socialshare");

    // Private Data -----------------------------------------------------------
    
    private String mValue;
    /**
     * Keyed by each constant's string; all strings here are distinct, so every constant has its
     * own entry.
     */
    private static Map<String,PropellerSDKAction> mValueEnumMap = new HashMap<String,PropellerSDKAction>();

    // Static Initializers ----------------------------------------------------
    
    static {
        // Enum static blocks run after every constant is built, so values() is complete at this
        // point.
        for(PropellerSDKAction action:values()) mValueEnumMap.put(action.value(),action);
    }
    
    // Public Methods ---------------------------------------------------------

    public String value() {
        return mValue;
    }

    public static PropellerSDKAction findByValue(String value) {
        // Returns null for any string with no exact match, including different letter case or a
        // null argument.
        return mValueEnumMap.get(value);
    }

    // Private Methods --------------------------------------------------------
    
    PropellerSDKAction(String value) {
        mValue=value;
    }
}
