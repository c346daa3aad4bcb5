/*
 * Exposes static entry points that start the ChartBoost SDK, forward cache and show requests for
 * interstitials and more-apps pages, and relay the SDK's delegate callbacks to a named Unity
 * object. StartChartboost must come first: it stores the activity and credentials and creates the
 * shared SDK object on the UI thread, and the later calls check appActivity or chartboost before
 * acting. SetDelegate then registers one shared instance with the SDK. The Set* methods change
 * flags on that instance, and each callback posts its own name to Unity, with the three should*
 * callbacks also returning the matching flag.
 */
package com.sydevik;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.unity3d.player.UnityPlayer;

public class ChartboostFWS extends ChartBoostDelegate
{
	/**
	 * Assigned only inside the UI-thread runnable, so it stays null until that runnable has run,
	 * even after StartChartboost returns; once set, it makes later StartChartboost calls do
	 * nothing.
	 */
	public static ChartBoost chartboost = null;
	public static Activity appActivity = null;
	public static String applicationID = null;
	public static String applicationSignature = null;
	public static String lastLocation = null;
	/**
	 * The timeout runnable reads this field when it runs rather than capturing the argument, so it
	 * applies whatever value was stored last.
	 */
	public static int lastTimeout = 30;
	/**
	 * Name of the Unity object that receives callbacks; while null, PostMessage drops every
	 * message.
	 */
	public static String delegateName = null;
	public static ChartboostFWS sInstance = null;
	/**
	 * The flags start true, so requests and displays go ahead until a Set* call turns them off.
	 */
	public boolean shouldDisplayInterstitial = true;
	public boolean shouldDisplayMoreApps = true;
	public boolean shouldRequestInterstitial = true;
	
	public static void StartChartboost(String appID, String appSignature, Activity activity)
	{
		// Rejects null or empty credentials and a missing activity, and does nothing once the SDK
		// object exists.
		if(activity != null && appID != null && !appID.isEmpty() && appSignature != null && !appSignature.isEmpty() && chartboost == null)
		{
			appActivity = activity;
			applicationID = appID;
			applicationSignature = appSignature;
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					chartboost = ChartBoost.getSharedChartBoost(appActivity);
					chartboost.setAppId(applicationID);
					chartboost.setAppSignature(applicationSignature);
					chartboost.install();
				}
			});
		}
	}
	
	public static void SetDelegate(String name)
	{
		Log.d("Unity", "========= lib_delegate begin");
		delegateName = name;
		// Needs chartboost already created; because that happens later on the UI thread, a call
		// made right after StartChartboost can take the bail branch.
		if(delegateName != null && !delegateName.isEmpty() && chartboost != null)
		{
			// The instance is reused, so flags set earlier survive a second registration.
			if(sInstance == null)
				sInstance = new ChartboostFWS();
			
			Log.d("Unity", "========= lib_delegate set");
			chartboost.setDelegate(sInstance);
			
			Log.d("Unity", "========= lib_delegate finished");
			
		}
		else
		{
			Log.d("Unity", "========= lib_delegate bail");
			// Clearing the instance turns the flag setters into no-ops until a later call
			// succeeds.
			sInstance = null;
		}
	}
	
	/**
	 * Does nothing before SetDelegate succeeds; the SDK sees the new value the next time it calls
	 * shouldRequestInterstitial.
	 */
	public static void SetShouldRequestInterstitial(boolean enabled)
	{
		if(sInstance != null)
			sInstance.shouldRequestInterstitial = enabled;
	}
	
	public static void SetShouldDisplayInterstitial(boolean enabled)
	{
		if(sInstance != null)
			sInstance.shouldDisplayInterstitial = enabled;
	}
	
	public static void SetShouldDisplayLoadingViewForMoreApps(boolean enabled)
	{  //Unsupported
	}
	
	public static void SetShouldDisplayMoreApps(boolean enabled)
	{
		if(sInstance != null)
			sInstance.shouldDisplayMoreApps = enabled;
	}
	
	public static void SetShouldRequestInterstitialsInFirstSession(boolean enabled)
	{  //Unsupported
	}
	
	public static void SetTimeout(int timeout)
	{
		// Ignored before StartChartboost has stored the activity.
		if(appActivity != null)
		{
			lastTimeout = timeout;
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					if(chartboost != null)
						chartboost.setReadTimeout(lastTimeout);
				}
			});
		}
	}
	
	public static void CacheInterstitial(String location)
	{
		if(appActivity != null)
		{
			// Each queued call uses its own location. Null or empty selects the SDK's default
			// location.
			lastLocation = location;
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					if(chartboost != null)
					{
						if(location != null && !location.isEmpty())
							chartboost.cacheInterstitial(location);
						else
							chartboost.cacheInterstitial();
					}
				}
			});
		}
	}
	
	public static void ShowInterstitial(String location)
	{
		if(appActivity != null)
		{
			lastLocation = location;
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					if(chartboost != null)
					{
						if(location != null && !location.isEmpty())
							chartboost.showInterstitial(location);
						else
							chartboost.showInterstitial();
					}
				}
			});
		}
	}
	
	/**
	 * Runs on the caller's thread instead of being queued like cache and show, and returns false
	 * until the SDK object exists; a null or empty location asks about the default location.
	 */
	public static boolean HasCachedInterstitial(String location)
	{
		if(chartboost == null)
			return false;
		
		if(location != null && !location.isEmpty())
			return chartboost.hasCachedInterstitial(location);
		else
			return chartboost.hasCachedInterstitial();

	}
	
	public static void CacheMoreApps()
	{
		if(appActivity != null)
		{
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					if(chartboost != null)
						chartboost.cacheMoreApps();
				}
			});
		}
	}
	
	public static void ShowMoreApps()
	{
		if(appActivity != null)
		{
			appActivity.runOnUiThread(new Runnable(){
				public void run(){ 
					if(chartboost != null)
						chartboost.showMoreApps();
				}
			});
		}
	}
	
	/**
	 * Sends the callback name to the delegateName object, or only logs a bail if any of the three
	 * strings is null. Every callback passes an empty message, so the receiver learns only which
	 * callback fired.
	 */
	private void PostMessage(String function, String message)
	{		
		Log.d("Unity", "========= lib_1");
		if(delegateName == null || function == null || message == null)
		{
			Log.d("Unity", "========= lib_bail");
			return;
		}
		
		Log.d("Unity", "========= lib_aboutToCall");
		UnityPlayer.UnitySendMessage(delegateName, function, message);
		Log.d("Unity", "========= lib_finish");
	}

	/**
	 * The message is only a notification: the value returned comes from the flag, so the answer
	 * must be set beforehand through SetShouldRequestInterstitial.
	 */
	@Override
	public boolean shouldRequestInterstitial()
	{
		PostMessage("shouldRequestInterstitial", "");
		return shouldRequestInterstitial;
	}

	@Override
	public boolean shouldDisplayInterstitial(View interstitialView)
	{
		PostMessage("shouldDisplayInterstitial", "");
		return shouldDisplayInterstitial;
	}

	@Override
	public void didDismissInterstitial(View interstitialView)
	{
		PostMessage("didDismissInterstitial", "");
	}

	@Override
	public void didCloseInterstitial(View interstitialView)
	{
		PostMessage("didCloseInterstitial", "");
	}

	@Override
	public void didClickInterstitial(View interstitialView)
	{
		PostMessage("didClickInterstitial", "");
	}

	@Override
	public boolean shouldDisplayMoreApps(View moreAppsView)
	{
		PostMessage("shouldDisplayMoreApps", "");
		return shouldDisplayMoreApps;
	}

	@Override
	public void didDismissMoreApps(View moreAppsView)
	{
		PostMessage("didDismissMoreApps", "");
	}

	@Override
	public void didCloseMoreApps(View moreAppsView)
	{
		PostMessage("didCloseMoreApps", "");
	}

	@Override
	public void didClickMoreApps(View moreAppsView)
	{
		PostMessage("didClickMoreApps", "");
	}
}
