/*
 * Drives the JavaScript bridge that GgeeActivity's ticket web view registers under the name
 * "vividruntime", calling its methods directly as page script would. Setup takes the
 * TicketLoaderWebView, which is the first child of the ggee_ticket_webview layout, and fetches the
 * interface object from its shadow. The tests check that user info sets the auto-login id, that a
 * download shows a wait dialog followed by the main menu, and that the browser and game calls
 * start the matching activities.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.norratro.GgeeActivity;
import com.norratro.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketLoaderWebViewTest {
    Activity activity;
    VIVIDRuntimeJsObj page;

    @Before
    public void loginPage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(GgeeActivity.class);
        TicketLoaderWebView web = (TicketLoaderWebView) ((RelativeLayout) activity.findViewById(R.id.ggee_ticket_webview)).getChildAt(0);
        // The lookup is by name, so a bridge registered under another name would leave page null
        // and every test would fail.
        page = (VIVIDRuntimeJsObj) shadowOf(web).getJavascriptInterface("vividruntime");
    }

    @Test
    public void userInfoIsStoredAndDownloadShowsWaitDialogThenMenu() throws Exception {
        page.ticket_updateUserInfo("2", "LSIK-GB-0001");
        // The second argument to ticket_updateUserInfo is what TicketLauncher then offers as the
        // auto-login id.
        assertEquals("LSIK-GB-0001", TicketLauncher.getAutoLoginId());

        page.ticket_downloadRpk();
        Dialog wait = null;
        // Waits up to 200 × 10 ms = 2 s for the latest dialog to be a ProgressDialog, idling the
        // main looper each time so that posted work gets to run.
        for (int i = 0; i < 200 && !(wait instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            wait = ShadowDialog.getLatestDialog();
        }
        assertTrue(wait.isShowing());
        assertEquals(activity.getString(R.string.ggee_ticket_wait_message), shadowOf((ProgressDialog) wait).getMessage().toString());
        // While the wait dialog shows, the main menu has not been inflated yet.
        assertEquals(null, activity.findViewById(R.id.ggee_menu_main));

        // Advancing the main looper's clock by 600 ms runs the tasks due in that time, which here
        // dismiss the dialog and show the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(wait.isShowing());
        assertNotNull(activity.findViewById(R.id.ggee_menu_main));
    }

    @Test
    public void otherBridgeCallsDoWhatTheyName() {
        page.ticket_launchBrowser("https://www.example/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example/news", browser.getDataString());
        // No download was attempted, so the last error code stays 0.
        assertEquals(0, page.ticket_getDownloadApplicationGetLastErrorCode());

        page.ticket_launchGame();
        assertEquals("com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Launching the game also finishes the ticket activity.
        assertTrue(activity.isFinishing());
    }
}
