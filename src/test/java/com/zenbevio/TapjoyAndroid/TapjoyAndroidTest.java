/*
 * Robolectric tests for the static TapjoyAndroid bridge. One test initializes it with a fully set
 * up AppActivity, drives every public show, open and points call, and checks the order of records
 * logged under the "TapjoyConnect" tag. The other test feeds callbacks into an instance and checks
 * that the static getters report each value once. Results are read back through ShadowLog instead
 * of through return values.
 */
package com.zenbevio.TapjoyAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdelio.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAndroidTest {
	/**
	 * Gathers the message text of every record Robolectric's ShadowLog holds for the tag, in the
	 * order logged, so that a test can compare a whole sequence with one assertEquals.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void callsReachTapjoyOnTheUiThread() {
		// setup() takes the activity through its normal start-up lifecycle, so InitTapjoy receives
		// a live activity.
		TapjoyAndroid.InitTapjoy(Robolectric.buildActivity(AppActivity.class).setup().get(), "app", "secret");
		assertTrue(TapjoyAndroid.IsActive());
		TapjoyAndroid.showOffers("publisher");
		TapjoyAndroid.showOffersWithCurrencyID("gold", true);
		TapjoyAndroid.getFeaturedAppWithCurrencyID("gold");
		TapjoyAndroid.open640X100BannerAdWithCurrency("gold");
		TapjoyAndroid.open320X50BannerAdWithCurrency("gold");
		TapjoyAndroid.open768X90BannerAdWithCurrency("gold");
		TapjoyAndroid.getTapPoints();
		// getTapPoints leaves a check in progress that is still reported after the call returns.
		assertTrue(TapjoyAndroid.IsCheckingForTapPoint());
		// The list fixes both count and order: "connect app" from InitTapjoy first, then one
		// record per show or open call in the order made. getTapPoints adds nothing under this
		// tag.
		assertEquals(Arrays.asList("connect app", "offer wall (empty)", "offer wall for gold (empty)",
				"featured app full-screen ad (empty)", "banner 640x100 for gold (empty)",
				"banner 320x50 for gold (empty)", "banner 768x90 for gold (empty)"), logs("TapjoyConnect"));
		// Uses contains rather than equals, so other records under the "TapjoyAndroid" tag do not
		// affect the test.
		assertTrue(logs("TapjoyAndroid").contains("getUpdatePoints: points"));
	}

	@Test
	public void gettersHandOutEachCallbackOnce() {
		// The callbacks are instance methods but the getters are static, so what this instance
		// receives is read back through the class.
		TapjoyAndroid notifier = new TapjoyAndroid();
		notifier.earnedTapPoints(5);
		assertTrue(TapjoyAndroid.DidRecieveTapPoints());
		// The first read returns 5 and the second returns 0: reading the amount hands it out and
		// clears it.
		assertEquals(5, TapjoyAndroid.TapPointAwardAmount());
		assertEquals(0, TapjoyAndroid.TapPointAwardAmount());
		// After the amount has been read, the received flag also reads false.
		assertFalse(TapjoyAndroid.DidRecieveTapPoints());

		notifier.getAwardPointsResponse("gold", 7);
		assertTrue(TapjoyAndroid.DidRecieveAwardPoints());
		assertEquals("gold", TapjoyAndroid.AwardPointCurrencyName());
		assertEquals(7, TapjoyAndroid.AwardPointAmount());
		// The flag reads false after the name and the amount have been read once.
		assertFalse(TapjoyAndroid.DidRecieveAwardPoints());

		notifier.getAwardPointsResponseFailed("offline");
		assertTrue(TapjoyAndroid.DidRecieveAwardPointsError());
		assertEquals("offline", TapjoyAndroid.AwardPointsError());
		// The error flag behaves like the others: true once after the failure callback, then false
		// after the message has been read.
		assertFalse(TapjoyAndroid.DidRecieveAwardPointsError());
	}
}
