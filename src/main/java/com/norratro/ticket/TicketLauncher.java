/*
 * Entry point that decides how to start a game from an activity. launch requires
 * TicketHelper.checkSdCard to pass, then scans the installed applications for a fixed runtime
 * launcher package. If that package is missing, the activity opens the install URL and finishes.
 * If it is present, the game launches at once when TicketHelper reports a login; otherwise a
 * LoginTask starts on a new thread. checkAutoSignIn posts a stored session id plus device
 * identifiers to the auto sign-in API, getAutoLoginId reads that id from the encrypted store, and
 * helper methods show progress and login error dialogs on the activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.norratro.GgeeSdk;
import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.DeviceIdentity;
import com.norratro.utils.net.HttpConnection;
import com.norratro.utils.net.TicketStore;

import java.util.List;

import org.json.JSONObject;

public final class TicketLauncher {
	/**
	 * Handler bound to the constructing thread; postProgressDialog uses it so dialog work runs on
	 * that thread, whichever thread calls it.
	 */
	Handler handler = new Handler();

	Intent launchIntent;
    ProgressDialog progressDialog = null;
    /**
     * The same listener serves both buttons of the login error dialog.
     */
    DialogInterface.OnClickListener loginErrorListener = new ExitDialogListener(this);

    Activity activity;
    TicketGameLauncher gameLauncher;

	public TicketLauncher(Activity act, TicketGameLauncher launch) {

		Logger.info("onCreate");
		activity = act;
		gameLauncher = launch;
	}

	/**
	 * Queues a ProgressDialogTask carrying the show flag instead of touching the dialog directly.
	 */
	void postProgressDialog(boolean show) {
		handler.post(new ProgressDialogTask(this, show));
	}
	
	/**
	 * Returns true only when the server answers with a 2xx status and a JSON stat of ok. Any other
	 * status, a fail or unknown stat, a missing stat key (getString throws), or any other
	 * exception gives false.
	 */
	final boolean checkAutoSignIn(String lsikStr) {
		
		try {
			Logger.info("getBuildNo start");

            String ggeeUrl = ServerUrls.getInstance().getMarketUrl(2);
			
			String url = ggeeUrl + "app/1.0.0/api/auth.autoSignIn";
	
			Activity current = activity;
			HttpConnection httpConnection = new HttpConnection();
	        // 古いリクエスト処理はキャンセル
	        httpConnection.cancel();
	        httpConnection.setContext(activity);
	        httpConnection.connect(url, 2, 0);
	
			// Each setPostKey is followed by its setPostValue, pairing sessionId, imei and imsi in
			// that order.
			httpConnection.setPostKey("sessionId");
			httpConnection.setPostValue(lsikStr);
			httpConnection.setPostKey("imei");
			httpConnection.setPostValue(DeviceIdentity.getDeviceId(activity));
			httpConnection.setPostKey("imsi");
			TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = DeviceIdentity.getSubscriberId(telephonyManager);
			httpConnection.setPostValue(imsi);
			httpConnection.performRequest();
	
			// Dividing by 100 keeps the status class: 200 and 204 both give 2, 404 gives 4, and
			// only 2 counts as success.
			int errorCode = httpConnection.getResponseCode() / 100;
			boolean success = false; 
	
			if (errorCode != 2) {
				Logger.error("HTTP request error");
				success = false;
	
			} else {
				String body = "";
				// The body is read piece by piece: each piece is decoded as UTF-8 and appended,
				// and readNextBody advances until the reported length drops to zero.
				while (httpConnection.getBodyLength() > 0) {
					body += new String(httpConnection.getBody(), "UTF-8");
					httpConnection.readNextBody();
				}
	
				Logger.info("response:" + body);
				JSONObject json = new JSONObject(body);
				String stat = json.getString("stat");
				Logger.info("stat:" + stat);
	
				Logger.info("mBuildNo:" + "0");
				Logger.info("mAppSize:" + "-1");
		
				if (stat == null || stat == "") { 
					success = false;	
				} else if (stat.equals("ok")) {
					success = true;
				} else if (stat.equals("fail")) {
					success = false;
				}
			}
		
			return success;
	
		} catch (Exception e) {
			Logger.error("getBuildNo e:" + e.toString());
			return false;
		}
	}
	
	/**
	 * Reads the stored session id, preferring the lsik_gc entry and falling back to lsik when that
	 * one is empty. Any exception is swallowed and whatever value was held at that point is
	 * returned.
	 */
	static String getAutoLoginId() {
		String lsik = "";
		try {
			TicketStore store = new TicketStore(null);
			lsik = store.readEncrypted("lsik_gc", TicketStore.buildSecret(), false);
			if (lsik.length() == 0) {
				lsik = store.readEncrypted("lsik", TicketStore.buildSecret(), false);
			}
		}
		catch (Exception ignore) {
		}
		return lsik;
	}

	/**
	 * Yes and No both go to loginErrorListener, which receives the button that was pressed.
	 */
	void showLoginErrorDialog() {
		new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.ggeesdk_login_error_message, "GameBox"))
				.setPositiveButton(activity.getString(R.string.ggee_Main_Yes), loginErrorListener)
				.setNegativeButton(activity.getString(R.string.ggee_Main_No), loginErrorListener).show();
	}

	/**
	 * Failures while building or showing the dialog are ignored. progressDialog is assigned only
	 * after show succeeds, so on failure it keeps its previous value.
	 */
	void showProgressDialog() {
		try {
			ProgressDialog dialog = new NoSearchProgressDialog(this, activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(activity.getString(R.string.ggee_main_wait_message));
			dialog.setCancelable(false);
			dialog.show();
			progressDialog = dialog;
		} catch (Exception ignore) {
		}
	}
	
	public final void launch() {

    	// Nothing happens unless the SD card check passes.
    	if (TicketHelper.checkSdCard(activity, activity)) {

        	final PackageManager pm = activity.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            launchIntent = null;
            // Stops at the first matching package name and copies that package's launch intent.
            for (ApplicationInfo packageInfo : packages) {
                if ("com.acrodea.vividruntime.launcher".equals(packageInfo.packageName)) {
                	launchIntent = new Intent(pm.getLaunchIntentForPackage("com.acrodea.vividruntime.launcher"));
                    break;
                }
            }

            boolean loggedIn = false;

            // With no runtime installed, the install page for this package and application id
            // opens in a new task and this activity finishes.
            if (launchIntent == null) {
				String url = ServiceSettings.getInstance().getInstallUrl(activity.getPackageName(), GgeeSdk.getInstance().getApplicationId());
				launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launchIntent);
                activity.finish();
            } else {
                // When the runtime is present, an existing login goes straight to launchGame
                // below; otherwise LoginTask runs on a background thread and launchGame is not
                // called here.
                loggedIn = TicketHelper.isLoggedIn(activity, ServiceSettings.getInstance().getApiUrl());
                if (loggedIn) {
                	loggedIn = true;
                } else {
                    new Thread(new LoginTask(this)).start();
                }
            }

            if (loggedIn) {
            	gameLauncher.launchGame();
            }
        }
	}
}
