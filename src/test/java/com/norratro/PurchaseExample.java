package com.norratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.norratro.purchase.ChargeCoinActivity;
import com.norratro.purchase.InAppBillingActivity;
import com.norratro.purchase.ItemInfoActivity;
import com.norratro.purchase.PurchaseFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the purchase screens: a host game's member (logged in, no coins) starts the
 * purchase of one item. The item screen shows a balance of 0, its Buy opens the coin screen, whose Buy
 * goes through the store's checkout, which answers unpaid. The member returns from both screens, and
 * the host's listener prints its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

	/**
	 * Every id must be a TextView. This prints, for example, "ItemInfoActivity: [name] [qty]
	 * [balance]".
	 */
	private static void show(Activity screen, int... ids) {
		StringBuilder line = new StringBuilder(screen.getClass().getSimpleName()).append(':');
		for (int id : ids) {
			line.append(" [").append(((TextView) screen.findViewById(id)).getText()).append(']');
		}
		System.out.println(line);
	}

	@Test
	public void buyAnItem() throws Exception {
		final PurchaseFlow flow = new PurchaseFlow();
		Purchase purchase = flow.purchase("sword01");
		// This replaces the listener that flow.purchase set. It prints the result and then
		// forwards it, so flow.result() still sees it.
		purchase.setResultListener(new PurchaseOnResultListener() {
			public void onResult(Purchase p, int resultCode, String lastResult, String lastMessage) {
				System.out.println("onResult: resultCode=" + resultCode + " lastResult=" + lastResult + " lastMessage="
						+ lastMessage);
				flow.onResult(p, resultCode, lastResult, lastMessage);
			}
		});
		// This calls the SDK directly rather than flow.start; resultCode is still null from
		// construction.
		GgeeSdk.getInstance().startPurchaseActivityForResult(purchase, 7);

		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		// Screens fill in their views after background work, so Buy is clicked only once it
		// exists.
		PurchaseFlow.await(() -> info.findViewById(R.id.ggee_button_buy) != null);
		show(info, R.id.ggee_item_name, R.id.ggee_item_coin_quantity, R.id.ggee_balance);
		info.findViewById(R.id.ggee_button_buy).performClick();
		ChargeCoinActivity charge = flow.next(info, ChargeCoinActivity.class);
		PurchaseFlow.await(() -> charge.findViewById(R.id.ggee_button_buy) != null);
		show(charge, R.id.ggee_button_purchase_options, R.id.ggee_button_coin_quantity);
		charge.findViewById(R.id.ggee_button_buy).performClick();
		InAppBillingActivity billing = flow.next(charge, InAppBillingActivity.class);
		// The billing screen finishes itself once the checkout answers.
		PurchaseFlow.await(billing::isFinishing);
		System.out.println("InAppBillingActivity: the store's checkout answered unpaid (result " + shadowOf(billing).getResultCode() + ")");
		// Results go back in reverse order of opening: billing to charge, charge to info, info to
		// the host, which forwards to the SDK.
		flow.back(billing);
		PurchaseFlow.click(charge, R.id.ggee_button_return);
		flow.back(charge);
		PurchaseFlow.click(info, R.id.ggee_button_return);
		flow.back(info);
		flow.result();
	}
}
