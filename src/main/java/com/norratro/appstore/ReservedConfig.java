/*
 * Declares an empty final class with no fields or methods.
 */
package com.norratro.appstore;

public final class ReservedConfig {
}
