/*
 * Checks AppTools helpers used from Unity. Creating an AppActivity or AppNativeActivity registers
 * it as the current activity of both AppTools and UnityPlayer, and toasts show their text. The
 * rate-me dialog fills %s in its message with the app name, reports the chosen button to Unity as
 * RateMeListener messages, and on Rate opens a market details link. Each test first clears Unity's
 * message list and builds a fresh AppActivity.
 */
package com.valdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest
{
	AppActivity activity;

	@Before
	public void start()
	{
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Dialogs are shown through the main looper, so it is idled before reading the latest dialog.
	 */
	static AlertDialog shown()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void unityActivitiesRegisterWithAppTools()
	{
		assertSame(activity, AppTools.GetActivity());
		assertSame(activity, UnityPlayer.currentActivity);
		AppNativeActivity nativeActivity = Robolectric.buildActivity(AppNativeActivity.class).setup().get();
		// The activity created last replaces the earlier one in both places.
		assertSame(nativeActivity, AppTools.GetActivity());
		assertSame(nativeActivity, UnityPlayer.currentActivity);
	}

	@Test
	public void toastsShowTheirText()
	{
		AppTools.PreformToast("saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		AppTools.DisplayToast("loaded", activity);
		assertEquals("loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateTellsUnityAndOpensTheStore()
	{
		// With no title given, the title becomes "Rate " plus the app name, and %s in the message
		// takes the app name.
		AppTools.ShowRateMeDialog("Enjoying %s?", null, "com.example.game", "Zombie Toss");
		AlertDialog dialog = shown();
		assertEquals("Rate Zombie Toss", shadowOf(dialog).getTitle());
		assertEquals("Enjoying Zombie Toss?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("RateMeListener.OnRateMeSuccess()", UnityPlayer.messages.get(0));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.game", store.getDataString());

		// with no URL, Rate opens this app's store page
		AppTools.ShowRateMeDialogWithURL("Enjoying %s?", null, "", "Zombie Toss");
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty URL falls back to this app's own package.
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeTellsUnityAndFreesTheDialog()
	{
		AppTools.ShowRateMeDialogWithURL("Like it?", "Rate us", "https://rate.example/game", "Zombie Toss");
		AlertDialog first = shown();
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button sends the cancel message.
		assertEquals("RateMeListener.OnRateMeCancel()", UnityPlayer.messages.get(0));

		AppTools.ShowRateMeDialogWithURL("Like %s now?", "Rate us", "https://rate.example/game", "Zombie Toss");
		AlertDialog second = shown();
		// Each call builds a new dialog rather than reusing the one that was closed.
		assertNotSame(first, second);
		assertEquals("Like Zombie Toss now?", shadowOf(second).getMessage());
		second.dismiss();

		// a message that can't be formatted shows no dialog (nor the last one's text)
		AppTools.ShowRateMeDialogWithURL("%d stars?", "Rate us", "https://rate.example/game", "Zombie Toss");
		// %d can't take the app name, so no new dialog is created and the latest is still the
		// second.
		assertSame(second, shown());
	}
}
