/*
 * Checks which activity GgeeActivity starts on launch, depending on whether the runtime package is
 * installed and whether an encrypted session id is stored. Before each test, the SDK instance is
 * created for the gamebox service, server 1 is selected and StandInServer is started.
 * installRuntime then registers the runtime's launcher activity and can optionally write a session
 * id. started() creates GgeeActivity and polls for the first activity it starts. Without the
 * runtime the launcher opens the install URL, with a known stored id it starts the game, and
 * otherwise it starts the runtime's sign-in.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.norratro.GgeeActivity;
import com.norratro.GgeeSdk;
import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.net.TicketStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TicketLauncherTest {
    static final String GAME = "com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity";
    static final String RUNTIME = "com.acrodea.vividruntime.launcher";
    Application app;

    @Before
    public void gameBox() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before the SDK and the ticket stores are created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GgeeSdk.createInstance(app, R.xml.ggee_config, "Zombie Toss", R.drawable.ggee_icon, GAME, GgeeSdk.SERVICE_ID_GAMEBOX);
        ServerUrls.getInstance().setServer(1, 0);
        StandInServer.start();
    }

    void installRuntime(String storedSessionId) {
        ComponentName main = new ComponentName(RUNTIME, RUNTIME + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering Main with a MAIN/LAUNCHER filter is what makes the runtime look installed;
        // without it the launcher takes the store path checked in missingRuntimeOpensTheStore.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        if (storedSessionId != null) {
            // The id is written under "lsik" with the secret from TicketStore.buildSecret(), the
            // same name and secret that are read back in TicketStoreTest.
            new TicketStore("/").writeEncrypted("lsik", storedSessionId, TicketStore.buildSecret());
        }
    }

    /** What the launcher started, waiting for its sign-in thread (10 s at most). */
    Intent started() throws Exception {
        // setupActivity runs create, start and resume, so the launch decision begins here; a
        // sign-in may finish on another thread, hence the polling below.
        Activity activity = Robolectric.setupActivity(GgeeActivity.class);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs work that has been posted to the main looper, which is where a start
            // requested from the sign-in thread lands.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // On timeout the caller gets null, and its first call on the intent then throws a
        // NullPointerException.
        return null;
    }

    @Test
    public void missingRuntimeOpensTheStore() throws Exception {
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link comes from the same settings call, built from the app package and
        // "ggee-dev-app", so the launcher must pass exactly these.
        assertEquals(ServiceSettings.getInstance().getInstallUrl(app.getPackageName(), "ggee-dev-app"), store.getDataString());
    }

    @Test
    public void knownSessionSignsInAutomaticallyAndStartsTheGame() throws Exception {
        installRuntime("LSIK-GB-0001");
        assertEquals(GAME, started().getComponent().getClassName());
    }

    @Test
    public void otherwiseTheRuntimeStartsItsLogin() throws Exception {
        installRuntime(null);
        Intent login = started();
        assertEquals(RUNTIME, login.getComponent().getPackageName());
        assertEquals("signin", login.getStringArrayExtra("arguments")[1]);

        // a failed auto sign-in ends there too, with the sign-in extra, not in another sign-in
        installRuntime("LSIK-UNKNOWN");
        // started() builds a fresh GgeeActivity, so this is a second launch;
        // addActivityIfNotPresent leaves the already registered Main as it is.
        login = started();
        assertEquals(RUNTIME, login.getComponent().getPackageName());
        assertEquals("signin", login.getStringArrayExtra("arguments")[1]);
    }
}
