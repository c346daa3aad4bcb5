/*
 * Checks that ChartboostFWS passes its callbacks on to Unity as "CB.method()" messages, and that
 * cache and show requests follow the should-request and should-display flags. Unity's message list
 * is cleared first, then the SDK is started with an AppActivity and delegate "CB" is set. The
 * final list pins down the exact order and count of every message sent.
 */
package com.sydevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.valdelio.AppActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostFWSTest
{
	@Test
	public void callbacksReachUnityAndAnswersFollowTheFlags()
	{
		UnityPlayer.messages.clear();
		ChartboostFWS.StartChartboost("app", "signature", Robolectric.buildActivity(AppActivity.class).setup().get());
		ChartboostFWS.SetDelegate("CB");
		ChartboostFWS.SetTimeout(10);

		ChartboostFWS.SetShouldRequestInterstitial(false);
		// Even with requests refused, the delegate is still asked, and that is one message;
		// nothing is cached.
		ChartboostFWS.CacheInterstitial("menu");
		assertFalse(ChartboostFWS.HasCachedInterstitial("menu"));
		ChartboostFWS.SetShouldRequestInterstitial(true);
		ChartboostFWS.CacheInterstitial("menu");
		// A null location caches under the same key as "", as the next assertion shows.
		ChartboostFWS.CacheInterstitial(null);
		assertTrue(ChartboostFWS.HasCachedInterstitial("menu"));
		assertTrue(ChartboostFWS.HasCachedInterstitial(""));

		ChartboostFWS.SetShouldDisplayInterstitial(false);
		// With display refused, "menu" stays cached; the delegate is still asked.
		ChartboostFWS.ShowInterstitial("menu");
		assertTrue(ChartboostFWS.HasCachedInterstitial("menu"));
		ChartboostFWS.SetShouldDisplayInterstitial(true);
		// An allowed show of the null location uses up its cache entry and sends close and dismiss
		// messages.
		ChartboostFWS.ShowInterstitial(null);
		assertFalse(ChartboostFWS.HasCachedInterstitial(null));

		ChartboostFWS.SetShouldDisplayMoreApps(true);
		ChartboostFWS.CacheMoreApps();
		ChartboostFWS.ShowMoreApps();
		// The click callback is invoked straight on sInstance, with no ad object.
		ChartboostFWS.sInstance.didClickInterstitial(null);
		assertEquals(Arrays.asList("CB.shouldRequestInterstitial()", "CB.shouldRequestInterstitial()",
				"CB.shouldRequestInterstitial()", "CB.shouldDisplayInterstitial()", "CB.shouldDisplayInterstitial()",
				"CB.didCloseInterstitial()", "CB.didDismissInterstitial()", "CB.shouldDisplayMoreApps()",
				"CB.didCloseMoreApps()", "CB.didDismissMoreApps()", "CB.didClickInterstitial()"), UnityPlayer.messages);
	}

	@Test
	public void noDelegateWithoutSdkOrName()
	{
		// With no SDK object, SetDelegate leaves sInstance null and cache queries answer false.
		ChartboostFWS.chartboost = null;
		ChartboostFWS.SetDelegate("CB");
		assertNull(ChartboostFWS.sInstance);
		assertFalse(ChartboostFWS.HasCachedInterstitial(null));
	}
}
