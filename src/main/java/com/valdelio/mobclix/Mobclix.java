/*
 * Keeps one banner ad view and its overlay layout in static fields shared by every caller.
 * OpenBannerView stores the activity and runs on that activity's UI thread. There it builds a new
 * layout with a 320x50 banner at the bottom right and requests an ad, or, when the banner already
 * belongs to that activity, raises, resumes and shows it. CloseBannerView pauses and hides the
 * banner on the stored activity's UI thread. Debug mode only adds log lines and toasts.
 */
package com.valdelio.mobclix;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

/**
 * Static holder for a single banner shared across calls; the view, its layout and the last
 * activity are kept until a new activity opens the banner.
 */
public class Mobclix 
{
	/**
	 * Null until the first OpenBannerView run; CloseBannerView does nothing while it is null.
	 */
	public static MobclixAdView adview_banner = null;
	/**
	 * Last activity passed to OpenBannerView; CloseBannerView posts its work to this activity's UI
	 * thread.
	 */
	public static Activity activity = null;
	/**
	 * When true, the open and close steps and the listener callbacks log and show toasts; it does
	 * not change ad behaviour.
	 */
	public static boolean debugIsOn = false;
	/**
	 * Full-screen overlay that holds the banner; its context shows whether the banner belongs to
	 * the current activity.
	 */
	public static RelativeLayout layout = null;

	public static void EnableDebug(boolean enable)
	{
		debugIsOn = enable;
	}
	
	/** Creates the banner on first use or for a new activity, otherwise shows and resumes it again */
	public static void OpenBannerView(Activity newActivity)
	{
		 // A null activity is ignored, so nothing is stored or shown.
		 if (newActivity!=null)
		 {
			 activity = newActivity;
			 // Views must be built and changed on the UI thread, so all the work runs inside
			 // runOnUiThread.
			 activity.runOnUiThread(new Runnable() 
			 {
				      public void run() 
				      {
				    	  if (debugIsOn) Log.i("Mobclix", "Opening Mobclix Banner");
				    		try
				    		{
				    			// The first call for an activity builds the view; later calls only
				    			// bring the existing view back.
				    			if (adview_banner==null || layout.getContext()!=activity)
				    			{
				    				if (debugIsOn) Log.i("Mobclix", "Mobclix Did Run Create");
				    	    		
				    	    		// The callbacks only log or show toasts when debug is on;
				    	    		// onOpenAllocationLoad always returns false.
				    	    		MobclixAdViewListener listener = new MobclixAdViewListener()
				    	    		{
				    					@Override
				    					public String keywords() { return null; }

				    					@Override
				    					public String query() { return null; }
				    					
				    					public void onFailedLoad(MobclixAdView adView, int errorCode)
				    					{
				    						if (debugIsOn)
				    						{
				    							Log.i("Mobclix", "onFailedLoad");
				    							Toast.makeText(activity.getApplicationContext(), "Mobclix: onFailedLoad:" + errorCode, Toast.LENGTH_LONG).show(); 
				    						}
				    					}
				    					public void onSuccessfulLoad(MobclixAdView adView)
				    					{
				    						if (debugIsOn)
				    						{
				    							Log.i("Mobclix", "onSuccessfulLoad");
				    							Toast.makeText(activity.getApplicationContext(), "Mobclix: onSuccessfulLoad", Toast.LENGTH_LONG).show(); 
				    						}
				    					}
				    					public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode)
				    					{ 
				    						if (debugIsOn) Toast.makeText(activity.getApplicationContext(), "Mobclix: onOpenAllocationLoad", Toast.LENGTH_LONG).show(); 
				    						return false; 
				    					}
				    					public void onAdClick(MobclixAdView adView)
				    					{
				    						if (debugIsOn)
				    						{
				    							Log.i("Mobclix", "onAdClick");
				    							Toast.makeText(activity.getApplicationContext(), "Mobclix: onAdClick", Toast.LENGTH_LONG).show(); 
				    						}
				    					}
				    					public void onCustomAdTouchThrough(MobclixAdView adView, String string)
				    					{
				    						if (debugIsOn) Toast.makeText(activity.getApplicationContext(), "Mobclix: onCustomAdTouchThrough", Toast.LENGTH_LONG).show(); 
				    					}
				    	    		};
				    	    		// The overlay fills the content area and the 320x50 banner is
				    	    		// pinned to its bottom-right corner; addContentView places it
				    	    		// above the activity's existing content.
				    	    		layout = new RelativeLayout(activity);
									adview_banner = new MobclixMMABannerXLAdView(activity);
				    	    		adview_banner.addMobclixAdViewListener(listener);
									RelativeLayout.LayoutParams viewParams=new RelativeLayout.LayoutParams(320, 50);
									viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(adview_banner,viewParams);
									layout.bringToFront();							
									RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
									activity.addContentView(layout, params);
									// Requests the first ad and then sets the refresh time to 30 *
									// 1000 = 30000 ms, so the banner refreshes every 30 seconds.
									adview_banner.getAd();
									adview_banner.setRefreshTime(30 * 1000);
									adview_banner.bringToFront();
				    			}
				    			else
				    			{
				    				// Reuse path: setVisibility and resume undo what
				    				// CloseBannerView did, and the overlay and banner are brought
				    				// to the front again.
				    				layout.bringToFront();
				    				adview_banner.resume();
									adview_banner.setVisibility(View.VISIBLE);
									adview_banner.bringToFront();				    				
				    			}
				    		}
				    		catch (Exception e) 
				    		{	
				    			// Any failure is swallowed and is logged only in debug mode.
				    			if (debugIsOn) Log.i("Mobclix",e.getLocalizedMessage());
				    		};
				      }
			});	
		}		
	}
	/** Pauses and hides the banner */
	public static void CloseBannerView()
	{
		if (debugIsOn) Log.i("Mobclix", "Closing Mobclix Banner");
		// activity is never null here when adview_banner is set, since OpenBannerView assigns
		// activity before it builds the banner.
		if (adview_banner != null)
		{
			activity.runOnUiThread(new Runnable() 
			{
			      public void run() 
			      {
				    	if (debugIsOn) Log.i("Mobclix", "Mobclix Did Run Close");
			    		try
			    		{
			    			// The banner is paused and hidden but kept, so the next OpenBannerView
			    			// in the same activity resumes it instead of building a new one.
			    			adview_banner.pause();
				    		adview_banner.setVisibility(View.GONE);
			    		}
			    		catch (Exception e) 
			    		{	
			    			if (debugIsOn) Log.i("Mobclix",e.getLocalizedMessage());
			    		};
			      }
			});			
		}
	}
}
