/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): the featured-app answer handed to a TapjoyFeaturedAppNotifier (it carries nothing the code reads).
 */
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
