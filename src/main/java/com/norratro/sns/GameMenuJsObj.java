package com.norratro.sns;

import android.webkit.JavascriptInterface;

/**
 * The jacket page's JS bridge ("jacket"): each call becomes a GameMenuHandler message.
 */
final class GameMenuJsObj implements JacketMarker {
    final GameMenuWebView webView;

    GameMenuJsObj(GameMenuWebView gameMenuWebView) {
        this.webView = gameMenuWebView;
    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread. Posting a message moves the work
     * onto the handler's thread.
     */
    private void send(int what, Object obj) {
        // Relies on setup having set the handler; setup does so before it registers this bridge.
        this.webView.handler.sendMessage(this.webView.handler.obtainMessage(what, obj));
    }

    /** Starts the game with this application id, or resumes another one through the runtime. */
    @JavascriptInterface
    public void jacket_launchGame(String applicationId) {
        // The what codes here must match the ones GameMenuHandler switches on.
        send(2, applicationId);
    }

    /** Opens the store page of an application. */
    @JavascriptInterface
    public void jacket_showMarket(String applicationId) {
        send(3, applicationId);
    }

    @JavascriptInterface
    public void jacket_close() {
        send(6, null);
    }

    @JavascriptInterface
    public void jacket_closeMenu() {
        send(327681, null);
    }

    @JavascriptInterface
    public void jacket_openMenu() {
        send(327682, null);
    }

    /** Space-separated arguments for the next launch. */
    @JavascriptInterface
    public void jacket_setArguments(String arguments) {
        // The string is passed as is; it is not split here.
        send(327684, arguments);
    }

    /** Starts "package/activity", or opens url when that fails. */
    @JavascriptInterface
    public void jacket_launchApplication(String component, String url) {
        // Both are packed into one array, component first, then url.
        send(327685, new String[] { component, url });
    }

    @JavascriptInterface
    public void jacket_resume() {
        send(327686, null);
    }
}
