/*
 * Allocates a new byte array sized by the static source on each call, or returns null while no
 * source is set.
 */
package com.norratro.utils.net;

public final class BufferHolder {
    static SizeProvider source = null;

    public static byte[] getBuffer() {
        return source != null ? new byte[source.getSize()] : null;
    }

    public static boolean hasBuffer() {
        return source != null && source.getSize() > 0;
    }
}
