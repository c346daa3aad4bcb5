/*
 * Stand-in for China Mobile MM billing (mm.purchasesdk, which can't be had here).
 * Every order is answered unpaid; only a test's own call (markPaid) makes one order of a pay code paid.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Purchase {
	private static final int INIT_OK = 100;
	private static final int ORDER_OK = 102;
	private static final int ORDER_NOT_PAID = 401;
	private static final HashMap<Integer, String> reasons = new HashMap<Integer, String>();
	private static final Set<String> paid = new HashSet<String>();
	private static Purchase instance;

	static {
		reasons.put(INIT_OK, "billing ready");
		reasons.put(101, "already bought");
		reasons.put(ORDER_OK, "order paid");
		reasons.put(104, "already ordered");
		reasons.put(ORDER_NOT_PAID, "order not paid");
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		// no billing server here to present them to
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		boolean isPaid;
		synchronized (paid) {
			isPaid = paid.remove(payCode);
		}
		listener.onBillingFinish(isPaid ? ORDER_OK : ORDER_NOT_PAID, result);
	}

	public static String getReason(int code) {
		String reason = reasons.get(code);
		return reason != null ? reason : "unknown code " + code;
	}

	/** For a test's own call only: the next order of {@code payCode} is answered paid. */
	public static void markPaid(String payCode) {
		synchronized (paid) {
			paid.add(payCode);
		}
	}
}
