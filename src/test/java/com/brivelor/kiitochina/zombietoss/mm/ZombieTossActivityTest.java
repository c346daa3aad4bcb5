/*
 * Starts ZombieTossActivity and checks its startup logs and the three routes of the static pay
 * entry point. An ordinary order code goes through billing. "0" opens the promotion screen. An
 * empty code only logs. Before each test the static isInitilized flag is reset by reflection so
 * initialisation runs again, and the main looper is idled so work posted during creation has run
 * before any assertion.
 */
package com.brivelor.kiitochina.zombietoss.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZombieTossActivityTest {
    ZombieTossActivity game;

    @Before
    public void start() throws Exception {
        // the game initialises once per process; each test starts it afresh
        Field initialised = ZombieTossActivity.class.getDeclaredField("isInitilized");
        // The field is private, so it needs setAccessible. get(null) works because the field is
        // static.
        initialised.setAccessible(true);
        ((AtomicBoolean) initialised.get(null)).set(false);
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(ZombieTossActivity.class).setup().get();
        // This runs callbacks posted during setup, such as the billing init result that the third
        // assertion of the first test reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAsUnityActivityWithBilling() {
        assertSame(game, UnityPlayer.currentActivity);
        // get(0) reads the first entry logged under each tag, so the register call and the init
        // result must be the first logs of their kind.
        assertTrue(ShadowLog.getLogsForTag("CnAgent").get(0).msg.startsWith("register"));
        assertEquals("Init finish, status code = 100", ShadowLog.getLogsForTag("IAPListener").get(0).msg);
    }

    @Test
    public void payOrdersThroughBilling() {
        // The order was never marked paid, so billing fails. The failure toast carries the error
        // text and Unity receives nothing.
        ZombieTossActivity.pay("30000000000001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订购失败：order not paid", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.messages.isEmpty());

        // markPaid makes the next pay for this code succeed. Unity then gets iap_callback with the
        // same order code.
        Purchase.markPaid("30000000000002");
        ZombieTossActivity.pay("30000000000002");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Store.iap_callback(30000000000002)", UnityPlayer.messages.get(0));
    }

    @Test
    public void payCodeZeroOpensPromotionAndEmptyCodeOnlyLogs() {
        // An empty code starts no activity and shows no toast.
        ZombieTossActivity.pay("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());

        // "0" is the special code that launches PromotionActivity instead of billing.
        ZombieTossActivity.pay("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PromotionActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
