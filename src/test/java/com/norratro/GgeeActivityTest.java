/*
 * Checks how GgeeActivity starts. The SDK instance made at app start, read from the development
 * config, belongs to the Zombie Toss activity. The launcher resolves to GgeeActivity, which shows
 * the ticket web view and posts its sign-in form. A session cookie sends it straight to the menu.
 * An invalid service ID or missing external storage stops it with a dialog and no content. The
 * PostingWebView shadow records posts so the tests can read them, and setup mounts external
 * storage so that check passes by default.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.sns.ExtSlidingDrawer;
import com.norratro.ticket.TicketLoaderWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GgeeActivityTest.PostingWebView.class)
public class GgeeActivityTest {
    /** Keeps what a web view posts: Robolectric's own web view drops it. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These fields are static, so the last post from any web view wins. Nothing shown here
         * resets them between tests.
         */
        public static String postedUrl, postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The bytes are decoded with the platform default charset before being searched as
            // text.
            postedData = new String(postData);
        }
    }

    Application app;

    @Before
    public void sdCard() {
        app = RuntimeEnvironment.getApplication();
        // This check is passed by default; the dialog test switches to MEDIA_REMOVED to trip it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void appStartCreatesSdkAndLauncherShowsLoginPage() {
        // No createInstance call precedes this, so the test relies on the instance created when
        // the application started.
        GgeeSdk sdk = GgeeSdk.getInstance();
        assertEquals("com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity", sdk.getClassName());
        assertEquals("ggee-dev-app", sdk.getApplicationId());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent, limited to this package, must resolve through the manifest to
        // GgeeActivity.
        assertEquals(GgeeActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);

        GgeeActivity activity = Robolectric.setupActivity(GgeeActivity.class);
        RelativeLayout page = (RelativeLayout) activity.findViewById(R.id.ggee_ticket_webview);
        // The ticket loader web view is placed as the first child of the page container.
        assertTrue(page.getChildAt(0) instanceof TicketLoaderWebView);
        assertEquals(ServiceSettings.getInstance().getSignInUrl(), PostingWebView.postedUrl);
        // The posted data is passed as the failure message, so a mismatch prints what was actually
        // sent.
        assertTrue(PostingWebView.postedData, PostingWebView.postedData.contains("applicationId=ggee-dev-app"));
    }

    @Test
    public void loggedInGoesStraightToTheMenu() {
        // Server 1 with service 1 is chosen so the cookie below is set on that service's API URL,
        // the URL the activity checks.
        ServerUrls.getInstance().setServer(1, 0);
        ServiceSettings.getInstance().setService(1);
        CookieManager.getInstance().setCookie(ServiceSettings.getInstance().getApiUrl(), "ryoma_app_store_session_key=abc");

        GgeeActivity activity = Robolectric.setupActivity(GgeeActivity.class);
        assertTrue(activity.findViewById(R.id.ggee_menu_main) instanceof ExtSlidingDrawer);
        // The title comes from the name given to createInstance.
        assertEquals("Zombie Toss", ((TextView) activity.findViewById(R.id.ggee_menu_main_game_title)).getText().toString());
    }

    @Test
    public void setupErrorsStopWithADialog() {
        // With INVALID_ID the dialog appears and no layout is set, so the ticket web view lookup
        // returns null.
        GgeeSdk.createInstance(app, R.xml.ggee_config, "Zombie Toss", R.drawable.ggee_icon, "x", GgeeSdk.INVALID_ID);
        GgeeActivity activity = Robolectric.setupActivity(GgeeActivity.class);
        assertEquals("Service ID is Invalid!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, activity.findViewById(R.id.ggee_ticket_webview));

        // A valid service ID with storage removed reaches the SD card dialog instead.
        GgeeSdk.createInstance(app, R.xml.ggee_config, "Zombie Toss", R.drawable.ggee_icon, "x", GgeeSdk.SERVICE_ID_JAPAN);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity = Robolectric.setupActivity(GgeeActivity.class);
        assertEquals(app.getString(R.string.ggee_Main_no_sdcard_dlg_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, activity.findViewById(R.id.ggee_ticket_webview));
    }
}
