/*
 * Derives one device identifier per process, preferring the telephony device id and otherwise the
 * Wi-Fi MAC address checked against a copy saved in preferences. The result is kept in static
 * fields that only the synchronized getter writes. The subscriber id helper returns fifteen zeros
 * when no id is available, and RequestQuery checks for that value.
 */
package com.norratro.utils.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norratro.utils.common.PrefStore;

public final class DeviceIdentity {
    private static IdSource idSource = IdSource.NONE;
    private static String cachedId = null;

    public static synchronized String getDeviceId(Context ctx) {
        String deviceId = "";
        String imei = "";

        // An empty result is cached as empty, so the lookup runs again on every call until some
        // identifier is found.
        if (cachedId == null || cachedId.equals("")) {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService("phone");
            imei = getImei(telManager);

            if (imei.equals("")) {
                String wifiMac = getWifiMacAddress(ctx);
                String savedMac = PrefStore.getString(ctx, "PREF_MAC_ADDR", "<MAC_ADDR_PREF_SECRET>");
                idSource = IdSource.WIFIMAC;

                // A live MAC with none saved is stored and used; with no live MAC the saved one is
                // used; equal values, including both empty, are used as they are; differing values
                // give no id. E.g. a live 'aa:bb:cc:dd:ee:ff' with nothing saved yields
                // 'aabbccddeeff'.
                if (!wifiMac.equals("") && savedMac.equals("")) {
                    PrefStore.putString(ctx, "PREF_MAC_ADDR", wifiMac, "<MAC_ADDR_PREF_SECRET>");
                    deviceId = wifiMac.replaceAll(":", "");
                } else if (wifiMac.equals("") && !savedMac.equals("")) {
                    deviceId = savedMac.replaceAll(":", "");
                } else if (wifiMac.equals(savedMac)) {
                    deviceId = wifiMac.replaceAll(":", "");
                } else {
                    deviceId = "";
                    idSource = IdSource.NONE;
                }
            } else {
                deviceId = imei;
                idSource = IdSource.IMEI;
            }

            cachedId = deviceId;
        }

        return cachedId;
    }

    public static String getSubscriberId(TelephonyManager telManager) {
        String subscriberId;

        try {
            subscriberId = telManager.getSubscriberId();

            if (subscriberId == null) {
                // A null id and any failure give the same fifteen-zero value, which callers
                // compare against.
                subscriberId = "000000000000000";
            }
        } catch (Exception e) {
            subscriberId = "000000000000000";
        }

        return subscriberId;
    }

    private static String getWifiMacAddress(Context ctx) {
        String macAddress;

        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService("wifi");
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();

            if (macAddress == null) {
                macAddress = "";
            }
        } catch (Exception e) {
            macAddress = "";
        }

        return macAddress;
    }

    private static String getImei(TelephonyManager telManager) {
        String deviceId = "";

        try {
            String rawId = telManager.getDeviceId();
            // Only the first 14 characters are kept; a null id throws here and leaves the result
            // empty, which sends getDeviceId to the MAC path.
            deviceId = rawId.length() > 14 ? rawId.substring(0, 14) : rawId;
        } catch (Exception e) {}

        return deviceId;
    }
}
