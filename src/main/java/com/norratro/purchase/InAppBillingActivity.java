package com.norratro.purchase;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.norratro.R;
import com.norratro.purchase.google.InAppBillingService;
import com.norratro.purchase.google.ResponseCode;
import com.norratro.utils.common.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one in-app billing purchase through a message exchange with InAppBillingService. Any
 * failure finishes with result 111 or 114, which ChargeCoinActivity maps to error dialogs.
 */
public class InAppBillingActivity extends PurchaseActivityBase implements ServiceConnection {
    int coinId;
    String itemCode;
    Messenger replyMessenger, serviceMessenger;
    String settlementType;
    /**
     * Starts empty. It is sent both inside developerPayload and as its own field, so it should be
     * set before requestPurchase.
     */
    String paymentId = "";
    private boolean bound;
    Handler replyHandler = new InAppBillingResponseHandler(this);
    private ScheduledExecutorService scheduler;

    /**
     * Reads the response code from a reply of the service.
     */
    static ResponseCode getResponseCode(Bundle bundle) {
        // A missing RESULT_CODE reads as -1 and is passed to ResponseCode.fromOrdinal as is.
        return ResponseCode.fromOrdinal(bundle.getInt("RESPONSE_CODE", -1));
    }

    /**
     * Unbinds the {@link com.norratro.purchase.google.InAppBillingService}.
     */
    final void unbindFromService() {
        // Guarded by bound, so a second call, or a call when the bind failed, does nothing.
        if (this.bound) {
            // Unregisters the reply messenger from the service.
            if (this.serviceMessenger != null) {
                // Message 33282 unregisters replyMessenger; it pairs with the 4097 registration in
                // onServiceConnected.
                Message message = Message.obtain(
                        null, 33282);
                message.replyTo = this.replyMessenger;

                try {
                    serviceMessenger.send(message);
                } catch (RemoteException e) {
                    ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.SERVICE_ERROR));
                    this.finishWithResult(111);
                }
            }

            // Unbinds from the service.
            this.unbindService(this);
            // Cleared after unbinding, so onDestroy and later calls skip unbinding again.
            this.bound = false;
        }
    }

    /**
     * Sends the purchase request for the selected coin to the service.
     */
    static void requestPurchase(InAppBillingActivity activity) {
        // The item id is "gcoin_" plus the coin id, for example coinId 100 gives "gcoin_100".
        String itemId = "gcoin_" + Integer.toString(activity.coinId);
        Bundle bundle = new Bundle();
        bundle.putString("itemId", itemId);
        // The payload joins four values with commas, so none of them should contain a comma if it
        // is split later.
        bundle.putString("developerPayload", getAccessToken() + "," + activity.itemCode + ","
                + activity.settlementType + "," + activity.paymentId);
        bundle.putString("paymentId", activity.paymentId);
        Message message = Message.obtain(null, 8194);
        message.setData(bundle);

        try {
            // Assumes the service is connected; serviceMessenger is null before onServiceConnected
            // and after a disconnect.
            activity.serviceMessenger.send(message);
        } catch (RemoteException e) {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.SERVICE_ERROR));
            activity.finishWithResult(111);
        }
    }

    /**
     * Starts the activity of the given {@link PendingIntent}.
     *
     * @param pi the {@link PendingIntent} to start
     * @return true if successful
     */
    private boolean startPendingIntent(PendingIntent pi) {
        try {
            this.startIntentSender(pi.getIntentSender(), new Intent(), 0, 0, 0);

        } catch (IntentSender.SendIntentException e) {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.SERVICE_ERROR));
            this.finishWithResult(111);
            return false;
        }

        return true;
    }

    static boolean launchPendingIntent(InAppBillingActivity activity, PendingIntent pi) {
        return activity.startPendingIntent(pi);
    }

    /**
     * Binds to the {@link com.norratro.purchase.google.InAppBillingService}.
     */
    static boolean bindToService(InAppBillingActivity activity) {
        // replyMessenger must exist before binding, because onServiceConnected sends it in the
        // registration message.
        activity.replyMessenger = new Messenger(activity.replyHandler);
        // Set at bind time, so a finish before the connection arrives still unbinds.
        activity.bound = activity.bindService(new Intent(activity.getApplicationContext(), InAppBillingService.class),
                activity, BIND_AUTO_CREATE);
        return activity.bound;
    }

    /**
     * Terminates the {@link #scheduler}, if needed.
     */
    final void stopScheduler() {
        // Covers a scheduler that was never created, which is the case until onRestart, and one
        // already stopped.
        if (this.scheduler != null && ! this.scheduler.isShutdown()) {
            this.scheduler.shutdownNow();
            Logger.info("mScheduler.shutdownNow()");
        }
    }

    /**
     * Both finish paths stop the timeout scheduler first, so the 60-second timer cannot fire after
     * a result is set.
     */
    @Override
    public final void finishWithResult(int result) {
        this.stopScheduler();
        super.finishWithResult(result);
    }

    @Override
    public final void finishWithResultIntent(int result, Intent data) {
        this.stopScheduler();
        super.finishWithResultIntent(result, data);
    }

    /**
     * Swallows every key, including back, so the user cannot leave in the middle of a purchase.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Disables all key events.
        return true;
    }

    /**
     * Starts activity process.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("onCreate()");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ggee_purchase_wait);

        // Gets extras from the intent.
        Intent intent = this.getIntent();
        boolean valid = true;

        // -1 is the missing-extra sentinel, so a real coin id of -1 would also be rejected.
        int id = intent.getIntExtra("coinId", -1);
        if (-1 == id) {
            valid = false;
        } else {
            this.coinId = id;

            // The checks run in order, and each field is stored only once the earlier ones pass.
            String code = intent.getStringExtra("itemCode");
            if (null == code || 0 == code.length()) {
                valid = false;
            } else {
                this.itemCode = code;

                String type = intent.getStringExtra("settlementType");
                if (null == type || 0 == type.length()) {
                    valid = false;
                } else {
                    this.settlementType = type;
                }
            }
        }

        if (valid) {
            // Executes a task.
            new GetPaymentIdTask(this).execute();

        } else {
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.EXTRA_INVALD));
            // Result 111 here means invalid extras; ChargeCoinActivity shows dialog 1205 for it
            // through its default case.
            this.finishWithResult(111);
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy()");
        super.onDestroy();
        // Unbinding runs after the superclass's onDestroy and is a no-op if the service was never
        // bound.
        this.unbindFromService();
    }

    @Override
    public void onRestart() {
        Logger.info("onRestart()");
        super.onRestart();

        Logger.info("Start request timer.");
        // Starts the request timer, in place of the one of an earlier restart.
        this.stopScheduler();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.schedule(
                new ActivityFinishTimeoutThread(this), 60, TimeUnit.SECONDS);
    }

    @Override
    public void onResume() {
        Logger.info("onResume()");
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("onServiceConnected()");
        // bound is also set at bind time, so unbindFromService unbinds whether or not the
        // connection has completed.
        this.bound = true;

        // Gets the messenger of the service.
        this.serviceMessenger = new Messenger(service);

        // Registers the reply messenger with the service.
        Message message = Message.obtain(
                null, 4097);
        message.replyTo = this.replyMessenger;

        try {
            this.serviceMessenger.send(message);
        } catch (RemoteException e) {
            // The service is already dead.
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.SERVICE_ERROR));
            // A failure here returns, so no start message goes to the dead service.
            this.finishWithResult(111);
            return;
        }

        // Sends the start message to the service.
        try {
            // Message 8193 starts the exchange. It is sent after registration so the reply has
            // somewhere to go.
            this.serviceMessenger.send(Message.obtain(
                    null, 8193));
        } catch (RemoteException e) {
            // The service is already dead.
            ErrorReporter.report(ErrorReporter.toErrorCode(ErrorCode.SERVICE_ERROR));
            this.finishWithResult(111);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called if the service is killed.
        Logger.info("onServiceDisconnected():from the InAppBillingService");
        // Cleared so unbindFromService skips the unregister message to a dead service.
        this.serviceMessenger = null;

        // Terminates the scheduler.
        this.stopScheduler();

        ErrorReporter.report(ErrorReporter.fromCode(8448));
        // Result 114 tells the caller the service was lost; ChargeCoinActivity shows dialog 1205
        // for it.
        this.finishWithResult(114);
    }
}
