/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): callback for awarded points.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
