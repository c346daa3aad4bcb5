package com.norratro.sns;

/**
 * Marker interface.
 */
public interface JacketMarker {
}
