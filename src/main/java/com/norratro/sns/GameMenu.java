/*
 * Base class for an in-game menu: a sliding drawer holding a GameMenuWebView, header buttons and a
 * splash, with subclasses supplying the abstract on* reactions. init wires the activity's views,
 * loads the first page and opens the drawer, and initInGame is the shared part that builds and
 * sets up the web view. Touch gestures, web view events and dialog buttons reach the menu as
 * messages on gameHandler or as listener calls, which end in the abstract hooks, launchGame or
 * drawer animations. handleMenuItem switches on the item ids that addOptionsMenu assigns. The
 * fields arguments, menuOpen and urlLoaded are shared with those listeners and the handler.
 */
package com.norratro.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratro.R;
import com.norratro.config.JacketUrls;
import com.norratro.utils.support.DialogUtils;
import com.norratro.utils.common.Logger;
import com.norratro.utils.net.RequestQuery;

public abstract class GameMenu {
    // Set once a page has been loaded through loadUrl; menu pages then omit the referer code
    private boolean urlLoaded = false;
    /**
     * Space-separated words stored by GameMenuHandler on message 327684; sent to the launched
     * activity as the "arguments" extra and cleared by launchGame.
     */
    String[] arguments = null;
    /**
     * The activity passed to initInGame; used for system services and to start activities.
     */
    Context context;
    /**
     * Found in init; the handler's animate calls and the open/close listeners act on it.
     */
    ExtSlidingDrawer drawer;
    String gameId;
    /**
     * Created with the menu, so it is bound to the looper of the thread that constructs it; handed
     * to the web view in initInGame and used by the gesture listener.
     */
    final Handler gameHandler = new GameMenuHandler(this);
    /**
     * Set by the drawer open/close listeners; GameMenuHandler checks it so it animates open only
     * while closed and closes only while open.
     */
    boolean menuOpen;
    String title;
    /**
     * Created by initInGame; loadUrl uses it with no try block, so initInGame must have run first.
     */
    GameMenuWebView webView;

    /**
     * Also read by GameMenuDrawerOpenListener, which gives it focus when the drawer opens.
     */
    TextView titleView;
    private TextView versionView;

    /**
     * Reached from the image button, menu item 8, the confirmation of item 3, and handler message
     * 6.
     */
    public abstract void onClose();

    /**
     * Called with the message object on handler message 2, or with gameId when launchGame targets
     * this app's own package.
     */
    public abstract void onGameMessage(String applicationId);

    /**
     * Called on handler message 3 with the message's String object.
     */
    public abstract void onPageRequested(String applicationId);

    /**
     * Reached through handler message 327686.
     */
    public abstract void onResume();

    /**
     * Reached when the re-init confirmation of menu item 2 is accepted.
     */
    public abstract void onRestart();

    /**
     * Called by the start button.
     */
    public abstract void onStart();

    /**
     * Called by the update button.
     */
    public abstract void onUpdate();

    /**
     * Any exception, for example when initInGame has not created the web view, is ignored.
     */
    public final void clearCache() {
        try {
            this.webView.clearCache(true);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the words stored by message 327684, so the next launch sends no arguments extra.
     */
    public final void clearParameters() {
        this.arguments = null;
    }

    /**
     * Returns the stored array itself, shared with launchGame; it is null when nothing is stored.
     */
    public final String[] getParameters() {
        Logger.debug("getParameters:" + this.arguments);
        return this.arguments;
    }

    /**
     * Hides the update area, shows the share area, then writes "Ver. " plus ver; a missing view
     * ends the method quietly through the catch.
     */
    public final void setVersion(Activity activity, String ver) {
        try {
            activity.findViewById(R.id.ggee_menu_main_layout_update_visible).setVisibility(View.GONE);
            activity.findViewById(R.id.ggee_menu_main_layout_share_visible).setVisibility(View.VISIBLE);
            this.versionView = (TextView) activity.findViewById(R.id.ggee_menu_main_game_version);
            this.versionView.setText("Ver. " + ver);
        } catch (Exception e) {
        }
    }

    /**
     * Stores context, gameId and title, adds a new GameMenuWebView that fills the container, and
     * sets it up with the handler and the current orientation; the image button is wired to close
     * the menu. An exception ends setup early, leaving the later fields unset.
     */
    public final void initInGame(Activity activity, String ggeeGameId, String cookieUrl, ProgressBar gameMenuProgressbar, String gameTitle) {
        String orientation="";
        try {
            Logger.debug("initInGame");
            this.context = activity;
            this.gameId = ggeeGameId;
            this.title = gameTitle;
            try {
                Configuration config = this.context.getResources().getConfiguration();
                // Only ORIENTATION_LANDSCAPE gives "landscape"; portrait, other values and any
                // failure to read the configuration give "portrait".
                orientation = "portrait";
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = "landscape";
                }
            } catch (Exception e) {
                orientation = "portrait";
            }
            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.ggee_game_menu_web_view);
            this.webView = new GameMenuWebView(this.context);
            // MATCH_PARENT in both directions, so the web view fills its container.
            layout.addView(this.webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.webView.setup(this.gameHandler, ggeeGameId, orientation, cookieUrl, gameMenuProgressbar, gameTitle);
            // The query starts empty; init replaces it with the launch query before the first
            // load.
            this.webView.setQuery("");
            ImageButton image = (ImageButton) activity.findViewById(R.id.ggee_menu_main_btn_image);
            image.setOnClickListener(new GameMenuImageClickListener(this));
        } catch (Exception e) {
        }
    }

    /**
     * Setup runs in this order: initInGame, launch query, title and version text, first page load,
     * then the drawer and its listeners, then the touch and button listeners and the splash. The
     * first and last groups have their own try blocks, so a failure in one does not skip the
     * other.
     */
    public final void init(Activity activity, String ggeeGameId,String cookieUrl, String gameTitle, String gameVersion) {
        try {
            Logger.debug("init");
            Logger.debug("appid:" + ggeeGameId);
            Logger.debug("cookie_url" + cookieUrl);
            Logger.debug("title" + gameTitle);
            Logger.debug("version" + gameVersion);
            Logger.debug("is_openmenutrue");
            initInGame(activity, ggeeGameId, cookieUrl, (ProgressBar) activity.findViewById(R.id.ggee_game_menu_progressbar), gameTitle);
            // Launch query: target page AMLAUNCH with referer code 1, the same referer code that
            // menu pages add while urlLoaded is false.
            this.webView.setQuery("targetPageCode=AMLAUNCH&refererPageCode=1");
            this.titleView = (TextView) activity.findViewById(R.id.ggee_menu_main_game_title);
            this.titleView.setText(gameTitle);
            this.versionView = (TextView) activity.findViewById(R.id.ggee_menu_main_game_version);
            this.versionView.setText("Ver. " + gameVersion);
            // When offline, the web view's offline page is shown instead of requesting the social
            // redirect URL; display runs in both cases.
            if (!RequestQuery.isNetworkConnected((ConnectivityManager) this.context.getSystemService("connectivity"))) {
                this.webView.showOfflinePage();
            } else {
                this.webView.loadPage(JacketUrls.getSocialRedirectUrl());
            }
            this.webView.display();
        } catch (Exception e) {
        }
        try {
            // titleView is looked up again because the first block can fail before setting it, and
            // the drawer open listener needs it.
            this.titleView = (TextView) activity.findViewById(R.id.ggee_menu_main_game_title);
            this.drawer = (ExtSlidingDrawer) activity.findViewById(R.id.ggee_menu_main);
        } catch (Exception e) {
        }
        this.drawer.animateOpen();
        // These listeners keep menuOpen and the section images in step with the drawer;
        // GameMenuHandler reads menuOpen.
        this.drawer.setOnDrawerOpenListener(new GameMenuDrawerOpenListener(this));
        this.drawer.setOnDrawerCloseListener(new GameMenuDrawerCloseListener(this));
        try {
            // Header and content each get a GameMenuTouchListener, so a vertical fling on either
            // becomes a handler message that opens or closes the drawer.
            activity.findViewById(R.id.ggee_menu_main_header_layout).setOnTouchListener(new GameMenuTouchListener(this));
            activity.findViewById(R.id.ggee_content).setOnTouchListener(new GameMenuTouchListener(this));
            activity.findViewById(R.id.ggee_menu_main_btn_start).setOnClickListener(new GameMenuStartListener(this));
            activity.findViewById(R.id.ggee_menu_main_btn_update).setOnClickListener(new GameMenuUpdateListener(this));
            activity.findViewById(R.id.ggee_menu_main_btn_share).setOnClickListener(new GameMenuShareListener(this));
            TextView splashTitle = (TextView) activity.findViewById(R.id.ggee_menu_main_game_title);
            // The splash is given the title view before it is started.
            GameMenuSplash splash = (GameMenuSplash) activity.findViewById(R.id.ggee_game_menu_layout_splash);
            splash.set(splashTitle);
            splash.start();
        } catch (Exception e) {
        }
    }

    /**
     * Passes the key to the web view; errors, including a web view not yet created, are ignored.
     */
    public final void forwardKeyEvent(KeyEvent event) {
        try {
            this.webView.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
    }

    // packageName holds "package/activity"; on failure the uri is opened in a browser instead
    public final void launchGame(String packageName, String uri) {
        try {
            // Example: "pkg/pkg.Main" gives package "pkg" and class "pkg.Main"; a string with no
            // '/' makes packages[1] throw, which leads to the browser path.
            String[] packages = packageName.split("/");
            // Same package as this app: no activity is started, onGameMessage gets gameId, and
            // arguments are kept.
            if (this.context.getPackageName().equals(packages[0])) {
                onGameMessage(this.gameId);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(packages[0], packages[1]);
            // NEW_TASK is needed when starting from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TOP, so if the target activity is already in its task, the activities above it
            // are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("playtype", "direct");
            if (this.arguments != null) {
                intent.putExtra("arguments", this.arguments);
            }
            // Arguments serve one launch only; they are cleared before startActivity, so a failed
            // start also loses them.
            this.arguments = null;
            this.context.startActivity(intent);
        } catch (Exception e) {
            // Any failure above (bad packageName, unknown activity, no context) opens uri with
            // ACTION_VIEW instead; if that also fails it is only logged.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            try {
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(browserIntent);
            } catch (Exception e2) {
                Logger.error("jacket_browserLaunch url:" + uri + " error:" + e2);
            }
        }
    }

    /**
     * Sets urlLoaded so later HELP and SETTING pages drop the referer code; a null url becomes an
     * empty query. The web view is reset, given the url as its query, then loaded through the
     * social redirect URL or shown its offline page.
     */
    public final void loadUrl(String gameMenuUrl) {
        String url;
        this.urlLoaded = true;
        if (gameMenuUrl == null) {
            url = "";
        } else {
            url = gameMenuUrl;
        }
        this.webView.reset();
        this.webView.setQuery(url);
        if (!RequestQuery.isNetworkConnected((ConnectivityManager) this.context.getSystemService("connectivity"))) {
            this.webView.showOfflinePage();
        } else {
            this.webView.loadPage(JacketUrls.getSocialRedirectUrl());
        }
        this.webView.display();
    }

    /**
     * Same behaviour as forwardKeyEvent.
     */
    public final void redispatchKeyEvent(KeyEvent event) {
        try {
            this.webView.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Builds one dialog whose No button only dismisses, then acts on the item id: 0, 2 and 3 ask
     * for confirmation first, 1 and 7 load a menu page, 4 reloads, 5 shows the license dialog, 8
     * closes. Returns true only for 0, 1 and 7; every other id, unknown ones included, returns
     * false.
     */
    public final boolean handleMenuItem(Context context, MenuItem item, String dialogTitle) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        DialogUtils.blockSearchKey(alert);
        alert.setTitle(dialogTitle);
        alert.setNegativeButton(context.getString(R.string.ggee_Main_No), null);
        switch (item.getItemId()) {
            case 0:
                alert.setMessage(context.getString(R.string.ggee_jacket_webview_clean_message));
                alert.setPositiveButton(context.getString(R.string.ggee_Main_Yes), new GameMenuClearCacheListener(this));
                alert.show();
                return true;
            case 1:
                String param = "";
                try {
                    if (!this.urlLoaded) {
                        // Before any loadUrl call the query is
                        // "targetPageCode=HELP&refererPageCode=1"; afterwards it is just
                        // "targetPageCode=HELP".
                        param = String.valueOf("") + "targetPageCode=HELP" + "&refererPageCode=1";
                    } else {
                        param = String.valueOf("") + "targetPageCode=HELP";
                    }
                    this.webView.setQuery(param);
                    this.webView.loadPage(JacketUrls.getSocialRedirectUrl());
                    return true;
                } catch (Exception e) {
                    return true;
                }
            case 2:
                alert.setMessage(context.getString(R.string.ggee_jacket_webview_game_init_message));
                alert.setPositiveButton(context.getString(R.string.ggee_Main_Yes), new GameMenuInitListener(this));
                alert.show();
                return false;
            case 3:
                alert.setMessage(context.getString(R.string.ggee_MainFinish_Title));
                alert.setPositiveButton(context.getString(R.string.ggee_Main_Yes), new GameMenuFinishListener(this));
                alert.show();
                break;
            case 4:
                try {
                    this.webView.reload();
                    break;
                } catch (Exception e2) {
                    break;
                }
            case 5:
                new com.norratro.utils.support.LicenseDialog(context).show();
                break;
            case 7:
                String param2 = "";
                try {
                    if (!this.urlLoaded) {
                        // Same referer rule as the HELP page.
                        param2 = String.valueOf("") + "targetPageCode=SETTING" + "&refererPageCode=1";
                    } else {
                        param2 = String.valueOf("") + "targetPageCode=SETTING";
                    }
                    this.webView.setQuery(param2);
                    this.webView.loadPage(JacketUrls.getSocialRedirectUrl());
                    return true;
                } catch (Exception e3) {
                    return true;
                }
            case 8:
                onClose();
                break;
        }
        return false;
    }

    /**
     * Help, one finishing item, refresh and settings go in the top menu, and a "more" submenu with
     * id 6 holds clear-cache and, when isEnableReinit is true, re-init. isProvideMenu chooses item
     * 8, which calls onClose directly, over item 3, which asks for confirmation first.
     */
    public static void addOptionsMenu(Menu menu, boolean isEnableReinit, boolean isProvideMenu) {
        menu.add(0, 1, 0, R.string.ggee_jacket_webview_help).setIcon(R.drawable.ggee_menu_help);
        if (isProvideMenu) {
            menu.add(0, 8, 0, R.string.ggee_jacket_webview_close).setIcon(R.drawable.ggee_menu_finish);
        } else {
            menu.add(0, 3, 0, R.string.ggee_MainFinish_OKButton).setIcon(R.drawable.ggee_menu_finish);
        }
        menu.add(0, 4, 0, R.string.ggee_jacket_webview_refresh).setIcon(R.drawable.ggee_menu_refresh);
        menu.add(0, 7, 0, R.string.ggee_jacket_webview_setting).setIcon(R.drawable.ggee_menu_manage);
        SubMenu submenu = menu.addSubMenu(0, 6, 0, R.string.ggee_Main_more_menu);
        submenu.setIcon(R.drawable.ggee_menu_more);
        submenu.add(0, 0, 0, R.string.ggee_jacket_webview_clean);
        if (isEnableReinit) {
            submenu.add(0, 2, 0, R.string.ggee_jacket_webview_game_init);
        }
    }
}
