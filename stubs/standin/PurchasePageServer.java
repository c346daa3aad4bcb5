/*
 * Stand-in for the store's web purchase page, game/1.0.0/view/coin/purchaseTop.html, which
 * WebPurchaseActivity posts to (accessToken, coinProductId, payment, ...) to buy coins by card or
 * carrier; the page then tells the app its result through the JS bridge "vividruntime".
 * The page is unpaid: it shows the payment choice, credits nothing and offers only close().
 * Only a test's own call to payNext() makes the next post pay: the coin product is credited to the
 * token's user in StoreServer and the page reports result("1").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Map;

public final class PurchasePageServer {
	private static boolean payNext;

	private PurchasePageServer() {}

	/** A test's own call: the next post of the page pays. */
	public static synchronized void payNext() {
		payNext = true;
	}

	private static synchronized boolean takePay() {
		boolean pay = payNext;
		payNext = false;
		return pay;
	}

	static void register() {
		HttpHandler page = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					Map<String, String> p = StandInServer.params(exchange);
					String script = "vividruntime.close()";
					if (takePay()) {
						StoreServer.credit(p.get("accessToken"), Integer.parseInt(p.get("coinProductId")));
						script = "vividruntime.result(\"1\")";
					}
					StandInServer.reply(exchange, 200, "text/html", "<html><body><p>Pay " + p.get("coinProductId") + " by "
							+ p.get("payment") + "</p><script>" + script + "</script></body></html>");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		for (String host : new String[] { "store.playnet.example", "sb-store.playnet.example", "k-store.appportal.example",
				"g-store.appportal.example" }) {
			StandInServer.route(host, "/game/1.0.0/view/coin/purchaseTop.html", page);
		}
	}
}
