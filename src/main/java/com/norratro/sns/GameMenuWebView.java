package com.norratro.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.R;
import com.norratro.ticket.JsWebChromeClient;
import com.norratro.utils.net.RequestQuery;
import com.norratro.utils.net.SessionKeyManager;

/**
 * The game menu's web view: shows the jacket page and passes the page's bridge calls to the menu's
 * handler as GameMenuHandler messages.
 */
public class GameMenuWebView extends WebView {
    /**
     * The menu's handler; it receives the page's messages and message 6 (close).
     */
    Handler handler;
    private String gameId;
    private String orientation;
    private String cookieUrl;
    private String title;
    /**
     * Starts as "" so loadPage can test its length. A null query would make loadPage throw.
     */
    private String query = "";
    // Set on a load error, so the back key no longer walks back into the failed page.
    private boolean loadError = false;
    /**
     * Set only by the first down of a press, so an up without a matching down, or a repeat, does
     * nothing.
     */
    private boolean backKeyPressed = false;

    public GameMenuWebView(Context context) {
        super(context);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setFocusable(true);
    }

    public final void setup(Handler gameHandler, String ggeeGameId, String orientation, String cookieUrl, ProgressBar progressBar, String gameTitle) {
        this.handler = gameHandler;
        this.gameId = ggeeGameId;
        this.orientation = orientation;
        this.cookieUrl = cookieUrl;
        this.title = gameTitle;
        // JavaScript must be on for the page to call the "jacket" bridge.
        getSettings().setJavaScriptEnabled(true);
        // Every load bypasses the cache and is fetched again.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebViewClient(new JacketWebViewClient(this, getContext()));
        setWebChromeClient(new JsWebChromeClient(progressBar));
        // Registered after the handler is set, so bridge calls always have a target.
        addJavascriptInterface(new GameMenuJsObj(this), "jacket");
    }

    /**
     * The page query (targetPageCode=...) sent with the next loadPage.
     */
    public final void setQuery(String pageQuery) {
        this.query = pageQuery;
    }

    /**
     * Loads url with the page query, the game and the default query; the session cookie of the
     * API URL goes along.
     */
    public final void loadPage(String url) {
        // A new load clears the error flag, so back navigation works again.
        this.loadError = false;
        // Synced before loadUrl, so the request carries the session cookie.
        SessionKeyManager.syncSessionCookie(url, this.cookieUrl);
        // Query "targetPageCode=top", game "g1", orientation "portrait" and default query
        // "lang=en" give "url?targetPageCode=top&applicationId=g1&orientation=portrait&lang=en".
        String params = "applicationId=" + this.gameId + "&orientation=" + this.orientation;
        if (this.query.length() > 0) {
            // The query stays set for every later load until setQuery changes it.
            params = this.query + "&" + params;
        }
        if (RequestQuery.getDefaultQuery().length() > 0) {
            params += "&" + RequestQuery.getDefaultQuery();
        }
        loadUrl(url + "?" + params);
    }

    public final void showOfflinePage() {
        // RequestQuery.replaceLocale fills the %locale% segment.
        loadUrl(RequestQuery.replaceLocale(getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error.html"));
    }

    public final void display() {
        setVisibility(View.VISIBLE);
        requestFocus();
    }

    /**
     * Drops the page state: the loading page and the history.
     */
    public final void reset() {
        // Stops the current load before history is cleared.
        stopLoading();
        clearHistory();
    }

    final void onLoadError() {
        this.loadError = true;
    }

    /**
     * Back walks back through the pages; on the first page it asks whether to close the menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key is handled here. All other keys reach the WebView unchanged.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            this.backKeyPressed = true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && this.backKeyPressed) {
            this.backKeyPressed = false;
            // After a load error, the dialog shows even if there is history to go back to.
            if (canGoBack() && !this.loadError) {
                goBack();
            } else {
                // One listener handles both buttons.
                WebViewResetListener listener = new WebViewResetListener(this);
                new AlertDialog.Builder(getContext()).setTitle(this.title)
                        .setMessage(R.string.ggee_MainFinish_Title)
                        .setPositiveButton(R.string.ggee_Main_Yes, listener)
                        .setNegativeButton(R.string.ggee_Main_No, listener).show();
            }
        }
        // The back key is always consumed, both down and up, so the activity never sees it while
        // this view has focus.
        return true;
    }
}
