/*
 * Supplies the length BufferHolder uses when allocating its buffers.
 */
package com.norratro.utils.net;

public interface SizeProvider {
    int getSize();
}
