/*
 * Static helpers used across the SDK. They cover logging under one tag with optional source
 * positions, the device id, network and process checks, posting and clearing the SDK notification,
 * URL splitting, a configured async HTTP client and a version-aware background setter. No state is
 * kept besides constants. Both notification helpers use the same tag with id 0, so a new post
 * replaces the previous one and clearNotifications removes it.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

import java.util.List;

/**
 * Logging, device, network, notification and HTTP helpers shared by the SDK and its push part.
 */
public class PropellerSDKUtil {
	public enum LogLevel { DEBUG, INFO, WARN, ERROR }

	private static final String LOG_TAG = "PropellerSDK";
	private static final String NOTIFICATION_CHANNEL = "propeller_sdk";

	public static void log(LogLevel level, String message) {
		log(level, null, message);
	}

	/**
	 * ERROR and any other level go to Log.e; a null throwable prints only the message.
	 */
	public static void log(LogLevel level, Throwable throwable, String message) {
		switch (level) {
			case DEBUG: Log.d(LOG_TAG, message, throwable); break;
			case INFO: Log.i(LOG_TAG, message, throwable); break;
			case WARN: Log.w(LOG_TAG, message, throwable); break;
			default: Log.e(LOG_TAG, message, throwable); break;
		}
	}

	/**
	 * Logs the message with the source position found stackTraceIndex frames above the caller.
	 */
	public static void log(LogLevel level, String message, int stackTraceIndex) {
		// One is added because this method is itself one frame between the caller and
		// getLogString.
		log(level, getLogString(message, stackTraceIndex + 1));
	}

	/**
	 * Prefixes the message with "[file:line]" of the frame stackTraceIndex levels above the caller
	 * (0 is the caller itself).
	 */
	public static String getLogString(String message, int stackTraceIndex) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// trace[0] is getLogString itself, so stackTraceIndex + 1 selects the frame the caller
		// means, clamped to the outermost frame. E.g. 0 picks trace[1], the direct caller; through
		// log(level, msg, 0) the index becomes 1 and trace[2], the code that called log.
		int index = Math.min(stackTraceIndex + 1, trace.length - 1);
		return "[" + trace[index].getFileName() + ":" + trace[index].getLineNumber() + "] " + message;
	}

	static String getUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID gives just the prefix, so the result is never null.
		return PropellerSDKConstant.WELNOFEN_UID_PREFIX + ((androidId == null) ? "" : androidId);
	}

	static boolean hasNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		NetworkInfo network = (manager == null) ? null : manager.getActiveNetworkInfo();
		return (network != null) && network.isConnected();
	}

	static void clearNotifications(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification that postNotification posted under the same tag and id 0.
		manager.cancel(PropellerSDKConstant.WELNOFEN_NOTIFICATION_ID, 0);
	}

	static void logSDKVersion(Context context) {
		log(LogLevel.INFO, "PropellerSDK version " + PropellerSDKConstant.LIBRARY_VERSION + " in " + context.getPackageName());
	}

	/**
	 * True if this application's process runs, and when foreground is set, runs in the foreground.
	 */
	static boolean isApplicationRunning(Context context, boolean foreground) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, in which case the app is reported as not
		// running. Only a process named exactly like the package matches, not one with a suffix
		// such as ":remote".
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName) &&
					(!foreground || (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Posts the SDK's notification; a null launchIntent opens the application's launcher activity.
	 */
	static boolean postNotification(Context context, Intent launchIntent, int iconId, String ticker, Bitmap iconImage, String title, String text, int number) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher activity.
			Intent intent = (launchIntent != null) ? launchIntent : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras on each post; FLAG_IMMUTABLE is required when targeting API 31 and later.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// Notification channels exist from API 26; creating a channel whose id already exists
			// does not reset the user's settings for it.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Propeller", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			// A zero or negative icon id falls back to the system info icon; auto-cancel removes
			// the notification once it is tapped.
			builder.setSmallIcon((iconId > 0) ? iconId : android.R.drawable.ic_dialog_info)
				.setTicker(ticker).setContentTitle(title).setContentText(text).setNumber(number)
				.setAutoCancel(true).setContentIntent(contentIntent);
			if (iconImage != null) {
				builder.setLargeIcon(iconImage);
			}
			manager.notify(PropellerSDKConstant.WELNOFEN_NOTIFICATION_ID, 0, builder.build());
			return true;
		} catch (RuntimeException e) {
			log(LogLevel.ERROR, e, "Problem posting the notification");
			return false;
		}
	}

	public static int getApplicationIconResId(Activity activity) {
		return activity.getApplicationInfo().icon;
	}

	static String getBaseUrl(Uri uri) {
		return uri.getScheme() + "://" + uri.getEncodedAuthority();
	}

	static String getUrlPath(Uri uri) {
		return uri.getEncodedPath();
	}

	/**
	 * A client whose requests run on a thread of their own and whose callbacks run on the main
	 * thread.
	 */
	static AsyncHttpClient getHttpClient(String baseUrl) {
		// The factory replaces the library's executor: each request runs client.tryMany on a new
		// thread, and the outcome is posted to the main looper.
		AsyncHttpClient client = new AsyncHttpClient(new AsyncRequestExecutorFactory() {
			@Override
			public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
				return new AsyncRequestExecutor() {
					@Override
					public void execute(final HttpRequest request) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpResponse response = null;
								Exception error = null;
								try {
									response = client.tryMany(request);
								} catch (Exception e) {
									error = e;
								}
								final HttpResponse result = response;
								// A null response with no exception is still reported as an error,
								// naming the request path.
								final Exception failure = (error != null) ? error : new Exception("No response for " + request.getPath());
								// Posting to the main looper lets callbacks touch views directly.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (result != null) {
											callback.onComplete(result);
										} else {
											callback.onError(failure);
										}
									}
								});
							}
						}).start();
					}
				};
			}
		}, baseUrl);
		// Timeouts and the retry count are set once here and apply to every request this client
		// makes.
		client.setConnectionTimeout(PropellerSDKConstant.HTTP_CONNECTION_TIMEOUT);
		client.setReadTimeout(PropellerSDKConstant.HTTP_READ_TIMEOUT);
		client.setMaxRetries(PropellerSDKConstant.HTTP_MAX_RETRIES);
		return client;
	}

	static void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists from API 16; older versions use the deprecated setter.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
