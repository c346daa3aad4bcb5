/*
 * Listener type declaring no methods; HttpConnection keeps a field of this type.
 */
package com.norratro.utils.net;

public interface ProgressListener {
}
