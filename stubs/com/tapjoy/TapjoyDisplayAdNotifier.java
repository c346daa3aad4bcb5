/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): callback for the banner answer.
 */
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
