/*
 * WebView that shows the ticket pages and reports their actions to a TicketHost and a
 * TicketGameLauncher. init must be called before any page loads. It sets the user agent from
 * RequestQuery values, enables JavaScript with the VIVIDRuntimeJsObj bridge named vividruntime,
 * builds the POST parameters sent with every page, and registers a WebLoadListener with the host.
 * Pages load by POST through loadUrlWithData, so both server pages and the local menu receive the
 * device and application parameters. TicketWebViewClient records load errors, and that record
 * decides whether the back key navigates back or finishes the activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.config.EnvironmentConstants;
import com.norratro.config.ServiceSettings;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.DeviceIdentity;
import com.norratro.utils.net.RequestQuery;

import org.apache.http.util.EncodingUtils;

public class TicketLoaderWebView extends WebView {
	/**
	 * The server and sign-in URLs are read once, when the class loads; the trial overtime page
	 * lives under the server URL.
	 */
	private static final String serverUrl = ServiceSettings.getInstance().getApiUrl();
	private static final String loginUrl = ServiceSettings.getInstance().getSignInUrl();
    private static final String trialOvertimeUrl = serverUrl + "view/ticket/trialOvertime.html";
    /**
     * Device and application parameters sent with every page; built in init.
     */
    private String baseParams;
    String applicationId;
    /**
     * Extra query taken from the launching intent; appended after an ampersand when it is
     * non-empty.
     */
    private String extraParams = "";
    /**
     * Returned to page script by ticket_getDownloadApplicationGetLastErrorCode; starts at 0.
     */
    int downloadErrorCode = 0;
    TicketHost gameListener;
    TicketGameLauncher gameLauncher;
    private TicketWebViewClient webViewClient = null;

    /**
     * Set by a first back-key press, so the matching release can act; repeated presses and
     * releases without a press are ignored.
     */
    protected boolean backKeyPressed = false;
    /**
     * Handler bound to the constructing thread; bridge calls post page loads to it, and showMenu
     * passes it to the shortcut check.
     */
    Handler handler = new Handler();
    
    private TicketLoadListener loadListener = new WebLoadListener(this);
    private TicketEventListener pageListener = new TicketPageListener(this);

    private TicketStateListener closeListener = new TicketDialogListener(this);

	/**
	 * Installs a fresh TicketWebViewClient and keeps a reference so hasError can query it, then
	 * makes the view focusable and clickable so it receives key events.
	 */
	public TicketLoaderWebView(Context context) {
        super(context);
        webViewClient = new TicketWebViewClient();
        setWebViewClient(webViewClient);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        requestFocus();
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Posts baseParams, plus an ampersand and extraParams when those are non-empty, as a UTF-8
     * POST body to url. Example: base a=1 with extra b=2 posts a=1&b=2, and an empty extra posts
     * a=1 alone. Any exception here is swallowed.
     */
    final void loadUrlWithData(String url) {
            try {
                String postData = baseParams;
                try {
                    if (extraParams.length() > 0) {
                        postData += "&" + extraParams;
                    }
                } catch (Exception e) {
                }

	            super.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));

            } catch (Exception e) {
            }
    }

    /**
     * Returns false when the client cannot be queried; otherwise returns the client's error flag.
     */
    private boolean hasError() {
        boolean e = false;
        try {
            e = webViewClient.hasReceivedError();
        }
        catch (Exception ignore) {
            Logger.error(ignore.toString());
        }
        return e;
    }
    
    /**
     * Loads the sign-in URL with the same POST parameters as every other page.
     */
    public final void loadLoginPage() {
		Logger.info("loadLogin");
		loadUrlWithData(loginUrl);
	}
    
    public final void init(Intent intent, String appId, ProgressBar progress, TicketHost host, TicketGameLauncher launcher) {
        applicationId = appId;
        gameListener = host;
        gameLauncher = launcher;
        String userAgent = EnvironmentConstants.userAgent;
		// Both placeholders in the user agent template are filled from RequestQuery before the
		// agent is set.
		userAgent = userAgent.replaceAll("%HASH_IMEI%", RequestQuery.getImeiQuery());
		userAgent = userAgent.replaceAll("%HASH_IMSI%", RequestQuery.getImsiQuery());

        getSettings().setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes every page come from the network rather than from the cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setUserAgentString(userAgent);

        setWebChromeClient(new JsWebChromeClient(progress));
        // Page script reaches the bridge as window.vividruntime, and its methods call back into
        // this view's host and launcher, which are assigned above.
        addJavascriptInterface(new VIVIDRuntimeJsObj(this), "vividruntime");

        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Shape: the default query, then &imei=, &applicationId= and &imsi= with their values
        // appended unencoded.
        baseParams = RequestQuery.getDefaultQuery()
                + "&imei=" + DeviceIdentity.getDeviceId(getContext())
                + "&applicationId=" + appId
                + "&imsi=" + DeviceIdentity.getSubscriberId(telephonyManager);

        // The intent's ticket query is built against the runtime apps data directory, then encoded
        // into extraParams.
        String dataDir = TicketHelper.getRuntimeAppsPath() + "/data";
        extraParams = RequestQuery.encodeQueryValues(ServiceSettings.getInstance().getTicketQuery(intent, dataDir));

        // From here on, host loads are reported to this view through WebLoadListener.
        gameListener.addLoadListener(loadListener);
        TicketEventListener eventListener = pageListener;
        TicketStateListener stateListener = closeListener;
    }

    /**
     * Without market support, ensures the shortcut exists and posts the localized local menu page
     * with the usual parameters. With market support, the launcher's launchTicket takes over and
     * no page loads.
     */
    public final void showMenu() {
		Logger.info("loadMenu");
        if (!ServiceSettings.getInstance().isMarketSupported()) {
    		if (ServiceSettings.getInstance().isSignInSupported()) {
            	TicketHost host = gameListener;
    		}
            TicketHelper.createShortcutIfNeeded(getContext(), handler);
            // TicketHelper.replaceLocale fills %locale% to pick the localized asset folder.
            String url = TicketHelper.replaceLocale(getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html");
            TicketHost currentHost = gameListener;
            loadUrlWithData(url);
        }
        else {
            gameLauncher.launchTicket();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.info("TicketLoaderWebView dispatchKeyEvent:" + event.getKeyCode() + " " + event);
    	boolean ret = false;

        boolean needDefaultKey = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                backKeyPressed = true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                if (canGoBack() && !hasError()) {
                    goBack();
                } else {
                    try {
                        ((Activity) getContext()).finish();
                    }
                    catch (Exception ignore) {
                    }
                }
            }
            ret = true;
            break;
        default:
            needDefaultKey = true;
            break;
        }

        if (needDefaultKey) {
        	ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
