package com.norratro;

import android.app.Activity;
import android.widget.TextView;

import com.norratro.purchase.ItemInfoActivity;
import com.norratro.purchase.PurchaseFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the purchase screens: a host game (logged in, 150 coins) starts the purchase
 * of one item, the user presses Buy and OK, and the host's listener prints its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {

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
		purchase.setResultListener(new PurchaseOnResultListener() {
			public void onResult(Purchase p, int resultCode, String lastResult, String lastMessage) {
				System.out.println("onResult: resultCode=" + resultCode + " lastResult=" + lastResult + " lastMessage="
						+ lastMessage);
				flow.onResult(p, resultCode, lastResult, lastMessage);
			}
		});
		GgeeSdk.getInstance().startPurchaseActivityForResult(purchase, 7);

		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		PurchaseFlow.await(() -> info.findViewById(R.id.ggee_button_buy) != null);
		show(info, R.id.ggee_item_name, R.id.ggee_item_coin_quantity, R.id.ggee_balance);
		info.findViewById(R.id.ggee_button_buy).performClick();
		PurchaseFlow.click(info, R.id.ggee_button_succeeded);
		show(info, R.id.ggee_item_purchased, R.id.ggee_balance);
		flow.back(info);
		flow.result();
	}
}
