/*
 * Once created, the service becomes BillingHelper's context, listens for the store's three billing
 * broadcasts and binds the store's billing service. The connection callbacks set and clear
 * BillingHelper's service reference. Each broadcast goes to a matching BillingHelper method.
 * Destroying the service removes the receiver and the binding and clears the reference, so
 * BillingHelper's requests return null until the service is created and bound again.
 */
package com.valdelio.AndroidIAP;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.market.billing.service.MarketBillingServiceStub;

/**
 * Started by AndroidIAP.StartIAPWithDelegate: binds the store's billing service for BillingHelper
 * and passes the store's broadcasts (response codes, purchase notifications, purchase states) to it.
 */
public class BillingService extends Service implements ServiceConnection {

	private final BroadcastReceiver mStoreReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
				// A missing response code falls back to RESULT_ERROR's ordinal.
				BillingHelper.responseCodeReceived(intent.getLongExtra("request_id", -1),
						intent.getIntExtra("response_code", C.ResponseCode.RESULT_ERROR.ordinal()));
			} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
				BillingHelper.getPurchaseInformation(intent.getStringExtra("notification_id"));
			} else {
				// Any other action reaching here is PURCHASE_STATE_CHANGED, since the filter
				// admits only three actions.
				BillingHelper.purchaseStateChanged(intent.getStringExtra("inapp_signed_data"),
						intent.getStringExtra("inapp_signature"));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BillingHelper.mContext = this;
		IntentFilter filter = new IntentFilter("com.android.vending.billing.RESPONSE_CODE");
		filter.addAction("com.android.vending.billing.IN_APP_NOTIFY");
		filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		// The store is another app: from Android 13 on, the receiver must say it takes others' broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mStoreReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mStoreReceiver, filter);
		}
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		// the billing service is in the store app's package
		bind.setPackage("com.android.vending");
		// A failed bind leaves BillingHelper.mService null, so its requests return null.
		if (!bindService(bind, this, Context.BIND_AUTO_CREATE)) {
			AndroidIAP.DebugLog("Could not bind the store's billing service");
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// asInterface turns the binder into the service interface that BillingHelper sends its
		// requests through.
		BillingHelper.mService = MarketBillingServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		BillingHelper.mService = null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mStoreReceiver);
		unbindService(this);
		BillingHelper.mService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means other components can start and stop this service but not bind to
		// it.
		return null;
	}
}
