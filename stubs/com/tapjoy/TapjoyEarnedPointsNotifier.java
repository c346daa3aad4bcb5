/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): callback for points earned through offers.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
