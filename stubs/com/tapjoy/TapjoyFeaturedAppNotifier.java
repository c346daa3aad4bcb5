/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): callback for the featured-app answer.
 */
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApObject);

	void getFeaturedAppResponseFailed(String error);
}
