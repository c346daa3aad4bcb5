/*
 * Final class with no members and no behaviour.
 */
package com.norratro.utils.net;

public final class Marker {
}
