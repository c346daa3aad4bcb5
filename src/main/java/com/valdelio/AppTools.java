/*
 * Static helpers that run UI work on an activity: toasts and a single rate-me dialog whose button
 * choices are reported to a fixed Unity listener object. The toast and dialog methods return early
 * when their activity or message is null, and post UI work through runOnUiThread so they can be
 * called from any thread. ShowRateMeDialogWithURL fills in a missing URL, app name and title from
 * the package's ApplicationInfo before building the dialog, and the static dialog field keeps at
 * most one open.
 */
package com.valdelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AppTools
{
	static String APP = "AppExtended";
	static Activity activity = null;
	/**
	 * Compared with SDK_INT, so the check is true on API level 9 and above.
	 */
	private static int GINGERBREAD_API_LEVEL = 9;
	private static String LastErrorMessage = null;

	private static Activity tempToastActivity = null;
	private static String tempToastString = null;

	static Dialog dialog= null;
	static String rateUrl = null;
	static String dialogMessage = null;
	static String dialogTitle = null;
	/**
	 * Unity object and methods told which rate-dialog button was pressed, always with an empty
	 * message.
	 */
	static String UnityListener = "RateMeListener";
	static String UnitySuccessMethod = "OnRateMeSuccess";
	static String UnityCancelMethod = "OnRateMeCancel";

	public static boolean IsOSGreaterThanEqualToGingerbread()
	{
		return android.os.Build.VERSION.SDK_INT >= GINGERBREAD_API_LEVEL;
	}

	public static void SetActivity(Activity newActivity)
	{
		activity = newActivity;
	}

	public static Activity GetActivity()
	{
		return activity;
	}

	/**
	 * Each call shows its own message; the last one is also kept in a static field.
	 */
	public static void PreformToast(String message)
	{
		// No toast is shown before SetActivity has been called.
		if(message == null || activity == null)
			return;

		LastErrorMessage = message;
		try
		{
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					try
					{
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					}catch(Exception e)
					{
						Log.e(APP, e.getMessage());
					}
				}
			});
		}catch(Exception e)
		{
			Log.e(APP, e.getMessage());
		}
	}

	/**
	 * Shows the toast on the activity passed in, not the one registered with SetActivity.
	 */
	public static void DisplayToast(String message, Activity act)
	{
		if(message != null && act != null)
		{
			tempToastActivity = act;
			tempToastString = message;
			try
			{
				act.runOnUiThread(new Runnable(){
					public void run()
					{
						try
						{
							Toast.makeText(act, message, Toast.LENGTH_LONG).show();
						}catch(Exception e){ }
					}
				});
			}catch(Exception e){ }
		}
	}

	public static void ShowRateMeDialog(String message, String title, String pack, String name)
	{
		ShowRateMeDialogWithURL(message, title, "market://details?id=" + pack, name);
	}

	public static void ShowRateMeDialogWithURL(String message, String title, String url, String name)
	{
		// Only one dialog at a time; the dialog field blocks new ones until it is dismissed.
		if(activity == null || message == null || dialog != null)
			return;

		try
		{
			ApplicationInfo applicationInfo = activity.getApplicationInfo();

			if(url == null || url.isEmpty())
				url = "market://details?id=" + applicationInfo.packageName;

			if(name == null || name.isEmpty())
				name = applicationInfo.loadLabel(activity.getPackageManager()).toString();

			// For example, message "Enjoy %s?" with name "Foo" becomes "Enjoy Foo?"; if formatting
			// throws, the catch below logs it and no dialog is shown.
			if(message.indexOf("%s") >= 0)
				message = String.format(message, name);

			// With no title, the default becomes "Rate Foo" for an app named "Foo".
			if(title == null || title.isEmpty())
				title = "Rate %s";

			if(title.indexOf("%s") >= 0)
				title = String.format(title, name);

			// Kept in static fields because the UI-thread runnable and the click listeners read
			// them later.
			rateUrl = url;
			dialogMessage = message;
			dialogTitle = title;
		}catch(Exception e)
		{
			Log.e("AppTools", e.getMessage());
			return;
		}

		activity.runOnUiThread(new Runnable(){
			public void run()
			{
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(dialogTitle);
					builder.setMessage(dialogMessage);

					builder.setPositiveButton("Rate", new DialogInterface.OnClickListener()
					{
						// This parameter hides the static dialog field, so dismiss acts on the
						// clicked dialog, and the dismiss listener then clears the field.
						public void onClick(DialogInterface dialog, int id)
						{
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									UnityPlayer.UnitySendMessage(UnityListener, UnitySuccessMethod, "");
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));
								}
							});

							dialog.dismiss();
						}
					});
					builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							UnityPlayer.UnitySendMessage(UnityListener, UnityCancelMethod, "");
							dialog.dismiss();
						}
					});

					dialog = builder.create();
					// Both buttons dismiss the dialog, so clearing the field here lets the next
					// call show a new one.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface d)
						{
							dialog = null;
						}
					});

					dialog.show();
				}catch(Exception e)
				{
					Log.e("AppTools", e.getMessage());
					// Cleared on failure so that a dialog which failed to build does not block
					// later calls.
					dialog = null;
				}
			}
		});
	}
}
