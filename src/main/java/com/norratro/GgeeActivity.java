/*
 * Runs the ticket flow for the app set up in GgeeSdk, so GgeeSdk.createInstance must have been
 * called first. onCreate checks the application, service and server ids and copies them into
 * ServerUrls, ServiceSettings and RequestQuery. The GameBox service then goes to TicketLauncher.
 * Every other service runs prepareStorage and then either shows a login web view or calls
 * launchTicket, depending on whether the API URL already has a login. The options menu, the back
 * key and pause/resume go to ticketUi when it is non-null; otherwise the activity shows a license
 * dialog and uses the default Activity handling.
 */
package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.ticket.TicketGameLauncher;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.ticket.TicketLauncher;
import com.norratro.ticket.TicketLoaderWebView;
import com.norratro.ticket.helper.TicketHelper;
import com.norratro.utils.support.DialogUtils;
import com.norratro.utils.support.LicenseDialog;
import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;
import com.norratro.utils.net.RequestQuery;
import com.norratro.utils.net.SessionKeyManager;

import java.io.File;

public class GgeeActivity extends Activity
{
    /**
     * Server mode passed to ServerUrls.setServer: 0 for the Japan service, 1 for GameBox and 2 for
     * any other service id.
     */
    private int            serviceMode;

    /**
     * Set from ServiceSettings in onCreate before prepareStorage runs, because prepareStorage
     * passes it to every session cookie sync.
     */
    String                 apiUrl;
    /**
     * Set to this activity at the start of onCreate and used for storage paths, preferences and
     * menu handling.
     */
    private Context        context       = null;

    /**
     * Host handed to TicketLoaderWebView.init; it is created only when all three ids are valid.
     */
    com.norratro.ticket.TicketHost ticketCallback= null;
    /**
     * Listener shared by the launcher and the login web view; its launchTicket is called directly
     * when a login already exists.
     */
    TicketGameLauncher     ticketListener= null;
    /**
     * When non-null, takes over the options menu, BACK key events and the shortcut pending state;
     * each handler below checks it first.
     */
    TicketGameMenu         ticketUi      = null;

    /**
     * Returns true only when TicketHelper.checkSdCard accepts the storage. It then clears the web
     * cache, calls syncSessionCookie with apiUrl and each old API host, and makes sure the storage
     * directory has a data folder and a .nomedia file; a failure to create .nomedia is ignored and
     * still yields true.
     */
    private boolean prepareStorage()
    {
        boolean ret = false;

        if (TicketHelper.checkSdCard(GgeeActivity.this, GgeeActivity.this) == true)
        {
            RequestQuery.clearWebCache(GgeeActivity.this, "YOUR_CACHE_KEY");

            // The cookie sync is skipped entirely when getOldApiUrls returns null.
            if (ServiceSettings.getInstance().getOldApiUrls() != null)
            {
                String[] hosts = ServiceSettings.getInstance().getOldApiUrls();
                for (String h : hosts)
                    SessionKeyManager.syncSessionCookie(apiUrl, h);
            }

            String path = TicketHelper.getStorageDir(context) + "/data";
            File dir = new File(path);
            // mkdirs also creates the missing parent storage directory, which the .nomedia file
            // below needs.
            if (dir.isDirectory() == false) {
                new File(path).mkdirs();
            }

            // A .nomedia file tells the Android media scanner to skip the files in this directory.
            File priv = new File(TicketHelper.getStorageDir(context) + "/.nomedia");
            if (priv.isFile() == false) {
                try {
                    priv.createNewFile();
                } catch (Exception e) {
                }
            }

            ret = true;

        }

        if(ret == false) return false;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        boolean check = false;

        Logger.debug("onCreate");

        context = this;

        // Any exception in this block ends in the catch below, which restarts the intent and kills
        // the process; a null GgeeSdk instance from a missing createInstance call ends there too.
        try
        {
            GgeeSdk sdk = GgeeSdk.getInstance();

            // Map the service id to the server mode
            if(sdk.getServiceId()==GgeeSdk.SERVICE_ID_JAPAN)
                serviceMode = 0;
            else if(sdk.getServiceId()==GgeeSdk.SERVICE_ID_GAMEBOX)
                serviceMode = 1;
            else
                serviceMode = 2;

            // All three ids must differ from INVALID_ID; the application id is a string, so it is
            // compared with "-1", the text form of INVALID_ID.
            if (!sdk.getApplicationId().equals(Integer.toString(GgeeSdk.INVALID_ID)) && sdk.getServiceId() != GgeeSdk.INVALID_ID && sdk.getServerId() != GgeeSdk.INVALID_ID) {
                check = true;
            } else {
                // Only the first invalid id in the order application, service, server is reported;
                // with both service and server invalid, the dialog says "Service ID is Invalid!!".
                String cause = "";
                if (sdk.getApplicationId().equals(Integer.toString(GgeeSdk.INVALID_ID))) {
                    cause = "Application ID is Invalid!!";
                } else if (sdk.getServiceId() == GgeeSdk.INVALID_ID) {
                    cause = "Service ID is Invalid!!";
                } else if (sdk.getServerId() == GgeeSdk.INVALID_ID) {
                    cause = "Server ID is Invalid!!";
                }
                DialogUtils.showMessage(GgeeActivity.this, GgeeActivity.this, cause);
            }

            if (check == true) {
                // CookieSyncManager.getInstance throws when no instance exists yet, so the catch
                // creates one before any web view or cookie sync needs it.
                try {
                    CookieSyncManager.getInstance();
                } catch (Exception e) {
                    Logger.debug("CookieSyncManager.createInstance");
                    CookieSyncManager.createInstance(GgeeActivity.this);
                }

                // The SB server always uses mode 0 and the Japan service, whatever service id the
                // SDK holds; other servers use serviceMode and the SDK's own service id.
                if(GgeeSdk.getInstance().getServerId()==GgeeSdk.SERVER_ID_SB)
                {
                    ServerUrls.getInstance().setServer(GgeeSdk.getInstance().getServerId(), 0);
                    ServiceSettings.getInstance().setService(GgeeSdk.SERVICE_ID_JAPAN);
                    ServiceSettings.getInstance().setAppId(GgeeSdk.getInstance().getApplicationId());
                }
                else
                {
					ServerUrls.getInstance().setServer( GgeeSdk.getInstance().getServerId(), serviceMode );
					ServiceSettings.getInstance().setService( GgeeSdk.getInstance().getServiceId());
					ServiceSettings.getInstance().setAppId( GgeeSdk.getInstance().getApplicationId());
				}
                // Every request gets the SDK version code, and the SDK version name under the key
                // dalvikVersion.
                RequestQuery.initQueryParams(this, GgeeSdk.getInstance().getSdkVersionCode());
                RequestQuery.addDefaultQuery("dalvikVersion=" + GgeeSdk.getInstance().getSdkVersionName());

                // Both objects are built before the branch, so the launcher, the web view and the
                // logged-in path all share the same listener.
                ticketCallback = new TicketHost(this);
                ticketListener = new TicketMenuController(this,this);

                if(GgeeSdk.getInstance().getServiceId()==GgeeSdk.SERVICE_ID_GAMEBOX)
                {
                    new TicketLauncher(this, ticketListener).launch();
                }
                else
                {
                    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                    apiUrl = ServiceSettings.getInstance().getApiUrl();
                    boolean bStartingTask = true;
                    // Applies to an intent that has no "timeout" extra and carries
                    // FLAG_ACTIVITY_NEW_TASK while this activity is not the task root; such a
                    // start just finishes.
                    if (!getIntent().hasExtra("timeout") && isTaskRoot() == false && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                        // Finish this Activity when this Activity was started from notification
                        Logger.debug("intent finish");
                        finish();
                        bStartingTask = false;
                    } else if (isTaskRoot() == false && getIntent().getFlags() == 0 && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        // Started from the browser: restart the intent in its own task
                        Logger.debug("get back from browser");
                        // A VIEW intent with no flags that arrives while not at the task root is
                        // sent again with NEW_TASK and REORDER_TO_FRONT, after first_dl is set to
                        // an empty string; this instance then finishes.
                        Intent i = getIntent();
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        PrefStore.putString(context, "first_dl", "", "YOUR_PREF_KEY" );
                        startActivity(i);
                        finish();
                        bStartingTask = false;
                    }

                    // bStartingTask stays true only when neither redirect branch ran; if
                    // prepareStorage then returns false, no content view is set.
                    if (bStartingTask && this.prepareStorage()) {
                        if (TicketHelper.isLoggedIn(context, ServiceSettings.getInstance().getApiUrl()) == false) {
                            // With no login for the current API URL, a full-size
                            // TicketLoaderWebView is added to the layout. It is initialized with
                            // the launching intent, the app id, the progress bar and both
                            // callbacks before loadLoginPage is called.
                            setContentView(R.layout.ggee_ticket);
                            RelativeLayout view = (RelativeLayout) findViewById(R.id.ggee_ticket_webview);
                            TicketLoaderWebView tlwView = new TicketLoaderWebView(this);
                            view.addView(tlwView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));

                            ProgressBar bar = (ProgressBar) findViewById(R.id.ggee_progressbar);
                            tlwView.init(getIntent(), GgeeSdk.getInstance().getApplicationId(), bar, ticketCallback, ticketListener);
                            tlwView.loadLoginPage();
                        } else {
                            ticketListener.launchTicket();
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            // The activity finishes and sends its own intent again; killProcess then ends this
            // process even if that restart threw.
            Logger.error("onCreate error e:" + e.toString());
            Logger.error("********************* setView error:" + e.toString());
            try {
                Intent intent = this.getIntent();
                finish();
                startActivity(intent);
            } catch (Exception e2) {}
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // With ticketUi set, TicketGameMenu fills the menu; otherwise a single license item with
        // id MENU_ID_TICKET_SETTING is added. Returning true always shows the menu.
        if (ticketUi != null)
        {
            TicketGameMenu.addOptionsMenu(menu, true, false);
        }
        else
        {
            menu.add(0, MENU_ID_TICKET_SETTING, 0, R.string.ggee_Main_about_licenses).setIcon(R.drawable.ggee_menu_info_details);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug("onKeyDown:" + keyCode + " " + event);

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // The BACK case has no break, so control falls into default; in both cases the event
            // also goes to super.onKeyDown.
            if (ticketUi != null)
            {
                ticketUi.forwardKeyEvent(event);
            }

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = true;

        Logger.debug("onKeyUp:" + keyCode + " " + event);

        switch (keyCode)
        {
        // BACK always returns true, because the result of super.onKeyUp is ignored here; other
        // keys return what super returns.
        case KeyEvent.KEYCODE_BACK:
            if (ticketUi != null)
            {
                ticketUi.redispatchKeyEvent(event);
            }
            else
            {
                super.onKeyUp(keyCode, event);
            }
            break;

        default:
            ret = super.onKeyUp(keyCode, event);
            break;
        }

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Returns false in every case, so the selection is never reported as consumed.
        if (ticketUi != null)
        {
            ticketUi.handleMenuItem(context, item, GgeeSdk.getInstance().getApplicationName());
            
        }
        else
        {
            switch (item.getItemId())
            {
                // Only the license item is handled; any other id does nothing.
                case MENU_ID_TICKET_SETTING:
                    LicenseDialog licenseDialog = new LicenseDialog(this);
                    licenseDialog.show();
                    break;
            }
        }

        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Logger.debug("onPause");

        if (ticketUi != null)
        {
            // Shortcut handling is marked pending while paused, and onResume clears it again.
            ticketUi.setShortcutPending(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Logger.debug("Resume");

        if (ticketUi != null)
        {
            ticketUi.setShortcutPending(false);
        }
    }

    /**
     * Menu.FIRST is 1, so this id is 5.
     */
    private static final int MENU_ID_TICKET_SETTING   = (Menu.FIRST + 4);
}
