/*
 * Checks how StoreApi turns each kind of failure into a ResultCode: a store error body, an HTTP
 * 401 for an unknown token, an empty item code, an empty token and a missing network.
 */
package com.norratro.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norratro.StoreLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreApiTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void errorsMapOntoResultCodes() throws Exception {
		String token = StoreLogin.token();
		JsonResult refused = StoreApi.runItemPurchaseComplete(context, token, "potion01", "P-none");
		// A request the store refuses returns JSON_RESULT_ERROR with the store's message in its
		// data.
		assertEquals(ResultCode.JSON_RESULT_ERROR, refused.getStatus());
		assertEquals("PAYMENT_NOT_FOUND", refused.getData().getErrorMessage());

		JsonResult unknownToken = StoreApi.runItemGetInfo(context, "not-a-token", "potion01");
		assertEquals(ResultCode.HTTP_CLIENT_ERROR, unknownToken.getStatus());
		assertEquals(401, unknownToken.getHttpCode());

		// An empty item code and an empty token each give their own code.
		assertEquals(ResultCode.PARAMETER_ERROR, StoreApi.runItemGetPaymentId(context, token, "").getStatus());
		assertEquals(ResultCode.ACCESS_TOKEN_ERROR, StoreApi.runUserGetCoinBalance(context, "").getStatus());

		// With no active network the call returns NETWORK_NOT_CONNECTED.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(ResultCode.NETWORK_NOT_CONNECTED, StoreApi.runItemGetList(context, token).getStatus());
	}
}
