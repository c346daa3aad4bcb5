/*
 * A Unity host activity that registers the CnAgent collector and sets up the mm purchase SDK. It
 * also exposes static init and pay methods that take their activity from
 * UnityPlayer.currentActivity. init runs its setup once per process and posts the Purchase
 * creation and listener setup to the main looper. pay calls init, then posts a main-thread
 * runnable that either opens PromotionActivity for pay code "0" or orders the pay code through the
 * shared Purchase and IAPListener.
 */
package com.brivelor.kiitochina.zombietoss.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brivelor.cloud.cncollector.CnAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class ZombieTossActivity extends UnityPlayerActivity {
    public static final String TAG = "ZombieTossActivity";

    /**
     * Assigned inside the runnable that init posts, so it stays null until that runnable has run
     * on the main thread.
     */
    public static Purchase purchase;
    public static OnPurchaseListener iapListener;

    private static AtomicBoolean isInitilized = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public static void init() {
        // compareAndSet lets only the first caller in the process run the setup, even when several
        // threads call init.
        if (isInitilized.compareAndSet(false, true)) {
            final Activity context = UnityPlayer.currentActivity;
            if (context == null) {
                Log.e(TAG, "UnityPlayer.currentActivity is null");
            } else {
                CnAgent.register(context.getApplicationContext());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        purchase = Purchase.getInstance();
                        purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");

                        iapListener = new IAPListener(context);
                        purchase.init(context, iapListener);
                    }
                });
            }
        }
    }

    public static void pay(final String payCode) {
        final Activity context = UnityPlayer.currentActivity;
        // With no current activity or an empty pay code, the call only logs and returns.
        if (context == null || TextUtils.isEmpty(payCode)) {
            Log.e(TAG, "UnityPlayer.currentActivity is null");
        } else {
            // Both runnables are queued on the same main looper in order, so a setup runnable
            // posted by this init call runs before the order below and purchase is set by then.
            init();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // "0" is not sent to billing; it opens the promotion-code screen instead.
                    if("0".equals(payCode)) {
                        context.startActivity(new Intent(context, PromotionActivity.class));
                    } else {
                        purchase.order(context, payCode, iapListener);
                    }
                }
            });
        }
    }
}
