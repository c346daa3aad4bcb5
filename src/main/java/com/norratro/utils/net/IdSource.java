/*
 * Records which source gave DeviceIdentity its cached identifier, or none.
 */
package com.norratro.utils.net;

enum IdSource {
    NONE,
    IMEI,
    WIFIMAC
}
