/*
 * Hosts the SDK's web page for one session. onCreate registers the activity with PropellerSDK,
 * reads the URL, parameter Bundle, orientation and volume stream from Intent extras keyed by the
 * package name, builds the content view through PropellerSDKResources and loads the URL with the
 * parameters as its query. The page calls HostInterface.send from a JavaScript thread; each call
 * moves to the UI thread and handleAction updates the layout, forwards user details and social
 * requests to PropellerSDK, or finishes with a PropellerSDKResult. Social outcomes return through
 * the sdkSocial*Completed methods, which call the JavaScript callback remembered per action, and
 * the overridden lifecycle callbacks are forwarded to PropellerSDK.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK screen: a web view of the online SDK page, loaded with the launch parameters as its
 * query. The page reports its actions through the JS interface welnofenHostInterface,
 * send(action, paramsJSON), and gets answers through the callback functions it names.
 * The session's outcome returns to the host as a PropellerSDKResult.
 */
public class PropellerSDKActivity extends Activity {

  /**
   * Holds one pending JavaScript callback name per social action. A second request of the same
   * kind replaces the first, and completeSocialAction removes the entry, so a callback is called
   * at most once.
   */
  private final Map<PropellerSDKSocialAction, String> mSocialCallbacks =
    new EnumMap<PropellerSDKSocialAction, String>(PropellerSDKSocialAction.class);

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered first; onDestroy sets the registration back to null.
    PropellerSDK.setPropellerSDKActivity(this);

    final String namespace = getApplicationContext().getPackageName();
    final Intent intent = getIntent();
    // Both extras are required: url and params are dereferenced below without null checks.
    final Uri url = intent.getParcelableExtra(namespace + ".intent_extra_psdk_url");
    final Bundle params = intent.getBundleExtra(namespace + ".intent_extra_psdk_params");
    // Missing extras fall back to an unspecified orientation and the default volume stream.
    setRequestedOrientation(intent.getIntExtra(namespace + ".intent_extra_psdk_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    setVolumeControlStream(intent.getIntExtra(namespace + ".intent_extra_psdk_volume_control_stream", AudioManager.USE_DEFAULT_STREAM_TYPE));

    final DisplayMetrics display = getResources().getDisplayMetrics();
    // The resource layout is chosen from the orientation named in the launch params and the
    // display's pixel size; findByValue gives null for an unknown orientation string.
    PropellerSDKResources.createInstance(
      PropellerSDKOrientation.findByValue(params.getString(PropellerSDKParam.ORIENTATION.value())),
      display.widthPixels, display.heightPixels
    );
    setContentView(PropellerSDKResources.getInstance().createContentView(this));

    final WebView webView = PropellerSDKResources.getInstance().getWebView();
    // Added before loadUrl because a JavaScript interface only takes effect for pages loaded after
    // it is added.
    webView.addJavascriptInterface(new HostInterface(), PropellerSDKConstant.JS_INTERFACE);
    // Values are not all Strings: a match result's score is a long.
    final Uri.Builder page = url.buildUpon();
    for (final String key : params.keySet()) {
      // PropellerSDK has URL-encoded the push id and data already: they are appended as they are.
      if (PropellerSDKParam.NOTIFICATION_ID.value().equals(key) || PropellerSDKParam.NOTIFICATION_DATA.value().equals(key)) {
        // Appends k=v to the query that is already encoded, adding & only when a query exists.
        // E.g. query "lang=en" and a value "a%2Cb" give "lang=en&k=a%2Cb", where
        // appendQueryParameter would have produced "a%252Cb".
        final String query = page.build().getEncodedQuery();
        page.encodedQuery((query == null ? "" : query + "&") + key + "=" + params.getString(key));
      } else {
        // appendQueryParameter encodes both key and value; String.valueOf turns a long score of
        // 1200 into "1200" and a null value into "null".
        page.appendQueryParameter(key, String.valueOf(params.get(key)));
      }
    }
    webView.loadUrl(page.build().toString());

    // Forwarded only after the page load has been started.
    PropellerSDK.instance().sdkOnCreate(this, savedInstanceState);
  }

  /**
   * The object the page reaches as welnofenHostInterface.
   */
  final class HostInterface {
    @JavascriptInterface
    public void send(final String action, final String paramsJSON) {
      // JavaScript interface methods run on a WebView background thread, while the view and
      // WebView calls in handleAction must run on the UI thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          handleAction(action, paramsJSON);
        }
      });
    }
  }

  /**
   * The parameters are parsed before the action is checked, so bad JSON is reported even for an
   * unknown action; a null or empty string counts as no parameters.
   */
  private void handleAction(final String actionValue, final String paramsJSON) {
    final PropellerSDKAction action = PropellerSDKAction.findByValue(actionValue);
    final JSONObject params;
    try {
      params = TextUtils.isEmpty(paramsJSON) ? new JSONObject() : new JSONObject(paramsJSON);
    }
    catch (JSONException e) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem parsing the parameters of action " + actionValue);
      return;
    }
    if (action == null) {
      PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unknown action " + actionValue);
      return;
    }

    final PropellerSDK sdk = PropellerSDK.instance();
    // These are read for every action, though only the social cases use them; a missing key gives
    // null.
    final String callback = params.optString(PropellerSDKParam.CALLBACK.value(), null);
    final String subject = params.optString(PropellerSDKParam.EMAIL_SUBJECT.value(), null);
    final String longMessage = params.optString(PropellerSDKParam.LONG_MESSAGE.value(), null);
    final String shortMessage = params.optString(PropellerSDKParam.SHORT_MESSAGE.value(), null);
    final String link = params.optString(PropellerSDKParam.LINK.value(), null);
    switch (action) {
      case READY:
        // READY passes the page's content width, height and scale, with 0 for any that is missing,
        // and then shares LOADED's hiding of the loading screen.
        PropellerSDKResources.getInstance().updateResourceViews(
          params.optInt(PropellerSDKParam.WIDTH.value()),
          params.optInt(PropellerSDKParam.HEIGHT.value()),
          (float)params.optDouble(PropellerSDKParam.SCALE.value(), 0.0)
        );
        // fall through: a ready page is also loaded
      case LOADED:
        PropellerSDKResources.getInstance().hideLoadingScreen();
        break;
      case SET_USER_DETAIL:
        sdk.updateUserDetails(toBundle(params));
        break;
      case CREDENTIALS:
        // The stored login data is inserted as a JavaScript argument; String.valueOf makes null
        // "null", so in that case the callback receives JavaScript null.
        callPage(callback, String.valueOf(PropellerSDK.loadSocialLoginData()));
        break;
      case SOCIAL_LOGIN:
        // The callback is stored before the request so that a completion, even one arriving during
        // the call, finds it. If the request is refused, the page is answered false at once.
        mSocialCallbacks.put(PropellerSDKSocialAction.LOGIN, callback);
        // ALLOW_CACHE defaults to true, so refresh is false unless the page forbids the cache.
        if (!sdk.socialLogin(this, !params.optBoolean(PropellerSDKParam.ALLOW_CACHE.value(), true))) {
          completeSocialAction(PropellerSDKSocialAction.LOGIN, false);
        }
        break;
      case SOCIAL_INVITE:
        mSocialCallbacks.put(PropellerSDKSocialAction.INVITE, callback);
        if (!sdk.socialInvite(this, subject, longMessage, shortMessage, link)) {
          completeSocialAction(PropellerSDKSocialAction.INVITE, false);
        }
        break;
      case SOCIAL_SHARE:
        mSocialCallbacks.put(PropellerSDKSocialAction.SHARE, callback);
        if (!sdk.socialShare(this, subject, longMessage, shortMessage, link)) {
          completeSocialAction(PropellerSDKSocialAction.SHARE, false);
        }
        break;
      // All three end the session as a success; the action's value, put in the data under
      // SDK_ACTION, is what tells them apart.
      case LOGOUT:
      case DISMISS:
      case RESPOND:
        finishWithResult(PropellerSDKResult.State.SUCCESS, action, params, null);
        break;
      case FAILED:
        // Only FAILED carries a message, taken from the page's MESSAGE parameter or null.
        finishWithResult(PropellerSDKResult.State.FAILED, action, params, params.optString(PropellerSDKParam.MESSAGE.value(), null));
        break;
      default:
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unhandled action " + actionValue);
        break;
    }
  }

  /**
   * Returns true only if a login callback was pending and success is true.
   */
  boolean sdkSocialLoginCompleted(final boolean success) {
    return completeSocialAction(PropellerSDKSocialAction.LOGIN, success);
  }

  /**
   * Invite and share are always reported to the page as successful.
   */
  boolean sdkSocialInviteCompleted() {
    return completeSocialAction(PropellerSDKSocialAction.INVITE, true);
  }

  boolean sdkSocialShareCompleted() {
    return completeSocialAction(PropellerSDKSocialAction.SHARE, true);
  }

  /**
   * Answers the page's pending social action; false if it failed or none was pending.
   */
  private boolean completeSocialAction(final PropellerSDKSocialAction socialAction, final boolean success) {
    // remove both fetches and clears the callback, so a repeated completion finds none and returns
    // false. callPage runs before success is tested, so a failure still reaches the page: a
    // pending login completed with false calls cb(false) and returns false.
    return callPage(mSocialCallbacks.remove(socialAction), String.valueOf(success)) && success;
  }

  private boolean callPage(final String callback, final String argument) {
    final WebView webView = PropellerSDKResources.getInstance().getWebView();
    // With no callback name or no web view, nothing is called and false is returned.
    if (TextUtils.isEmpty(callback) || (webView == null)) {
      return false;
    }
    // The argument is inserted as JavaScript source, so callback cb with "true" loads
    // javascript:cb(true), a literal boolean rather than a string.
    webView.loadUrl("javascript:" + callback + "(" + argument + ")");
    return true;
  }

  private void finishWithResult(final PropellerSDKResult.State state, final PropellerSDKAction action, final JSONObject params, final String message) {
    // All page parameters are copied as strings, then the action's value is added.
    final Bundle data = toBundle(params);
    data.putString(PropellerSDKParam.SDK_ACTION.value(), action.value());
    final Intent result = new Intent();
    result.putExtra(getApplicationContext().getPackageName() + ".intent_extra_psdk_result", new PropellerSDKResult(state, data, message));
    // RESULT_OK is used for both SUCCESS and FAILED; the outcome itself travels in the
    // PropellerSDKResult extra.
    setResult(RESULT_OK, result);
    finish();
    // Suppresses the closing animation; it takes effect only when called right after finish().
    overridePendingTransition(0, 0);
  }

  // JSON null becomes a null String, which removes a stored user detail
  private static Bundle toBundle(final JSONObject json) {
    final Bundle bundle = new Bundle();
    for (final Iterator<String> keys = json.keys(); keys.hasNext();) {
      final String key = keys.next();
      // isNull is true for a missing or JSON null value; any other value is stored as its string
      // form, e.g. 3 as "3".
      bundle.putString(key, json.isNull(key) ? null : json.optString(key));
    }
    return bundle;
  }

  @Override
  public void onBackPressed() {
    // Reported as an exit here; the cancelled result that follows is ignored by the host side.
    PropellerSDK.instance().sdkOnBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    PropellerSDK.instance().sdkOnRestart(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    PropellerSDK.instance().sdkOnStart(this);
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    PropellerSDK.instance().sdkOnRestoreInstanceState(this, savedInstanceState);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    PropellerSDK.instance().sdkOnActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
    PropellerSDK.instance().sdkOnResume(this);
  }

  @Override
  protected void onPause() {
    // Pause, stop and destroy reach the SDK before the superclass runs, while create, start,
    // resume and restore reach it after.
    PropellerSDK.instance().sdkOnPause(this);
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    PropellerSDK.instance().sdkOnSaveInstanceState(this, outState);
  }

  @Override
  protected void onStop() {
    PropellerSDK.instance().sdkOnStop(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    PropellerSDK.instance().sdkOnDestroy(this);
    // The SDK is told first, while the web view still exists; the web view is then cleaned up and
    // the activity unregistered before the superclass finishes destruction.
    PropellerSDKResources.getInstance().cleanUpWebView();
    PropellerSDK.setPropellerSDKActivity(null);
    super.onDestroy();
  }
}
