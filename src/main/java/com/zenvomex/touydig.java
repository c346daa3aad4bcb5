package com.zenvomex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kuguo.ad.KuguoAdsManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.crazymedia.iad.AdPushManager;

public class touydig 
{
	/**
	 * Gives an eight digit date such as 20120815, so dates compare correctly as integers.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); 
	private static String date = "20120801";  // after this date ads are shown by default
	private static String CHANNEL_NAME = "gfan"; //fall back default
	
	public static void init(Context context)
	{
		// Update the online parameters that decide whether ads are shown
		MobclickAgent.updateOnlineConfig(context);
				
		// Read the channel name from the manifest meta-data
		try 
		{
			final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A channel given in the manifest replaces the default and selects the online keys
			// "<channel>_ad" and "<channel>_rec".
			if (ai.metaData != null)
				CHANNEL_NAME = ai.metaData.getString("UMENG_CHANNEL", CHANNEL_NAME);
			System.out.println("CHANNEL_NAME="+CHANNEL_NAME );
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		MobclickAgent.onEvent(context, "start");

		String openAd =  MobclickAgent.getConfigParams(context, CHANNEL_NAME+ "_ad");
		String openRec =  MobclickAgent.getConfigParams(context, CHANNEL_NAME+ "_rec");
		// An empty online value counts as unset.
		if (openAd!=null && openAd.equals("")) openAd = null;
		// Without an online value, ads are switched on once the date above has passed
		if (openAd==null)
		{
			// For example 20120815 > 20120801 turns ads on; the date itself does not.
			if  ( Integer.parseInt(sdf.format(new Date())) > Integer.parseInt(date)  ) 
			{
				openAd = "1";
			}
		}
		
		final String kuguoId = "YOUR_KUGUO_COO_ID";
		
		// Only the exact value "1" enables the ad managers.
		if (openAd!=null && openAd.equals("1"))
		{
			KuguoAdsManager.getInstance().setCooId(context, kuguoId);
			KuguoAdsManager.getInstance().receivePushMessage(context, true);
	
			AdPushManager.init(context,"YOUR_AD_PUSH_APP_ID" ,"YOUR_AD_PUSH_APP_KEY",false);
		}
		if ((openRec!=null) && (openRec.equals("")==false))
		{
			// A negative value turns the sprite off; a non-numeric value throws
			// NumberFormatException.
			if (Integer.parseInt(openRec)>-1)
			{
				KuguoAdsManager.getInstance().showKuguoSprite(context, Integer.parseInt(openRec));
			}
		}
	}
	
	public static void destroy(Context context)
	{
		KuguoAdsManager.getInstance().recycle(context);

	}
}
