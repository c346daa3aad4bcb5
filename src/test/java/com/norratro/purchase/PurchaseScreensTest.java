package com.norratro.purchase;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norratro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

	@Test
	public void buyWithCoins() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		flow.start("sword01");
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		PurchaseFlow.click(info, R.id.ggee_button_buy);
		PurchaseFlow.click(info, R.id.ggee_button_succeeded);
		assertEquals("Balance: 50 coins", ((TextView) info.findViewById(R.id.ggee_balance)).getText().toString());
		flow.back(info);
		assertEquals(0, flow.result());
		assertEquals("sword01", flow.lastResult);
	}
}
