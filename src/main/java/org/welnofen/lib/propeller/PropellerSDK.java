package org.welnofen.lib.propeller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Propeller SDK global controller.
 * 
 * The PropellerSDK is initially set up by calling initialize(). After that, it is
 * started up by calling launch().
 */
public final class PropellerSDK {

  private static final String INTENT_EXTRA_PSDK_WELNOFEN_ID = ".intent_extra_psdk_welnofen_id";
  private static final String INTENT_EXTRA_PSDK_WELNOFEN_DATA = ".intent_extra_psdk_welnofen_data";
  private static final String NOTIFICATION_KEY_CUSTOM_DATA = "customData";
  private static final String NOTIFICATION_KEY_WELNOFEN_DATA = "welnofenData";
  private static final String NOTIFICATION_KEY_WELNOFEN_ID = "welnofenId";
  private static final String NOTIFICATION_KEY_MESSAGE = "message";
  private static final String SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN = ".social_login";
  private static final String SHARED_PREFERENCES_QUALIFIER_USER_DETAILS = ".user_details";

  // Re-use the Activity context established when loading the SDK
  private static Activity sActivity;
  private static PropellerSDKEnvironment sEnvironment;
  private static PropellerSDKActivity sPropellerSDKActivity;

  /**
   * Returns the global instance of the SDK.
   */
  public static PropellerSDK instance() {
    return sInstance;
  }

  /**
   * SDK instance cannot be created externally since initialization is dependent on Singleton and Activity.
   */
  private PropellerSDK(
    final String gameId, final String gameSecret,
    final PropellerSDKEnvironment environment, final String auxData
  ) {
    Assert.assertNotNull("The SDK environment is undefined", environment);
    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK initializing with params " +
      gameId + ", " +
      environment.onlineSdkUrl() + ", " +
      environment.welnofenApiUrl() + ", " +
      environment.tournamentApiUrl() + ", " +
      environment.challengeApiUrl() + ", " +
      environment.analyticsId()
    );

    Assert.assertTrue(
      "The online SDK server URL is undefined or the format is invalid",
      isValidUrl(environment.onlineSdkUrl())
    );
    Assert.assertTrue(
      "The Welnofen API server URL is undefined or the format is invalid",
      isValidUrl(environment.welnofenApiUrl())
    );
    Assert.assertTrue(
      "The Tournament API server URL is undefined or the format is invalid",
      isValidUrl(environment.tournamentApiUrl())
    );
    Assert.assertTrue(
      "The Challenge API server URL is undefined or the format is invalid",
      isValidUrl(environment.challengeApiUrl())
    );

    mGameId = gameId;
    mGameSecret = gameSecret;
    mGameOrientation = PropellerSDKOrientation.LANDSCAPE.value();
    // This needs sActivity to be set, which initialize asserts before calling this constructor.
    mDeviceId = PropellerSDKUtil.getUID(sActivity);
    mOSVersion = "level " + Build.VERSION.SDK_INT;
    mPlatform = Build.MODEL;
    mChallengeCount = 0;
    // Malformed auxData does not stop initialization; it leaves a manager with no providers.
    mSocialProviderManager = parseSocialProviderManager(auxData);

    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize starting Welnofen API");
    // WelnofenAPI must be initialized before its instance is used for analytics and the user
    // settings below.
    WelnofenAPI.init(gameId, gameSecret, environment);

    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize setup Analytics");
    WelnofenAPI.instance().setAnalyticsID(environment.analyticsId(), mDeviceId, PropellerSDKConstant.OS_TYPE, mOSVersion, PropellerSDKConstant.LAUNCHER_VERSION, mPlatform);

    final Bundle userDetails = loadUserDetails();
    // If no user details are stored, the user fields are null.
    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK Initialize setting User (" + userDetails.getString("userID") + ")");
    WelnofenAPI.instance().
      setUser(userDetails.getString("userID"),userDetails.getString("userToken"),userDetails.getString("userType"),userDetails.getString("userAnalID"));

    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "PropellerSDK sending analytics");
    sendAnalytics("App run", null, null);
  }

  public static void useSandbox() {
    // The first environment chosen wins. Later calls only log a warning.
    if (sEnvironment != null) {
      PropellerSDKUtil.log(
        PropellerSDKUtil.LogLevel.WARN, "Attempting to use a Sandbox configuration on an already defined " + sEnvironment.value() + " environment"
      );
    } else {
      sEnvironment = PropellerSDKEnvironment.TEST;
    }
  }

  @Deprecated
  public static void useTestServers() {
    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN , "useTestServers() is deprecated, please use useSandbox() instead");
    useSandbox();
  }

  private static void useDebugServers(
    final String onlineSdkUrl,
    final String welnofenApiUrl,
    final String tournamentApiUrl,
    final String challengeApiUrl
  ) {
    if (sEnvironment != null) {
      PropellerSDKUtil.log(
        PropellerSDKUtil.LogLevel.WARN, "Attempting to use a Debug configuration on an already defined " + sEnvironment.value() + " environment"
      );
    } else {
      // Use the given server URLs together with the test Analytics ID
      PropellerSDKEnvironment.setDebugEnvironment(
        onlineSdkUrl,
        challengeApiUrl,
        tournamentApiUrl,
        welnofenApiUrl,
        PropellerSDKEnvironment.TEST.analyticsId()
      );
      sEnvironment = PropellerSDKEnvironment.DEBUG;
    }
  }

  /**
   * A simple initialization method used when additional/advanced initialization options are not needed.
   */
  public static void initialize(final String gameId, final String gameSecret) {
    initialize(gameId, gameSecret, null);
  }

  /**
   * A secondary initialization method that is used to provide additional social provider information.
   */
  public static void initialize(
    final String gameId, final String gameSecret,
    final boolean gameHasLogin, final boolean gameHasInvite, final boolean gameHasShare
  ) {
    // Builds auxData of the form {"social":[{"provider":"facebook","cap":[...]}]}. A disabled
    // capability becomes a JSON null, which parseSocialProviderManager skips. For example, login
    // only gives ["login",null,null].
    initialize(
      gameId,
      gameSecret,
      "{" +
      "\"social\":" +
      "[" +
      "{" +
      "\"provider\":" + "\"facebook\"," +
      "\"cap\":" +
      "[" +
      TextUtils.join(",", new String[] {
        (gameHasLogin)  ? "\"login\""  : "null",
        (gameHasInvite) ? "\"invite\"" : "null",
        (gameHasShare)  ? "\"share\""  : "null"
      }) +
      "]" +
      "}" +
      "]" +
      "}"
    );
  }

  /**
   * A method for initializing the SDK so that is can be used by the game's activity.
   * Execute this method in your Activity's onCreate().
   * @param gameId game ID provided by Welnofen.
   * @param gameSecret game secret key provided by Welnofen.
   */
  public static void initialize(final String gameId, final String gameSecret, final String auxData) {
    // A second initialize call only logs a warning. The first game ID, secret and environment stay
    // in effect.
    if (instance() != null) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Attempting to re-initialize the Propeller SDK");
    } else {
      // Check the game ID parameter
      Assert.assertTrue("The game ID is undefined or the format is invalid", isValidGameId(gameId));
      // Check the game secret key parameter
      Assert.assertTrue("The game secret is undefined or the format is invalid", isValidGameSecret(gameSecret));
      // The current activity context must already be set - needed to perform most of the SDK processing
      Assert.assertNotNull("Must call setActivity() first", sActivity);
      // Default to production if no environment was chosen
      if (sEnvironment == null) {
        sEnvironment = PropellerSDKEnvironment.PRODUCTION;
      }
      sInstance = new PropellerSDK(gameId, gameSecret, sEnvironment, auxData);
    }
  }

  /**
   * Determine if the PropellerSDKActivity has previously been launched.
   */
  public boolean hasLaunched() {
    // This stays true until the activity reference is cleared through setPropellerSDKActivity.
    return (sPropellerSDKActivity != null);
  }

  private static boolean isValidGameId(final String gameId) {
    return (!TextUtils.isEmpty(gameId));
  }

  private static boolean isValidGameSecret(final String gameSecret) {
    return (!TextUtils.isEmpty(gameSecret));
  }

  private static boolean isValidGameOrientation(final String gameOrientation) {
    return (PropellerSDKOrientation.findByValue(gameOrientation) != null);
  }

  /**
   * A URL is valid if it is non-empty and java.net.URI can parse it. The scheme and host are not
   * checked.
   */
  private static boolean isValidUrl(final String sdkUrl) {
    boolean valid = false;
    if (!TextUtils.isEmpty(sdkUrl)) {
      try {
        new URI(sdkUrl);
        valid = true;
      }
      catch (URISyntaxException e) {
        // Do not report since this is not an error
      }
    }
    return valid;
  }

  private static boolean isValidTournamentId(final String tournamentId) {
    return (!TextUtils.isEmpty(tournamentId));
  }

  private static boolean isValidMatchId(final String matchId) {
    return (!TextUtils.isEmpty(matchId));
  }

  private static boolean isValidScore(final Long score) { return (score != null); }

  /**
   * The keys must be present, the IDs must be non-empty strings, and a score entry must exist.
   */
  private static boolean isValidMatchResult(final Bundle matchResult) {
    return (
      (matchResult != null) &&
      matchResult.containsKey(PropellerSDKParam.TOURNAMENT_ID.value()) &&
      matchResult.containsKey(PropellerSDKParam.MATCH_ID.value()) &&
      matchResult.containsKey(PropellerSDKParam.SCORE.value()) &&
      isValidTournamentId(matchResult.getString(PropellerSDKParam.TOURNAMENT_ID.value())) &&
      isValidMatchId(matchResult.getString(PropellerSDKParam.MATCH_ID.value())) &&
      isValidScore(matchResult.getLong(PropellerSDKParam.SCORE.value()))
    );
  }

  private static void setActivity(final Activity activity) {
    Assert.assertNotNull("The Activity set for the SDK is null", activity);
    sActivity = activity;
  }

  static void setPropellerSDKActivity(final PropellerSDKActivity propellerSDKActivity) {
    sPropellerSDKActivity = propellerSDKActivity;
  }

  /**
   * Validate and store the social login data, clearing the stored user details.
   */
  static boolean setSocialLoginData(final String data) {
    boolean set = false;
    if (sActivity != null) {
      final JSONObject dataJSON = parseSocialLoginData(data);
      if (dataJSON != null) {
        final String[] requiredKeys = {"provider", "email"};
        for (String key : requiredKeys) {
          // This repeats the required-key check from parseSocialLoginData, so a login needs both
          // provider and email to be present and non-null.
          if (!dataJSON.has(key) || dataJSON.isNull(key)) {
            return false;
          }
        }
        // Storing new social login data also wipes every stored user detail. An empty Bundle makes
        // storeUserDetails clear the whole preference file.
        storeSocialLoginData(data);
        storeUserDetails(new Bundle());
        set = true;
      }
    }
    return set;
  }

  /**
   * Orientation defaults to LANDSCAPE unless set to PORTRAIT here.
   * Orientation setting is only used when the SDK is launched.
   * Default is landscape.
   */
  public void setOrientation(final String gameOrientation) {
    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "setOrientation to " + gameOrientation);
    Assert.assertTrue("The gameOrientation format is invalid", isValidGameOrientation(gameOrientation));
    mGameOrientation = gameOrientation;
  }

  /**
   * Set notification token for the Google Cloud Messaging service.
   * @param token String result from a call to com.google.android.gcm.GCMRegistrar.getRegistrationId()
   */
  public static void setNotificationToken(final String token) {
    sNotificationToken = token;
  }

  private static String sNotificationWelnofenId;
  private static String sNotificationWelnofenData;
  private static String sNotificationToken = null;

  /**
   * Placeholder for custom remote notification handling.
   * @return always false, the notification is not handled
   */
  public static boolean handleRemoteNotification(final Bundle messageData, final boolean isActive) {
    // This never handles a notification, whatever the input.
    return false;
  }

  private int mChallengeCount;

  /**
   * Return the number of unplayed challenges sent to the user. 
   */
  public int getChallengeCounts() {
    return mChallengeCount;
  } 

  /**
   * General launch method.
   * @param action the action to launch the SDK with (nothing is launched if null).
   * @param params launch parameters (can be null).
   * @param listener a SDK event callback handler (can be null).
   */
  public boolean launch(
    final PropellerSDKAction action, final Bundle params, final PropellerSDKListener listener
  ) {
    boolean launched = false;

    if (action != null) {
      // Ensure parameters are set
      final Bundle launchParams = (params != null) ? params : new Bundle();

      // Save off the listener for message handling purposes
      mListener = listener;

      addSDKParams(action, launchParams);

      // Build the PropellerSDK launch intent to start the activity that loads the PropellerSDK HTML
      final String namespace = sActivity.getApplicationContext().getPackageName();
      final Intent intent = new Intent(sActivity, PropellerSDKActivity.class);
      // Intent extra names are prefixed with the host package name. The receiving activity must
      // read them with the same prefix.
      intent.putExtra(namespace + ".intent_extra_psdk_url", Uri.parse(sEnvironment.onlineSdkUrl()));
      intent.putExtra(namespace + ".intent_extra_psdk_params", launchParams);
      intent.putExtra(namespace + ".intent_extra_psdk_launch_action", action.ordinal());
      int activityOrientation;
      // Only LANDSCAPE and PORTRAIT map to a fixed screen orientation; any other orientation value
      // starts the activity with an unspecified orientation. setOrientation only accepts values
      // that findByValue recognises.
      switch (PropellerSDKOrientation.findByValue(mGameOrientation)) {
        case LANDSCAPE:
          activityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case PORTRAIT:
          activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        default:
          activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      }
      intent.putExtra(namespace + ".intent_extra_psdk_orientation", activityOrientation);
      intent.putExtra(namespace + ".intent_extra_psdk_volume_control_stream", sActivity.getVolumeControlStream());
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

      // Launch the PropellerSDKActivity to load PropellerSDK HTML
      sActivity.startActivityForResult(intent, PropellerSDKConstant.REQUEST_CODE);
      // Disable default start up and wind down transition animations for an immediate and natural experience
      sActivity.overridePendingTransition(0, 0);

      launched = true;
    }
    return launched;
  }

  /**
   * Launch the Propeller SDK and show the lobby screen view.
   */
  public boolean launch(final PropellerSDKListener listener) {
    sendAnalytics("Launch", null, null);
    return launch(PropellerSDKAction.LAUNCH, null, listener);
  }

  /**
   * Launch the Propeller SDK and show a tournament's lobby view.
   * @param tournamentId unique ID of the tournament to show
   */
  public boolean launchWithTournament(final String tournamentId, final PropellerSDKListener listener) {
    sendAnalytics("Launch with tournament", tournamentId, null);

    boolean launched = false;

    if (isValidTournamentId(tournamentId)) {
      final Bundle params = new Bundle();
      params.putString(PropellerSDKParam.TOURNAMENT_ID.value(), tournamentId);

      launched = launch(PropellerSDKAction.TOURNAMENT, params, listener);
    }

    return launched;
  }

  /**
   * Launch the Propeller SDK with the result of a completed match.
   * @param matchData the match result holding the tournament ID, match ID and score
   */
  public boolean launchWithMatchResult(final Bundle matchData, final PropellerSDKListener listener) {
    final String tournamentId = matchData.getString(PropellerSDKParam.TOURNAMENT_ID.value());
    final String matchId = matchData.getString(PropellerSDKParam.MATCH_ID.value());
    sendAnalytics("Launch with result", tournamentId, matchId);

    boolean launched = false;

    if (isValidMatchResult(matchData)) {
      launched = launch(PropellerSDKAction.RESULT, matchData, listener);
    }

    return launched;
  }

  /**
   * Add the defined PropellerSDK parameters to the Bundle's launch parameters.
   */
  private void addSDKParams(final PropellerSDKAction action, final Bundle bundle) {
    // These keys overwrite any entries with the same name in the caller's Bundle, because params
    // is used directly as the launch Bundle.
    bundle.putString(PropellerSDKParam.LAUNCHER_VERSION.value(), PropellerSDKConstant.LAUNCHER_VERSION);
    bundle.putString(PropellerSDKParam.SDK_ACTION.value(), action.value());
    bundle.putString(PropellerSDKParam.GAME_ID.value(), mGameId);
    bundle.putString(PropellerSDKParam.GAME_SECRET.value(), mGameSecret);
    bundle.putString(PropellerSDKParam.ORIENTATION.value(), mGameOrientation);
    bundle.putString(PropellerSDKParam.DEVICE_ID.value(), mDeviceId);
    bundle.putString(PropellerSDKParam.OS_TYPE.value(), PropellerSDKConstant.OS_TYPE);
    bundle.putString(PropellerSDKParam.OS_VERSION.value(), mOSVersion);
    bundle.putString(PropellerSDKParam.PLATFORM_VERSION.value(), mPlatform);
    if (sNotificationToken != null) {
      bundle.putString(PropellerSDKParam.NOTIFICATION_PROVIDER.value(), "gcms");
      bundle.putString(PropellerSDKParam.NOTIFICATION_TOKEN.value(), sNotificationToken);
    }
    // Pass on push notification data saved when the notification was received, then clear it
    if (!TextUtils.isEmpty(sNotificationWelnofenId) && !TextUtils.isEmpty(sNotificationWelnofenData)) {
      String notificationId = null;
      String notificationData = null;
      try {
        // Both values are URL-encoded as UTF-8 before they are put in the launch parameters.
        notificationId = URLEncoder.encode(sNotificationWelnofenId, "UTF-8");
        notificationData = URLEncoder.encode(sNotificationWelnofenData, "UTF-8");
        bundle.putString(PropellerSDKParam.NOTIFICATION_ID.value(), notificationId);
        bundle.putString(PropellerSDKParam.NOTIFICATION_DATA.value(), notificationData);
      }
      catch (UnsupportedEncodingException e) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem adding the notification payload parameters");
      }
      sNotificationWelnofenId = null;
      sNotificationWelnofenData = null;
    }
    final Resources resources = sActivity.getResources();
    final DisplayMetrics display = resources.getDisplayMetrics();
    bundle.putString(PropellerSDKParam.SCREEN_DIMENSION_1.value(), Integer.toString(display.widthPixels));
    bundle.putString(PropellerSDKParam.SCREEN_DIMENSION_2.value(), Integer.toString(display.heightPixels));
    bundle.putString(PropellerSDKParam.SCREEN_DENSITY.value(), Float.toString(display.density));
    if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
      bundle.putString(PropellerSDKParam.DEVELOPMENT.value(), "1");
    }
    // Flag to indicate whether or not host game supports login actions
    bundle.putString(PropellerSDKParam.HOST_LOGIN.value(),
      (mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.LOGIN.value()}) ? "1" : "0")
    );
  }

  // Keep the current listener in scope -- can span multiple method calls.
  private PropellerSDKListener mListener;
  private String mGameId;
  private String mGameSecret;
  private String mGameOrientation;
  private String mDeviceId;
  private String mOSVersion;
  private String mPlatform;
  private static PropellerSDK sInstance; // Singleton     
  private Intent mResultData;

  private PropellerSDKSocialProviderManager mSocialProviderManager;

  public void syncChallengeCounts() {
    if (PropellerSDKUtil.hasNetworkConnection(sActivity)) {
      List<String> tournamentList = new ArrayList<String>();
      // "0" is the only tournament entry sent. The request filters for open challenges where it is
      // the user's turn.
      tournamentList.add("0");
      requestChallengeCounts(tournamentList);
    }
  }

  private void requestChallengeCounts(final List<String> tournamentList) {
    final WelnofenAPI.Callback callback = new WelnofenAPI.Callback() {

      // This captures the count at the time the request is made. The notification is sent only
      // when the total from the server differs from this snapshot, not from a value that may have
      // changed in the meantime.
      final int currentChallengeCount = mChallengeCount;

      public void response(boolean success, Map<String,Object> result) {
        if (!success) {
          PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCounts network call failed");
        } else {
          if (result != null && (Boolean)result.get("success")) {
            @SuppressWarnings("unchecked") final List<Object> resultList = (List<Object>)result.get("result");
            // The total is rebuilt from zero on every successful response. For example, entries
            // with counts 2 and 3 give 5, whatever the previous value was.
            mChallengeCount = 0;
            for (int i = 0; i < resultList.size(); i++) {
              final int count = (Integer)((Map<String, Object>)resultList.get(i)).get("count");
              PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCount of " + count);
              mChallengeCount += count;
            }
            if (mChallengeCount != currentChallengeCount) {
              PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "challengeCount has changed ... sending notification");
              // The count-changed broadcast is always sent on the UI thread, whichever thread
              // delivers the callback.
              sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  sendChallengeNotification(mChallengeCount);
                }
              });
            }
          } else {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "retrieveChallengeCounts server call failed");
          }
        }
      }
    };

    Map<String, Object> filter = new HashMap<String, Object>();
    filter.put("isTurn", true);
    filter.put("open", true);

    // The API request is always issued from the UI thread.
    sActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WelnofenAPI.instance().requestChallengeCounts(tournamentList, filter, callback);
      }
    });
  }

  private void sendChallengeNotification(final int count) {
    Intent intent = new Intent("PropellerSDKChallengeCountChanged");
    intent.putExtra("count",count);
    LocalBroadcastManager.getInstance(sActivity).sendBroadcast(intent);
  }

  private void sendAnalytics(final String event, final String tournamentId, final String matchId) {
    if (PropellerSDKUtil.hasNetworkConnection(sActivity)) {
      // Analytics are skipped entirely when there is no network connection; nothing is queued for
      // later.
      sActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          WelnofenAPI.instance().sendAnalytics(event, tournamentId, matchId);
        }
      });
    }
  }

  /**
   * Return true if the data in a result was from a failed social action.
   */
  private boolean hasSocialActionFailed(final String result) {
    boolean hasFailed = false;
    if (!TextUtils.isEmpty(result)) {
      try {
        final JSONObject resultJSON = new JSONObject(result);
        hasFailed = resultJSON.has("failed");
      }
      catch (JSONException e) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem validating social action failure: " + result);
        hasFailed = true;
      }
    }
    return hasFailed;
  }

  /**
   * Handle completion and exit results from a social login action.
   * Must return "false" if there are any failures.
   * Must return "true" otherwise.
   */
  public boolean sdkSocialLoginCompleted(final String result) {
    // The running PropellerSDKActivity, when there is one, has the final say on the returned
    // value.
    boolean success = true;
    if (hasSocialActionFailed(result)) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Social login failed: " + result);
      success = false;
    } else if (!setSocialLoginData(result)) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unable to store the social login data: " + result);
      success = false;
    }
    // Let the running PropellerSDKActivity complete the action
    if (sPropellerSDKActivity != null) {
      success = sPropellerSDKActivity.sdkSocialLoginCompleted(success);
    }
    return success;
  }

  /**
   * Handle completion and exit results from a social invite action.
   * Must return "false" if there are any failures.
   * Must return "true" otherwise.
   */
  public boolean sdkSocialInviteCompleted() {
    return (sPropellerSDKActivity == null) ? false : sPropellerSDKActivity.sdkSocialInviteCompleted();
  }

  /**
   * Handle completion and exit results from a social share action.
   * Must return "false" if there are any failures.
   * Must return "true" otherwise.
   */
  public boolean sdkSocialShareCompleted() {
    return (sPropellerSDKActivity == null) ? false : sPropellerSDKActivity.sdkSocialShareCompleted();
  }

  /**
   * Set the current Activity, clear notifications and log the SDK version.
   */
  public static void onCreate(final Activity context) {
    // The Activity must be set first, because initialize and every later SDK call depend on it.
    setActivity(context);

    // A tap on the SDK's notification opens the game with the push data, also after the process has ended.
    final Intent intent = context.getIntent();
    final String namespace = context.getPackageName();
    if (intent != null && intent.hasExtra(namespace + INTENT_EXTRA_PSDK_WELNOFEN_ID)) {
      sNotificationWelnofenId = intent.getStringExtra(namespace + INTENT_EXTRA_PSDK_WELNOFEN_ID);
      sNotificationWelnofenData = intent.getStringExtra(namespace + INTENT_EXTRA_PSDK_WELNOFEN_DATA);
    }

    PropellerSDKUtil.clearNotifications(context);

    PropellerSDKUtil.logSDKVersion(context);
  }

  /**
   * Store the outcome of the PropellerSDKActivity for processing in onResume().
   */
  public static void onActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
    // The Activity is refreshed on every lifecycle callback, so sActivity always points to the
    // most recent host Activity.
    setActivity(context);
    final PropellerSDK propellerSDK = instance();
    // A cancelled result, or any request code other than the launch code, is ignored here without
    // a report.
    if (
      (propellerSDK != null) &&
      (requestCode == PropellerSDKConstant.REQUEST_CODE) &&
      (resultCode != Activity.RESULT_CANCELED)
    ) {
      if (data == null) {
        propellerSDK.reportSdkFailed(context, "Missing or undefined expected Intent");
      } else {
        // Only the latest result is kept. It is processed and cleared in onResume, so a second
        // result that arrives before onResume replaces the first.
        propellerSDK.mResultData = data;
      }
    }
  }

  /**
   * Handle the latest result received by the PropellerSDK from a game.
   * The onActivityResult stores the latest Intent data passed in by the PropellerSDKActivity.
   */
  public static void onResume(final Activity context) {
    setActivity(context);
    final PropellerSDK propellerSDK = instance();
    if (propellerSDK != null) {
      if (propellerSDK.mResultData != null) {
        // Save off the latest result received, and clear the data reference
        final Intent resultData = propellerSDK.mResultData;
        propellerSDK.mResultData = null;

        // Retrieve the PropellerSDKResult direct from the Intent using the defined name
        final String namespace = context.getApplicationContext().getPackageName();
        final PropellerSDKResult result = resultData.getParcelableExtra(
          namespace + ".intent_extra_psdk_result"
        );
        if (result == null) {
          propellerSDK.reportSdkFailed(context, "Missing or undefined Intent extra " + namespace + ".intent_extra_psdk_result");
        } else {
          final PropellerSDKResult.State state = result.getState();
          if (state == null) {
            propellerSDK.reportSdkFailed(context, "Result state is not set");
          } else {
            // States other than SUCCESS and FAILED are ignored without a report.
            switch (state) {
              case SUCCESS:
                propellerSDK.handleActivityResultSuccess(context, result);
                break;
              case FAILED:
                propellerSDK.handleActivityResultFailed(context, result);
                break;
            }
          }
        }
      }
    }
  }

  /**
   * Handle a received push notification intent -- this should be called from your subclass of
   * com.google.android.gcm.GCMBaseIntentService in GCMIntentService.onMessage(final Context context, final Intent intent)
   * @param context the referencing Context
   * @param remoteMessage the GCM Intent message that needs to be handled
   * @param launchIntent the Intent details that will be used by Android when the notification
   * is selected or null to use the default (Welnofen/PropellerSDK) Activity
   * @param iconId the identifier resource for the icon to display in the notification banner
   * @param iconImage the bitmap image resource to display in the notification pane or null for none
   * @return true if the notification is handled by Welnofen/PropellerSDK, false otherwise
   */
  public static boolean handleGCMNotification(
    final Context context, final Intent remoteMessage, final Intent launchIntent,
    int iconId, final Bitmap iconImage
  ) {
    boolean handled = false;

    if (context == null || remoteMessage == null) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification message handler arguments are missing or invalid");
    } else {
      // Abort the current handling operation if the message wasn't intended for the PropellerSDK
      final String welnofenId = remoteMessage.getStringExtra(NOTIFICATION_KEY_WELNOFEN_ID);
      // A message without a welnofenId belongs to another handler. It is left unhandled and nothing
      // is logged.
      if (welnofenId == null) {
        // Do not treat as a warning since other (custom) handlers may need to process this push notification event
      } else if (!welnofenId.equals(PropellerSDKConstant.WELNOFEN_NOTIFICATION_ID)) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification ID is missing or invalid");
      } else {
        // Process only if the application is not running in the foreground
        if (PropellerSDKUtil.isApplicationRunning(context, true)) {
          if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.PUSH_NOTIFICATIONS)) {
            String message = "Push Notification: ";
            message += remoteMessage.getExtras().toString();
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, message);
          }
          handled = true;
        } else {
          // Retrieve the arbitrary key-value data that can be set in the push notification -- need for processing later
          final String welnofenData = remoteMessage.getStringExtra(NOTIFICATION_KEY_WELNOFEN_DATA);
          // Save off the push notification data for the next SDK launch
          sNotificationWelnofenId = welnofenId;
          sNotificationWelnofenData = welnofenData;
          // Retrieve expected message content which is a JSONObject
          final String messageData = remoteMessage.getStringExtra(NOTIFICATION_KEY_MESSAGE);
          if (TextUtils.isEmpty(messageData)) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Notification message content is missing or invalid");
          } else {
            JSONObject message;
            try {
              message = new JSONObject(messageData);
            }
            catch (JSONException e) {
              PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing the notification message");
              // A malformed message body ends handling with false. The stored notification data
              // stays in place.
              return false;
            }
            // Read the standard push notification parameters
            final String text = message.optString("alert", null);
            // If no badge is given, the number defaults to 0.
            final int number = message.optInt("badge", 0);
            // Read additional optional notification parameters intended for GCM
            String ticker = null;
            String title = null;
            final String customData = remoteMessage.getStringExtra(NOTIFICATION_KEY_CUSTOM_DATA);
            if (!TextUtils.isEmpty(customData)) {
              JSONObject custom;
              try {
                custom = new JSONObject(customData);
              }
              catch (JSONException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing the notification custom data");
                return false;
              }
              // The values collected so far are passed as fallbacks, so a missing ticker or title
              // stays null.
              ticker = custom.optString("ticker", ticker);
              title = custom.optString("title", title);
            }
            // Ticker can use a substitute if not set
            if (ticker == null) ticker = text;
            // Title should be the current application name if not set
            if (title == null) {
              try {
                final PackageManager packageManager = context.getPackageManager();
                // If the label lookup fails, the title stays null and the notification is still
                // posted.
                title = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
              }
              catch (PackageManager.NameNotFoundException e) {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem retrieving application name for the notification");
              }
            }
            // Append to the launchIntent a reference to this notification event
            if (launchIntent != null) {
              // getExtras() returns a copy (or null), so the welnofen ID and data are put into it
              // and the Bundle is then written back onto the Intent.
              Bundle launchData = launchIntent.getExtras();
              if (launchData == null) {
                launchData = new Bundle();
              }
              final String namespace = context.getPackageName();
              launchData.putString(namespace + INTENT_EXTRA_PSDK_WELNOFEN_ID, welnofenId);
              if (!TextUtils.isEmpty(welnofenData)) {
                launchData.putString(namespace + INTENT_EXTRA_PSDK_WELNOFEN_DATA, welnofenData);
              }
              launchIntent.putExtras(launchData);
              // Launch the intent in a new task
              launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A null launchIntent is passed through unchanged. Handling succeeds only if posting
            // succeeds.
            if (!PropellerSDKUtil.postNotification(context, launchIntent, iconId, ticker, iconImage, title, text, number)) {
              PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Problem posting the notification message");
            } else {
              handled = true;
            }
          }
        }
      }
    }

    return handled;
  }

  // Checks for and parses out social provider data from the auxiliary initialization data.
  private static PropellerSDKSocialProviderManager parseSocialProviderManager(final String auxData) {
    final PropellerSDKSocialProviderManager socialProviderManager = new PropellerSDKSocialProviderManager();

    if (!TextUtils.isEmpty(auxData)) {

      // Parse the expected JSON-formatted auxiliary data
      String providerValue;
      JSONArray socialCapabilitiesArray;
      Set<String> socialCapabilities;
      String capabilityValue;
      try {
        final JSONObject auxDataJSON = new JSONObject(auxData);

        if (!auxDataJSON.isNull("social")) {

          // An unparseable entry stops parsing at that point. Providers added before the error are
          // kept, and the rest are dropped.
          final JSONArray socialProvidersArray = auxDataJSON.getJSONArray("social");
          final int numProviders = socialProvidersArray.length();
          for (int i = 0; i < numProviders; i++) {

            final JSONObject socialProviderJSON = socialProvidersArray.getJSONObject(i);
            // A null provider or a null capability list is passed on as a null provider name or as
            // an empty capability set.
            providerValue = (socialProviderJSON.isNull("provider") ? null : socialProviderJSON.getString("provider"));
            socialCapabilitiesArray = (socialProviderJSON.isNull("cap") ? new JSONArray() : socialProviderJSON.getJSONArray("cap"));
            socialCapabilities = new HashSet<String>();
            final int numCapabilities = socialCapabilitiesArray.length();
            for (int j = 0; j < numCapabilities; j++) {
              // Null entries in the capability array are left out, so they never count as a
              // capability.
              capabilityValue = (socialCapabilitiesArray.isNull(j) ? null : socialCapabilitiesArray.getString(j));
              if (capabilityValue != null) {
                socialCapabilities.add(capabilityValue);
              }
            }
            socialProviderManager.add(providerValue, socialCapabilities);
          }
        }

      } catch (JSONException e) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing social provider data");
      }
    }

    // The manager is never null. Empty or invalid auxData gives a manager with no providers.
    return socialProviderManager;
  }

  private static JSONObject parseSocialLoginData(final String data) {
    JSONObject dataJSON = null;
    if (TextUtils.isEmpty(data)) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Social login data is undefined");
    } else {
      try {
        dataJSON = new JSONObject(data);
        final String[] requiredParams = {"provider", "email"};
        for (String param : requiredParams) {
          // isNull is true for both a missing key and an explicit null, so either case rejects the
          // data.
          if (dataJSON.isNull(param)) {
            dataJSON = null;
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Missing expected required parameter " + param);
            break;
          }
        }
      }
      catch (JSONException e) {
        // On a parse error dataJSON is still null, so the data is treated as invalid.
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Problem validating the social login data");
      }
    }

    return dataJSON;
  }

  /* Social login data persistent storage */

  static String loadSocialLoginData() {
    String data = null;
    if (sActivity != null) {
      final Context context = sActivity.getApplicationContext();
      if (context != null) {
        String preferenceName = context.getPackageName();
        preferenceName += PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER;
        preferenceName += SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN;
        // The preference file name is the package name followed by ".psdk" and the qualifier. The
        // key inside the file is the qualifier alone.
        final SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        final String preferenceKey = SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN;
        data = preferences.getString(preferenceKey, null);
      }
    }
    return data;
  }

  static boolean storeSocialLoginData(final String data) {
    boolean stored = false;
    if ((sActivity != null) && (data != null)) {
      final Context context = sActivity.getApplicationContext();
      if (context != null) {
        final Context globalContext = context.getApplicationContext();
        // Store data only if valid, and clear the stored data if empty
        final boolean hasData = (data.length() > 0);
        if (!hasData || (parseSocialLoginData(data) != null)) {
          // Store data to persistent/shared preferences
          String preferenceName = context.getPackageName();
          preferenceName += PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER;
          preferenceName += SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN;
          final SharedPreferences preferences = globalContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
          final SharedPreferences.Editor editor = preferences.edit();
          if (hasData) {
            editor.putString(SHARED_PREFERENCES_QUALIFIER_SOCIAL_LOGIN, data);
          } else {
            editor.clear();
          }
          // commit writes synchronously and returns whether the write succeeded.
          stored = editor.commit();
        }
      }
    }
    return stored;
  }

  /* User details persistent storage */

  static Bundle loadUserDetails() {
    Bundle userDetails = null;
    if (sActivity != null) {
      final Context context = sActivity.getApplicationContext();
      if (context != null) {
        String preferenceName = context.getPackageName();
        preferenceName += PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER;
        preferenceName += SHARED_PREFERENCES_QUALIFIER_USER_DETAILS;
        final SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        userDetails = new Bundle();
        // Only String values are copied. An entry of another type, or one with a null value, is
        // skipped.
        final Set<String> preferenceKeys = preferences.getAll().keySet();
        for (final String key : preferenceKeys) {
          if (key != null) {
            final String value = preferences.getString(key, null);
            if (value != null) {
              userDetails.putString(key, value);
            }
          }
        }
      }
    }
    // This returns null when no Activity is set. The constructor only runs after initialize has
    // checked that sActivity is set, so it gets a Bundle.
    return userDetails;
  }

  static boolean storeUserDetails(final Bundle userDetails) {
    boolean stored = false;
    if ((sActivity != null) && (userDetails != null)) {
      final Context context = sActivity.getApplicationContext();
      if (context != null) {
        final Context globalContext = context.getApplicationContext();
        // Store data to persistent/shared preferences
        String preferenceName = context.getPackageName();
        preferenceName += PropellerSDKConstant.SHARED_PREFERENCES_QUALIFIER;
        preferenceName += SHARED_PREFERENCES_QUALIFIER_USER_DETAILS;
        final SharedPreferences preferences = globalContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // An empty Bundle clears all stored details. Otherwise keys are merged, and a key with a
        // null value removes that stored entry.
        if (userDetails.isEmpty()) {
          editor.clear();
        } else {
          final Set<String> userDetailsKeys = userDetails.keySet();
          for (final String key : userDetailsKeys) {
            if (key != null) {
              final String value = userDetails.getString(key);
              if (value == null) {
                editor.remove(key);
              } else {
                editor.putString(key, value);
              }
            }
          }
        }
        stored = editor.commit();
      }
    }
    return stored;
  }

  // Perform tasks associated with the user details changing
  boolean updateUserDetails(final Bundle userDetails) {
    boolean updated = false;
    if ((sActivity != null) && (userDetails != null)) {
      final Context context = sActivity.getApplicationContext();
      if (context != null) {
        final String userID = userDetails.getString("userID");
        final String userToken = userDetails.getString("userToken");
        final String userAnalID = userDetails.getString("userAnalID");
        final String userType = userDetails.getString("userType");
        // The API user is updated even when storing the details fails afterwards.
        WelnofenAPI.instance().setUser(userID, userToken, userType, userAnalID);
        // Reset the challenge count if logging out
        if (userID == null) mChallengeCount = 0;
        updated = storeUserDetails(userDetails);
      }
    }
    return updated;
  }

  boolean socialLogin(final Context context, final boolean refresh) {
    // A social action is forwarded only if the game declared that capability at initialization and
    // a listener is set. Otherwise the action returns false.
    return (
      mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.LOGIN.value()}) &&
      (mListener != null) && mListener.sdkSocialLogin(context, refresh)
    );
  }

  boolean socialInvite(final Context context, final String subject, final String longMessage, final String shortMessage, final String attachment) {
    return (
      mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.INVITE.value()}) &&
      (mListener != null) && mListener.sdkSocialInvite(context, subject, longMessage, shortMessage, attachment)
    );
  }

  boolean socialShare(final Context context, final String subject, final String longMessage, final String shortMessage, final String attachment) {
    return (
      mSocialProviderManager.hasCapabilities(new String[] {PropellerSDKSocialAction.SHARE.value()}) &&
      (mListener != null) && mListener.sdkSocialShare(context, subject, longMessage, shortMessage, attachment)
    );
  }

  void sdkOnCreate(final Context context, final Bundle savedInstanceState) {
    if (mListener != null) mListener.sdkOnCreate(context, savedInstanceState);
  }

  void sdkOnRestart(final Context context) {
    if (mListener != null) mListener.sdkOnRestart(context);
  }

  void sdkOnStart(final Context context) {
    if (mListener != null) mListener.sdkOnStart(context);
  }

  void sdkOnRestoreInstanceState(final Context context, final Bundle savedInstanceState) {
    if (mListener != null) mListener.sdkOnRestoreInstanceState(context, savedInstanceState);
  }

  void sdkOnActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
    if (mListener != null) mListener.sdkOnActivityResult(context, requestCode, resultCode, data);
  }

  void sdkOnResume(final Context context) {
    if (mListener != null) mListener.sdkOnResume(context);
  }

  void sdkOnPause(final Context context) {
    if (mListener != null) mListener.sdkOnPause(context);
  }

  void sdkOnSaveInstanceState(final Context context, final Bundle outState) {
    if (mListener != null) mListener.sdkOnSaveInstanceState(context, outState);
  }

  void sdkOnStop(final Context context) {
    if (mListener != null) mListener.sdkOnStop(context);
  }

  void sdkOnDestroy(final Context context) {
    if (mListener != null) mListener.sdkOnDestroy(context);
  }

  void sdkOnBackPressed(final Context context) {
    // Pressing Back is reported to the listener as an exit.
    handleSdkCompletedWithExit(context);
  }

  PropellerSDKEnvironment getEnvironment() {
    return sEnvironment;
  }

  /**
   * Get the action-specific result data received in an Intent's Bundle.
   * Report non-fatal failure errors here, but report fatal errors when caught.
   */
  private PropellerSDKAction getResultAction(final Context context, final Bundle resultData) {
    PropellerSDKAction resultAction = null;
    // A null or empty result Bundle is reported as a failure and no action is returned.
    if ((resultData == null) || resultData.isEmpty()) {
      reportSdkFailed(context, "Missing expected result data");
    } else {
      final String resultDataKey = PropellerSDKParam.SDK_ACTION.value();
      final String resultDataType = resultData.getString(resultDataKey);
      if (TextUtils.isEmpty(resultDataType)) {
        reportSdkFailed(context, "Missing expected result data type " + resultDataKey);
      } else {
        resultAction = PropellerSDKAction.findByValue(resultDataType);
        if (resultAction == null) {
          reportSdkFailed(context, "Invalid or unhandled result data action");
        } else {
          // Remove the key if found
          resultData.remove(resultDataKey);
        }
      }
    }

    return resultAction;
  }

  /**
   * Retrieve the action data made available by the result and invoke the handler.
   * Report non-fatal errors in called handlers, but report fatal errors when caught.
   */
  private void handleActivityResultSuccess(final Context context, final PropellerSDKResult result) {
    // Get the action to process and perform the necessary event routing
    final Bundle resultData = result.getData();
    final PropellerSDKAction action = getResultAction(context, resultData);
    if (action != null) {
      switch (action) {
        // LOGOUT and DISMISS both end the SDK session with an exit callback.
        case LOGOUT:
        case DISMISS:
          handleSdkCompletedWithExit(context);
          break;
        case RESPOND:
          handleSdkCompletedWithMatch(context, resultData);
          break;
        default:
          reportSdkFailed(context, "Invalid or unhandled success result (" + action.name() + ")");
          break;
      }
    }
  }

  /**
   * Retrieve the action data made available by the result and invoke the handler.
   * Report non-fatal errors in called handlers, but report fatal errors when caught.
   */
  private void handleActivityResultFailed(final Context context, final PropellerSDKResult result) {
    // Get the action to process and perform the necessary event routing
    final Bundle resultData = result.getData();
    final String message = result.getMessage();
    // A failed result without data goes straight to the failure handler without an action check.
    if (resultData == null) {
      handleSdkFailed(context, message, resultData);
    } else {
      final PropellerSDKAction action = getResultAction(context, resultData);
      if (action != null) {
        switch (action) {
          case FAILED:
            handleSdkFailed(context, message, resultData);
            break;
          default:
            reportSdkFailed(context, "Invalid or unhandled failed result (" + action.name() + ")");
            break;
        }
      }
    }
  }

  private void handleSdkCompletedWithExit(final Context context) {
    if (mListener != null) {
      mListener.sdkCompletedWithExit();
    }
  }

  private void handleSdkCompletedWithMatch(final Context context, final Bundle result) {
    if (result == null) {
      reportSdkFailed(context, "Missing expected match result");
    } else {
      if (mListener != null) {
        mListener.sdkCompletedWithMatch(result);
      }
    }
  }

  private void handleSdkFailed(final Context context, final String message, final Bundle result) {
    if (mListener != null) {
      mListener.sdkFailed(message, result);
    }

    // The alert dialog appears only when the default debug mode is enabled. It needs a context
    // that can show dialogs.
    if (PropellerSDKConstant.DEBUG.isEnabled(PropellerSDKDebug.Mode.DEFAULT)) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle("Propeller SDK Failure");
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, null);
      builder.setCancelable(true);
      final AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * This is the stack-trace depth used to find the position recorded with failure messages.
   */
  private static final int sStackTraceIndex = 1;

  /**
   * Report failures to the developer and the SDK event listener.
   */
  private void reportSdkFailed(final Context context, final String message) {
    // Log the message together with its stack trace position
    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, message, PropellerSDK.sStackTraceIndex);
    // The message sent to the listener includes the caller's position in the stack, at index
    // sStackTraceIndex.
    handleSdkFailed(context, PropellerSDKUtil.getLogString(message, PropellerSDK.sStackTraceIndex), null);
  }

}
