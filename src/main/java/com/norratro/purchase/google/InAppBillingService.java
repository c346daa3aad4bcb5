package com.norratro.purchase.google;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedList;

import com.norratro.utils.common.Logger;
import com.norratro.utils.net.RequestQuery;
import com.market.billing.service.MarketBillingService;
import com.market.billing.service.MarketBillingServiceStub;

/**
 * Bridges client Messengers and MarketBilling. Requests are queued while MarketBilling is unbound
 * and submitted in arrival order once it connects.
 */
public class InAppBillingService extends Service implements ServiceConnection {

    /**
     * Clear last notification id memory.
     */
    public static void clearLastNotificationId() {
        // Afterwards the next IN_APP_NOTIFY is submitted even if it repeats the previous id.
        lastNotificationId = "";

        Logger.debug("clearLastNotificationId():sLastNotificationId=" + lastNotificationId);
    }
	/*
	 * In-App Billing
	 */
	private static MarketBillingService billingService = null;
    /**
     * Static, so requests queued by one instance survive until a connection submits them.
     */
    private static LinkedList pendingRequests = new LinkedList();
    
    /**
     * Messengers of registered clients, added and removed by ServiceHandler.
     */
    ArrayList clients;
    private Messenger messenger;
    private BillingListener listener;
    private Handler handler;
    /**
     * Set by each purchase request and cleared on PURCHASE_STATE_CHANGED when no client is
     * registered; it decides which order counts as the current billing.
     */
    static String paymentId = "";
    private static String lastNotificationId = "";
    /**
     * MarketBilling sends its notifications as broadcasts to this package; they are handled as
     * onStart would handle them.
     */
    private final BroadcastReceiver marketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A startId of -1 means no request created here leads onServiceConnected to call
            // stopSelf.
            onStart(intent, -1);
        }
    };


    public InAppBillingService() {
        clients = new ArrayList();
        listener = new ServiceListener(this);
        handler = new ServiceHandler(this);
    }


/*
 * Message
 */
    /**
     * Send message to all registered clients.
     * 
     * @param msg Message to the clients
     */
    void sendToClients(Message msg) {
        // Iterates from the end so that removing a dead client does not skip the next one.
        int i = -1 + clients.size();
        while (0 <= i) {
            Messenger client = (Messenger)clients.get(i);
            try {
                // Each client gets its own copy, since a Message cannot be sent twice.
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                /* 
                 * The client is dead; remove it from the list. 
                 */
                clients.remove(i);
            }
            i--;
        }
    }


/*
 * Billing
 */
    /**
     * Submit BillingRequest to Google In-App Billing PaaS.
     * Returns true when the request has been submitted
     * or the binding to MarketBillingService has been started.
     *  
     * @param request BillingRequest. 
     * @return the submission is succeeded or not.
     */
    boolean submitRequest(BillingRequest request) {
        // False when run threw RemoteException, or when the queued request could not start a bind;
        // in both cases the request was not run.
        boolean result = false;
        
        if (null != this.billingService) {
            try {
                /*
                 * Submit request to GoogleIn-App Billing PaaS.
                 */
                Message msg = request.run(billingService);
                if (null != msg) {
                    /* 
                     * Send an immediate response to the clients. 
                     */
                    sendToClients(msg);
                }
                // True even when run returned no message; the answer may still come through a
                // RESPONSE_CODE broadcast.
                result = true;
                
            } catch (RemoteException e) {
                /*
                 * In case of RemoteException, send response 
                 * to the clients immediately.
                 */
                Message msg = Message.obtain(null, 8224);
                sendToClients(msg);
            }
        
        } else {
            /*
             * In case of BillingService hasn't been binded,
             * bind BillingService.
             */
            pendingRequests.add(request);
            // The request stays queued even if the bind fails.
            result = bindBillingService();
        }
        
        return result;
    }
    
    /**
     * Bind to MarketBillingService
     * 
     * @return the binding is succeeded or not.
     */
    final boolean bindBillingService() {
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        // An implicit service intent is refused since API 21; the billing service is in the store app's package.
        intent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it is not running; the connection arrives
        // later in onServiceConnected.
        boolean result = bindService(intent, this, Context.BIND_AUTO_CREATE);
            
        return result;
    }

    
/*
 * InAppBillingService
 */
    /**
     * from Service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("onBind()");
        return messenger.getBinder();
    }

    /**
     * from Service.
     */
    @Override
    public void onCreate() {
        Logger.debug("onCreate()");
        super.onCreate();
        
        RequestQuery.initDefaultQuery(this);
        
        // The messenger must exist before onBind hands out its binder.
        messenger = new Messenger(handler);
        
        IntentFilter filter = new IntentFilter("com.android.vending.billing.IN_APP_NOTIFY");
        filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
        filter.addAction("com.android.vending.billing.RESPONSE_CODE");
        // From API 33 the exported flag is passed because these broadcasts come from another app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(marketReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(marketReceiver, filter);
        }
    }
    
    
    /**
     * from Service.
     */
    @Override
    public void onDestroy() {
        Logger.debug("onDestroy()");
        super.onDestroy();
        unregisterReceiver(marketReceiver);
        
        try {
            // unbindService throws IllegalArgumentException when not bound, so billingService is
            // cleared only after a successful unbind.
            unbindService(this);
            /* The next instance binds again instead of using the unbound service. */
            billingService = null;

        } catch (IllegalArgumentException e) {
            /* 
             * The connection is not bound; nothing to unbind. 
             */
            ;
        }
    }
    

    /**
     * from ServiceConnection.
     * In case of MarketBilling is binded, submit pending requests.
     */
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        Logger.debug("onServiceConnected()");
        
        /* 
         * Keep the remote obtained from onServiceConnected() of the connection. 
         * for using MarketBilling.
         */
        billingService = MarketBillingServiceStub.asInterface(arg1);
        // Highest startId among the submitted requests; it stays -1 when none came from a system
        // onStart.
        int startId = -1;
        
        /*
         * Submit the pending requests already received from App.
         * from pendingRequest, take out every BillingRequest and
         * submit BillingRequest to Google Billing PaaS. 
         * 
         * In case of submission is failed,
         * bind MarketBillingService again and stop submitting. 
         */
        for (; ;) {
            // peek before remove keeps a failed request at the head of the queue, so it is retried
            // first on the next connection. billingService is already set, so submitRequest runs
            // the request instead of queueing it again.
            BillingRequest request = (BillingRequest)this.pendingRequests.peek(); 
            if (null == request) 
                break;
            if (submitRequest(request)){
            	this.pendingRequests.remove();
            	if ( startId < request.getStartId() ){
            		startId = request.getStartId();
            	}
            } else {
                // Stops draining; the remaining requests wait for the next onServiceConnected.
                bindBillingService();
                return;
            }
        }
        
        /*
         * Stop the own service when service is binded from onStart().
         */
        if ( 0 <= startId ){
	        // stopSelf is called only after every queued request has been submitted.
	        Logger.debug("stopSelf()");
	        stopSelf();
        }
    }

    /**
     * from ServiceConnection.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Logger.debug("onServiceDisconnected():from the MarketBillingService");
        
        // Cleared so that later submissions queue and rebind instead of calling a dead remote.
        billingService = null;
        /*
         * Send error message to every client.
         */
        Message msg = Message.obtain(null, 8320);
        sendToClients(msg);
    }
    
    /**
     * from Service.
     * Receive the billing notification and response message from MarketBilling.
     * 
     * @param intent the information from MarketBilling.
     * @param startId the sequence number.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug("onStart()");
        String action = intent.getAction();
        
        Logger.debug("action=" + action);
        if ( "com.android.vending.billing.IN_APP_NOTIFY".equals(action) ) {
            /* 
             * A purchase notification: request its purchase information. 
             */
            String notificationId = intent.getStringExtra("notification_id");
            // A second arrival of the same id is dropped and clears the memory, so a third arrival
            // is submitted again. Ids are compared only with the last one, not with older ones.
            Logger.debug("getPurchaseInformation():notificationId=" + notificationId + " sLastNotificationId=" + lastNotificationId);
            /*
             * Skip a notification id that has already been submitted.
             */
            if ( !notificationId.equals(lastNotificationId) ) {
            	lastNotificationId = notificationId;
                GetPurchaseInfoRequest request = 
                    new GetPurchaseInfoRequest( this.getApplicationContext(), startId, new String[] {notificationId} );
                if ( !submitRequest(request) ){
                    /*
                     * The message was not submitted.
                     * Clear the memory. 
                     */
                    clearLastNotificationId();
                }

            } else {
                /*
                 * The message has been submitted already.
                 * Clear the memory. 
                 */
                clearLastNotificationId();
            }
            
        } else if ( "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action) ) {
            /* 
             * The purchase state has changed. 
             */
            Logger.debug("mClient.size(): " + clients.size());
            
            // A token from StringTokenizer is never empty, so with paymentId "" every order is
            // handled as a recovered purchase.
            if (0 >= clients.size()) {
            	/* 
            	 * No client is registered, so this purchase is not
            	 * handled as the current billing.
            	 */
            	paymentId = "";
            }
            
            /*
             * Parse JSON in the notification,
             * coins are added to user.
             */
            PurchaseProcessor processor = new PurchaseProcessor(this.getApplicationContext(), intent, listener, paymentId);
            // RESULT_OK only means the orders were handed to a worker thread; their results come
            // later through the listener.
            PurchaseResult resultCode = processor.processIntent();
            
            Logger.debug("chargeCoin.doCharge():resultCode=" + resultCode);
            
            switch(resultCode) {
            case RESULT_OK:
                /* 
                 * Nothing to do.
                 * Result will be notified to the clients through the listener. 
                 */
                break;
                
            case JSON_EMPTY_ERROR:
                {
                    // Every rejection is sent under the same what, with the PurchaseResult ordinal
                    // in arg1.
                    Message msg = Message.obtain(null, 8208, PurchaseResult.JSON_EMPTY_ERROR.ordinal(), 0);
                    sendToClients(msg);
                }
                break;
                
            case SIGNATURE_EMPTY_ERROR:
                {
                    Message msg = Message.obtain(null, 8208, PurchaseResult.SIGNATURE_EMPTY_ERROR.ordinal(), 0);
                    sendToClients(msg);
                }
                break;
                
            case NONCE_VERIFY_ERROR:
                {
                    Message msg = Message.obtain(null, 8208, PurchaseResult.NONCE_VERIFY_ERROR.ordinal(), 0);
                    sendToClients(msg);
                }
                break;
                
            case SIGNATURE_VERIFY_ERROR:
                {
                    Message msg = Message.obtain(null, 8208, PurchaseResult.SIGNATURE_VERIFY_ERROR.ordinal(), 0);
                    sendToClients(msg);
                }
                break;
                
            case JSON_PARSE_ERROR:
                {
                    Message msg = Message.obtain(null, 8208, PurchaseResult.JSON_PARSE_ERROR.ordinal(), 0);
                    sendToClients(msg);
                }
                break;
                
            default:
            	break;
            }
            
        } else if ( "com.android.vending.billing.RESPONSE_CODE".equals(action) ) {
            long requestId = intent.getLongExtra("request_id", -1);
            // A missing response_code is treated as RESULT_ERROR.
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            Logger.debug("checkResponseCode():requestId=" + requestId + " responseCode=" + responseCodeIndex);
            
            // Null when the request id was never registered or was already answered; clients then
            // receive nothing.
            Message msg = RequestTracker.buildResponseMessage(requestId, responseCodeIndex);
            if (null != msg) {
                sendToClients(msg);
            }
            
            // The service stops after every RESPONSE_CODE broadcast.
            Logger.debug("stopSelf()");
            stopSelf();
        }
    }

}
