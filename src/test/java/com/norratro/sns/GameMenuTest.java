/*
 * Tests the game menu activity under Robolectric: the loaded menu page, the sliding drawer, its
 * buttons, the options menu, the back key and the calls the page makes through its "jacket"
 * JavaScript interface. loggedIn sets storage, server, service and a session cookie before each
 * test, and start builds the activity and picks out the menu's web view. The tests then move the
 * main looper's clock with idle to let delayed work run, and answer dialogs with clickYes. Most
 * checks read what the activity started, showed or loaded from Robolectric's shadows.
 */
package com.norratro.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.norratro.GgeeActivity;
import com.norratro.GgeeSdk;
import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    /**
     * The class name that is passed to createInstance and expected whenever the menu launches the
     * game.
     */
    static final String GAME = "com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity";
    GgeeActivity activity;
    GameMenuWebView web;

    @Before
    public void loggedIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerUrls.getInstance().setServer(1, 0);
        ServiceSettings.getInstance().setService(1);
        CookieManager.getInstance().setCookie(ServiceSettings.getInstance().getApiUrl(), "ryoma_app_store_session_key=abc");
    }

    void start() {
        // The web view is the first child of the menu container, not the container itself.
        activity = Robolectric.setupActivity(GgeeActivity.class);
        web = (GameMenuWebView) ((ViewGroup) activity.findViewById(R.id.ggee_game_menu_web_view)).getChildAt(0);
        // Clears the dialog shown at startup, so getLatestAlertDialog later returns only dialogs
        // the test opened.
        ShadowAlertDialog.reset(); // the one-time shortcut question
    }

    void idle(int ms) {
        // Moves the looper clock on by ms and runs everything due by then; idle(0) runs only what
        // is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void select(int id) {
        // Only the id is set on the item, so the handler must act on the id alone.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post work, so the looper is run once after the click.
        idle(0);
    }

    @Test
    public void menuShowsJacketPageDrawerAndSplashOrOfflinePage() {
        start();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://sb-jacket.appportal.example/jacket/1.0.0/view/jacket/redirectToSocial.html?targetPageCode=AMLAUNCH&refererPageCode=1&applicationId=ggee-dev-app"));
        // After 3000 ms the drawer is open and the splash is gone, so both happen within that
        // time.
        idle(3000);
        assertTrue(((ExtSlidingDrawer) activity.findViewById(R.id.ggee_menu_main)).isOpened());
        assertEquals(View.GONE, activity.findViewById(R.id.ggee_game_menu_layout_splash).getVisibility());

        GgeeSdk.createInstance(RuntimeEnvironment.getApplication(), R.xml.ggee_config, "Zombie Toss", R.drawable.ggee_icon, GAME, GgeeSdk.SERVICE_ID_GLOBAL);
        // createInstance with the global service id, together with no active network, makes the
        // next start show a FrameLayout as content and load the offline error page.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        assertEquals("file:///android_asset/ggee/jacket/en/view/error.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startLaunchesTheGameAndShareOpensTheShareDialog() {
        start();
        activity.findViewById(R.id.ggee_menu_main_btn_share).performClick();
        assertEquals(activity.getString(R.string.ggee_share_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity.findViewById(R.id.ggee_menu_main_btn_start).performClick();
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the game also finishes the menu.
        assertTrue(activity.isFinishing());
    }

    /** Update runs the host's download; at its end the menu hides the update row and shows the share row. */
    @Test
    public void updateDownloadsThenShowsTheShareRow() throws Exception {
        start();
        View share = activity.findViewById(R.id.ggee_menu_main_layout_share_visible);
        assertEquals(View.GONE, share.getVisibility());
        activity.findViewById(R.id.ggee_menu_main_btn_update).performClick();
        // The download runs off the main thread: each pass sleeps 10 ms of real time, then moves
        // the looper 600 ms, for up to 100 passes.
        for (int i = 0; i < 100 && share.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(600);
        }
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ggee_menu_main_layout_update_visible).getVisibility());
    }

    /** Yes to the one-time question adds a home-screen shortcut to the launcher, with the app's icon. */
    @Test
    public void yesToTheShortcutQuestionAddsAShortcut() {
        // start is not used here because it clears the startup question this test answers.
        activity = Robolectric.setupActivity(GgeeActivity.class);
        idle(0);
        clickYes();
        // The shortcut broadcast is the first one the application sent; it points at the menu
        // activity and uses the ggee_icon drawable.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(GgeeActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertTrue(((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName.endsWith("drawable/ggee_icon"));
    }

    @Test
    public void optionsMenuItemsDoWhatTheyName() {
        start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 6 holds a submenu, in which item 2 is the reset entry.
        assertEquals("Help", menu.findItem(1).getTitle().toString());
        assertEquals("Reset game", menu.findItem(6).getSubMenu().findItem(2).getTitle().toString());

        // The ids 1 and 7 load pages by page code, 4 reloads, and 0 and 2 ask first and act only
        // after yes.
        select(1);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?targetPageCode=HELP&refererPageCode=1&"));
        select(7);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?targetPageCode=SETTING&refererPageCode=1&"));
        select(4);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        select(0);
        clickYes();
        assertTrue(shadowOf(web).wasClearCacheCalled());
        select(2);
        clickYes();
        assertEquals(activity.getString(R.string.ggee_jacket_webview_game_init_message2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        select(5);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        select(3);
        // Confirming this item finishes the activity, so the activity is started again before
        // select(8).
        clickYes();
        assertTrue(activity.isFinishing());

        start();
        select(8);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesToTheMenuWebView() {
        start();
        shadowOf(web).setCanGoBack(true);
        // Both down and up are sent: the back key takes effect with the pair.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // While the page can go back, back steps the web view back once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Without page history, back asks whether to quit, and yes finishes the activity.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ggee_MainFinish_Title), shadowOf(ask).getMessage().toString());
        clickYes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jacketPageMessagesReachTheMenu() {
        start();
        GameMenuJsObj page = (GameMenuJsObj) shadowOf(web).getJavascriptInterface("jacket");
        // The interface's calls are checked after the page has had 1000 ms to settle, and each
        // call's effect after a further idle.
        idle(1000);
        page.jacket_closeMenu();
        idle(1000);
        assertTrue(!((ExtSlidingDrawer) activity.findViewById(R.id.ggee_menu_main)).isOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ggee_bg_menu_section_image_02).getVisibility());

        page.jacket_launchGame("other-game");
        idle(0);
        Intent runtime = shadowOf(activity).getNextStartedActivity();
        // Another game's id starts an intent whose data names that id, with playtype "direct".
        assertEquals("ggee-ticket://launch/other-game/", runtime.getDataString());
        assertEquals("direct", runtime.getStringExtra("playtype"));

        page.jacket_setArguments("level 3");
        page.jacket_launchApplication("com.example.other/.MainActivity", "https://www.example/other");
        idle(0);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.other", other.getComponent().getPackageName());
        // The arguments string is split at the space into an array for the other app.
        assertArrayEquals(new String[] { "level", "3" }, other.getStringArrayExtra("arguments"));

        // ggee-dev-app is the application id in the menu's URL, so launching it starts the host
        // game and finishes the menu.
        page.jacket_launchGame("ggee-dev-app");
        idle(0);
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
