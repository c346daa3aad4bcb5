/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): callback for the points total.
 */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
