/*
 * Receives result callbacks from the mm.purchasesdk billing SDK and logs each stage. A billing
 * result of 102 or 104 forwards the returned Paycode to the Unity "Store" object's iap_callback
 * method. Any other billing code shows a long toast with the SDK's reason text for that code.
 * Query results are gathered into a message string, and unsubscribe results are only logged.
 */
package com.brivelor.kiitochina.zombietoss.mm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    /**
     * Used only to show the billing-failure toast, so it must be a context that can show a Toast.
     */
    private Context mContext;

    public IAPListener(Context ctx) {
        this.mContext = ctx;
    }

    @Override
	public void onAfterApply() {
		Log.d(TAG, "onAfterApply");
	}

	@Override
	public void onAfterDownload() {
		Log.d(TAG, "onAfterDownload");
	}

	@Override
	public void onBeforeApply() {
		Log.d(TAG, "onBeforeApply");
	}

	@Override
	public void onBeforeDownload() {
		Log.d(TAG, "onBeforeDownload");
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG,"Init finish, status code = " + code);
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
        // Only these two codes take the success path; every other code goes to the failure toast.
        if (code == 102 || code == 104)  {
            if (arg1 != null) {
		        // The map is raw, so the value is cast; a non-String Paycode would throw
		        // ClassCastException.
		        String paycode = (String)arg1.get("Paycode");
                // With a missing or empty Paycode nothing is sent to Unity and no toast is shown
                // either.
                if (! TextUtils.isEmpty(paycode)) {
                    // 购买成功
                    UnityPlayer.UnitySendMessage("Store", "iap_callback", paycode);
                }
            }
        } else {
            // 购买失败
            String payfailmsg = "订购失败：" + Purchase.getReason(code);
            Toast.makeText(mContext, payfailmsg, Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
        String msg;
		if (code == 101) {
			msg = "查询成功,该商品已购买";
            String leftday = (String)arg1.get("LeftDay");
            // Fields that are null, empty or only whitespace are left out of the message.
            if (null != leftday && leftday.trim().length() !=0) 
                msg = msg + ",剩余时间 ： "+ leftday;
                
            String orderID = (String)arg1.get("OrderId");
            if (null != orderID && orderID.trim().length() != 0) 
                msg = msg + ",OrderID ： "+ orderID; 

            String paycode = (String)arg1.get("Paycode");
            if (null != paycode && paycode.trim().length() != 0) 
                msg = msg + ",Paycode:"+ paycode;
		} else {
			msg = "查询结果：" + Purchase.getReason(code);
		}
	}
	
	@Override
	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
		Log.d(TAG,result);
	}
}
