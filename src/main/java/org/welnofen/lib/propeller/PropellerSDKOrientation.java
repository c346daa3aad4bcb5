/*
 * Maps each orientation to its lowercase string and back. findByValue looks the string up in a map
 * filled once in the static block; lookup is case-sensitive, and an unknown or null string gives
 * null.
 */
package org.welnofen.lib.propeller;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's orientation; a host passes value() to PropellerSDK.setOrientation.
 */
public enum PropellerSDKOrientation {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");

    private String mValue;
    private static Map<String,PropellerSDKOrientation> mValueEnumMap = new HashMap<String,PropellerSDKOrientation>();

    static {
        for(PropellerSDKOrientation orientation:values()) mValueEnumMap.put(orientation.value(),orientation);
    }

    public String value() {
        return mValue;
    }

    public static PropellerSDKOrientation findByValue(String value) {
        return mValueEnumMap.get(value);
    }

    PropellerSDKOrientation(String value) {
        mValue=value;
    }
}
