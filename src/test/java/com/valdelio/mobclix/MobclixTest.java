/*
 * Checks the Mobclix banner. OpenBannerView puts a 320×50 MobclixAdView at the bottom right of a
 * RelativeLayout added to the activity's content view and requests an ad. With debug on, the load
 * result shows as a toast. CloseBannerView hides the banner, and opening again shows the same
 * view.
 */
package com.valdelio.mobclix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.valdelio.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobclixTest
{
	@Test
	public void bannerLiesOverTheContentAndComesBack()
	{
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		Mobclix.EnableDebug(true);
		Mobclix.OpenBannerView(activity);
		// The banner is set up through the main looper, so it is idled before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();

		MobclixAdView banner = Mobclix.adview_banner;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(320, params.width);
		assertEquals(50, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// The layout is added to android.R.id.content, so the banner sits over the game's own
		// views instead of replacing them.
		assertSame(activity.findViewById(android.R.id.content), Mobclix.layout.getParent());
		// the ad was requested; the stand-in has no ad to give
		assertEquals("Mobclix: onFailedLoad:" + MobclixAdView.NO_AD, ShadowToast.getTextOfLatestToast());

		Mobclix.CloseBannerView();
		assertEquals(View.GONE, banner.getVisibility());
		Mobclix.OpenBannerView(activity);
		// Reopening reuses the existing ad view and only makes it visible again; no idle is needed
		// for that.
		assertSame(banner, Mobclix.adview_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
