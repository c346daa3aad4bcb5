/*
 * Methods that page script calls through the vividruntime interface that TicketLoaderWebView
 * installs. Each one reaches the web view's host, launcher, handler or context. Downloads and
 * launches go to the host and launcher. Page changes are posted to the view's handler as
 * LoadUrlTask, because bridge calls arrive off the main thread, and dialogs are posted through
 * DialogUtils. The remaining methods open external activities, finish the activity, write user
 * data to the encrypted TicketStore, or return the view's last download error code.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.norratro.R;
import com.norratro.config.ServiceSettings;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.support.DialogUtils;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.Marker;
import com.norratro.utils.net.TicketStore;
import com.norratro.utils.NoProguardInterface;

class VIVIDRuntimeJsObj implements NoProguardInterface {
	
	final TicketLoaderWebView webView;
	public VIVIDRuntimeJsObj(TicketLoaderWebView w) {
		webView = w;
	}
	
    @JavascriptInterface
    public void ticket_downloadRpk() {
    	Logger.info("ticket_downloadRpk");
    	webView.gameListener.startDownload();
    }

	@JavascriptInterface
	public void ticket_launchGame() {
    	try {
        	Logger.info("ticket_launchGame");
            // Errors from the launcher are logged rather than passed back to the page.
            webView.gameLauncher.launchGame();
    	}
    	catch (Exception e) {
        	Logger.error("playGame error");
    	}
    }

    @JavascriptInterface
    public void ticket_showGameMenu() {
    	Logger.info("ticket_showGameMenu");
        String url = TicketHelper.replaceLocale(webView.getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html");
        // Posted rather than loaded directly, so the load runs on the thread that owns the view's
        // handler.
        webView.handler.post(new LoadUrlTask(webView, url));
    }

    @JavascriptInterface
    public void ticket_deleteGame() {
    	Logger.info("ticket_deleteGame");
        // Confirmation comes through a dialog posted to the view's handler;
        // DeleteGameClickListener handles the choice.
        DeleteGameClickListener listener = new DeleteGameClickListener(this);
        DialogUtils.postDialog(webView.handler, webView.getContext(), R.string.ggee_ticket_rpk_delete_confirm, listener);
    }

    @JavascriptInterface
    public void ticket_playTrialApp(int limitTime, int limitCount) {
    	Logger.info("ticket_playTrialApp limitTime:" + limitTime + " limitCount:" + limitCount);
        TicketHost host = webView.gameListener;
    }
    
    @JavascriptInterface
    public void ticket_reTrialApp() {
    	Logger.info("ticket_reTrialApp");
        TicketHost host = webView.gameListener;
    }

    @JavascriptInterface
    public void ticket_launchBrowser(String url) {
    	Logger.info("ticket_launchBrowser");
        try {
            // Opens in a new task; a malformed URL, or one that no app handles, is ignored
            // silently.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        } catch (Exception ignore) {
        }
    }

	@JavascriptInterface
	public void ticket_showGamecenterWeb() {
		Logger.info("ticket_showGamecenterWeb");
        try {
    		Logger.info("ticket_showGamecenterWeb");
            try {
            	// The component setting holds a package and a class separated by a space. A
            	// missing part or a failed start falls back to the install URL for this
            	// application id, and a failure there is ignored too.
            	String comp = ServiceSettings.getInstance().getGamecenterComponent();
            	String[] c = comp.split(" ");
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName(c[0], c[1]);
                webView.getContext().startActivity(i);
            }
            catch (Exception e) {
            	String url = ServiceSettings.getInstance().getInstallUrl(webView.getContext().getPackageName(), webView.applicationId);
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception ignore) {
        }
        
	}

    @JavascriptInterface
    public void ticket_finish() {
    	Logger.info("ticket_finish");
        // Finishes only when the view's context is an Activity; otherwise the cast fails and the
        // failure is ignored.
        try {
            ((Activity) webView.getContext()).finish();
        } catch (Exception ignore) {
        }
    }
    
    @JavascriptInterface
    public String ticket_getDeviceTokenForPayPal() {
    	Logger.info("ticket_getDeviceTokenForPayPal");
    	String e = "";
    	try {
    		// Always returns an empty string; errors in this branch are only logged.
    		if (ServiceSettings.getInstance().isWebStore()) {
            	new Marker();
            	Handler handler = webView.handler;
            	webView.getContext();
            	webView.getContext().getString(R.string.ggee_main_wait_message);
    		}
    	}
    	catch (Exception ignore) {
    		Logger.error("getDeviceTokenForPayPal error:" + ignore.toString());
    		e = "";
    	}
    	return e;
    }
    
    @JavascriptInterface
    public void ticket_accountSetting() {
    	Logger.info("ticket_accountSetting");
    	// The account top URL has its locale filled in, then loads on the view's handler thread.
    	String url = ServiceSettings.getInstance().getAccountTopUrl();
    	url = TicketHelper.replaceLocale(webView.getContext(), url);
        webView.handler.post(new LoadUrlTask(webView, url));
    }
    
    @JavascriptInterface
    public void ticket_updateUserInfo(String type, String value) {
    	Logger.info("ticket_updateUserInfo type:" + type);

        // The type arrives as a string: 2 stores the session id, 3 the member code and 1 the
        // email, each encrypted. Any other value, including a non-numeric type that is parsed as
        // 0, writes nothing.
        int t;

        try {
            t = Integer.parseInt(type);
        } catch(Exception e) {
            t = 0;
        }

        // The session id uses the store's built secret, the same secret getAutoLoginId reads with;
        // the member code and email use a fixed key.
        TicketStore store = new TicketStore("/");
        switch (t) {
        case 2:
            store.writeEncrypted("lsik", value, TicketStore.buildSecret());
            break;
        case 3:
            store.writeEncrypted("member_code", value, "TICKET_KEY_HERE_");
            break;
        case 1:
            store.writeEncrypted("email", value, "TICKET_KEY_HERE_");
        }
    }

    @JavascriptInterface
    public void ticket_versionCheck() {
    	Logger.info("ticket_versionCheck");
        TicketHost host = webView.gameListener;
    }

	@JavascriptInterface
	public int ticket_getDownloadApplicationGetLastErrorCode() {
    	Logger.info("ticket_getDownloadApplicationGetLastErrorCode");
		// Returns the view's downloadErrorCode as it stands, which is 0 unless something has set
		// it.
		return webView.downloadErrorCode;
    }
}
