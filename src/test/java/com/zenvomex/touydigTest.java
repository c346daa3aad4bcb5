/*
 * Robolectric tests of touydig.init and destroy. Two online config values, stored in the
 * "umeng_online_config" shared preferences under keys tied to the manifest channel, decide whether
 * init starts the two ad managers or only shows the sprite. The decisions are read from the log
 * records written under the "KuguoAdsManager" and "AdPushManager" tags. The tests also check that
 * changing the channel metadata between init calls does not change which keys are used.
 */
package com.zenvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class touydigTest 
{
	/**
	 * The test application's context, shared by init and by the preferences that the helper
	 * writes.
	 */
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the message text of every record ShadowLog holds for the tag, in the order logged.
	 */
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the online config holds for the manifest's channel (the Umeng stand-in keeps it there). */
	void online(String ad, String rec)
	{
		// commit() writes synchronously, so the next init already sees both values.
		context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
			.putString("kiitochina_ad", ad).putString("kiitochina_rec", rec).commit();
	}

	@Test
	public void withoutOnlineValueAdsStartAfterTheDate()
	{
		touydig.init(context);
		touydig.destroy(context);
		// With no stored values, init takes the ad path: it sets the coo id and turns on push
		// receiving, and AdPushManager is initialized. destroy adds "recycle".
		assertEquals(Arrays.asList("setCooId YOUR_KUGUO_COO_ID", "receivePushMessage true", "recycle"), logs("KuguoAdsManager"));
		assertEquals(Arrays.asList("init YOUR_AD_PUSH_APP_ID"), logs("AdPushManager"));
	}

	@Test
	public void onlineValuesSwitchAdsAndSprite()
	{
		// With ad "0" and rec "2", init starts neither manager and logs only the sprite with 2.
		online("0", "2");
		touydig.init(context);
		assertEquals(Arrays.asList("showKuguoSprite 2"), logs("KuguoAdsManager"));
		assertTrue(logs("AdPushManager").isEmpty());

		// Clears the records from the first init, so the next assertion sees only the second run.
		ShadowLog.clear();
		// With ad "1" and rec "-1", the ad path runs again and no sprite line is logged.
		online("1", "-1");
		touydig.init(context);
		assertEquals(Arrays.asList("setCooId YOUR_KUGUO_COO_ID", "receivePushMessage true"), logs("KuguoAdsManager"));
	}

	@Test
	public void withoutChannelMetaDataTheChannelStays()
	{
		online("0", "2");
		touydig.init(context);
		// Gets the package manager's mutable ApplicationInfo, so that metadata edits are seen by
		// later init calls.
		ApplicationInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
		app.metaData.remove("UMENG_CHANNEL");
		touydig.init(context);
		app.metaData = null;
		touydig.init(context);
		// All three runs log the same sprite line: once the first init has read the channel,
		// removing the key or the whole metadata bundle leaves init using the same keys.
		assertEquals(Arrays.asList("showKuguoSprite 2", "showKuguoSprite 2", "showKuguoSprite 2"), logs("KuguoAdsManager"));
	}
}
