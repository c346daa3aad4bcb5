/*
 * Drives the promotion-code screen against the local StandInServer. Each test types a user and a
 * code, clicks OK, and then checks one of two outcomes: a message sent through UnityPlayer with
 * the screen finishing, or a toast with the screen staying open. Setup starts the server and
 * clears UnityPlayer.messages before building the activity, so get(0) only ever sees what the
 * current test produced.
 */
package com.brivelor.kiitochina.zombietoss.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {
    /**
     * A fresh activity is built for each test, so finishing state never carries over between
     * tests.
     */
    PromotionActivity screen;

    @Before
    public void start() throws Exception {
        // The no-answer test stops the server and restarts it in a finally block, so every test
        // begins with it running.
        StandInServer.start();
        UnityPlayer.messages.clear();
        screen = Robolectric.buildActivity(PromotionActivity.class).setup().get();
    }

    /** Fills the form, presses OK and waits (bounded) for the answer to be handled. */
    void submit(String userInfo, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_user_info)).setText(userInfo);
        ((EditText) screen.findViewById(R.id.edit_code)).setText(code);
        // This is the baseline count; the wait below ends as soon as the count moves past it.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_ok).performClick();
        // The wait is bounded at 200 rounds of 50 ms, about 10 s. It ends early on a new toast or
        // once the screen is finishing. If neither happens it returns quietly and the test's
        // assertions fail instead.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            // Idling the main looper runs callbacks that the answer posted back to the UI thread,
            // such as showing the toast or finishing the activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void verifiedCodeReachesUnityAndFinishes() throws Exception {
        submit("player-1", "ZOMBIE500");
        // The accepted code's reward reaches Unity as a single message string, and it is the first
        // message since setup.
        assertEquals("Store.promotion_callback(coins:500)", UnityPlayer.messages.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedCodeShowsServerMessage() throws Exception {
        submit("player-2", "NOSUCHCODE");
        // A refusal shows the server's own text verbatim, not a local string, and the screen stays
        // open for another try.
        assertEquals("unknown code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyFieldsAndNoAnswerShowTheirStrings() throws Exception {
        // Each submit waits for its own new toast, so the latest toast always belongs to that
        // submission.
        submit("", "ZOMBIE500");
        assertEquals(screen.getString(R.string.empty_user_info), ShadowToast.getTextOfLatestToast());
        submit("player-3", "");
        assertEquals(screen.getString(R.string.empty_code), ShadowToast.getTextOfLatestToast());
        // With the server down the request gets no answer, which must map to the generic
        // unknown_error string.
        StandInServer.stop();
        try {
            submit("player-3", "ZOMBIE500");
        } finally {
            StandInServer.start();
        }
        assertEquals(screen.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // None of the three failed submissions may send anything to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
