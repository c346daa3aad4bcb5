/*
 * Stand-in for the com.norratro store server (store API game/1.0.0/api/...) and the market API's
 * app/1.0.0/api/user.getUserNo. It sells a few items for coins and keeps, per user, the coin
 * balance, the payments and the Google orders already credited; every answer is computed from that
 * state. The wire formats are the ones written in com.norratro.shop's data classes.
 * Users: a session cookie (ryoma_app_store_session_key, set by the login) gives a user number,
 * the first time it is seen, a new member starting with 0 coins; coins come only from a paid charge
 * or from a test's own credit(). oAuth.getAccessToken gives that
 * user an access token when its OAuth signature checks with the consumer secret of the
 * development config (res/xml/ggee_config.xml). Store calls carry the token as "accessToken".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreServer {
	private static final String SESSION = "ryoma_app_store_session_key=";
	private static final Map<String, String> consumers = new HashMap<String, String>();
	/** item code to {name, price, detail, options} */
	private static final Map<String, Object[]> items = new LinkedHashMap<String, Object[]>();
	/** purchase options: {label, settlementType, coin list id} */
	private static final String[][] options = { { "Google Play", "8", "G" }, { "Credit card", "1", "W" } };
	/** coin list id to its coin ids; coin id to its coins */
	private static final Map<String, int[]> coinLists = new HashMap<String, int[]>();
	private static final Map<Integer, Integer> coins = new HashMap<Integer, Integer>();

	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Set<String> orders = new HashSet<String>();
	private static int lastUserNo = 1000;
	private static int lastPaymentId;

	static {
		consumers.put("dev-consumer-key", "dev-consumer-secret");
		items.put("sword01", new Object[] { "Fire Sword", 100, "A sword that burns zombies.", "" });
		items.put("potion01", new Object[] { "Potion", 30, "Heals once.", "" });
		items.put("pack01", new Object[] { "Level Pack", 300, "Ten new levels.", "GGEE_QUANTITATIVE_RESTRICTIONS=1" });
		coinLists.put("G", new int[] { 100, 500 });
		coinLists.put("W", new int[] { 201, 501 });
		coins.put(100, 100);
		coins.put(500, 500);
		coins.put(201, 200);
		coins.put(501, 500);
	}

	static final class User {
		int balance;
		final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
	}

	static final class Payment {
		final String id;
		final String itemCode;
		String date;

		Payment(String id, String itemCode) {
			this.id = id;
			this.itemCode = itemCode;
		}
	}

	/** A refusal the answer reports: an HTTP status, or "stat":"ng" with this error. */
	static final class Refused extends Exception {
		final int status;

		Refused(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	private StoreServer() {}

	static void register() {
		HttpHandler store = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				answer(exchange, true);
			}
		};
		HttpHandler market = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				answer(exchange, false);
			}
		};
		for (String host : new String[] { "store.playnet.example", "sb-store.playnet.example", "k-store.appportal.example",
				"g-store.appportal.example" }) {
			StandInServer.route(host, "/game/1.0.0/api/", store);
		}
		for (String host : new String[] { "ap.playnet.example", "sb-ap.playnet.example", "k-ap.appportal.example",
				"g-ap.appportal.example" }) {
			StandInServer.route(host, "/app/1.0.0/api/user.getUserNo", market);
		}
	}

	private static void answer(HttpExchange exchange, boolean store) {
		try {
			Map<String, String> p = StandInServer.params(exchange);
			String path = exchange.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			String body;
			synchronized (StoreServer.class) {
				if (!store) {
					body = userNo(exchange.getRequestHeaders().getFirst("Cookie")).toString();
				} else if ("oAuth.getAccessToken".equals(call)) {
					body = accessToken("https://" + exchange.getRequestHeaders().getFirst("Host") + path,
							exchange.getRequestHeaders().getFirst("Authorization"));
				} else {
					body = call(call, p);
				}
			}
			String type = body.startsWith("<") ? "text/xml" : body.startsWith("{") ? "application/json" : "text/plain";
			StandInServer.reply(exchange, 200, type, body);
		} catch (Refused r) {
			try {
				if (r.status == 200) {
					StandInServer.reply(exchange, 200, "application/json",
							new JSONObject().put("stat", "ng").put("error", r.getMessage()).toString());
				} else {
					StandInServer.reply(exchange, r.status, "text/plain", r.getMessage());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The session's user number; a session seen for the first time is a new member. */
	static JSONObject userNo(String cookies) throws Exception {
		String session = null;
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith(SESSION) && cookie.length() > SESSION.length()) {
					session = cookie.substring(SESSION.length());
				}
			}
		}
		if (session == null) {
			return new JSONObject().put("stat", "ng").put("userNo", "");
		}
		String no = sessions.get(session);
		if (no == null) {
			no = Integer.toString(++lastUserNo);
			sessions.put(session, no);
			users.put(no, new User());
		}
		return new JSONObject().put("stat", "ok").put("userNo", no);
	}

	/**
	 * Checks the OAuth header as OAuthSigner signs it: HMAC-SHA1, in hex, of
	 * POST&amp;url&amp;params (in the order it adds them) with the consumer secret and "&amp;".
	 */
	static String accessToken(String url, String authorization) throws Exception {
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (m.find()) {
			oauth.put(m.group(1), m.group(2));
		}
		String secret = consumers.get(oauth.get("oauth_consumer_key"));
		String user = oauth.get("xoauth_requestor_id");
		if (secret == null || user == null || !users.containsKey(user)) {
			throw new Refused(401, "unknown consumer or user");
		}
		StringBuilder base = new StringBuilder("POST&").append(encode(url)).append('&');
		String[] names = { "oauth_consumer_key", "oauth_nonce", "oauth_signature_method", "oauth_timestamp", "oauth_version",
				"xoauth_requestor_id" };
		for (int i = 0; i < names.length; i++) {
			base.append(i == 0 ? "" : "%26").append(encode(names[i] + "=" + oauth.get(names[i])));
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((secret + "&").getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(base.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		if (!hex.toString().equalsIgnoreCase(oauth.get("oauth_signature"))) {
			throw new Refused(401, "bad signature");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	/** Percent-encodes as android.net.Uri.encode does. */
	private static String encode(String s) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes("UTF-8")) {
			char c = (char) (b & 0xff);
			if (Character.isLetterOrDigit(c) && c < 128 || "_-!.~'()*".indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append(String.format("%%%02X", b & 0xff));
			}
		}
		return out.toString();
	}

	private static String need(Map<String, String> p, String name) throws Refused {
		String value = p.get(name);
		if (value == null || value.length() == 0) {
			throw new Refused(400, "missing " + name);
		}
		return value;
	}

	private static Object[] item(String code) throws Refused {
		Object[] item = items.get(code);
		if (item == null) {
			throw new Refused(200, "ITEM_NOT_FOUND");
		}
		return item;
	}

	private static JSONObject itemJson(String code, boolean details) throws Exception {
		Object[] item = item(code);
		JSONObject json = new JSONObject().put("itemCode", code).put("name", item[0]).put("price", item[1]);
		return details ? json.put("detail", item[2]).put("options", item[3]) : json;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("stat", "ok");
	}

	static String call(String call, Map<String, String> p) throws Exception {
		User user = users.get(tokens.get(p.get("accessToken")));
		if (user == null) {
			throw new Refused(401, "unknown access token");
		}
		if ("item.getList".equals(call)) {
			JSONArray list = new JSONArray();
			for (String code : items.keySet()) {
				list.put(itemJson(code, false));
			}
			return ok().put("coinBalance", Integer.toString(user.balance)).put("items", list).toString();
		} else if ("item.getInfo".equals(call)) {
			return ok().put("item", itemJson(need(p, "itemCode"), true)).toString();
		} else if ("user.getCoinBalance".equals(call)) {
			return ok().put("coinBalance", Integer.toString(user.balance)).toString();
		} else if ("purchase.coinPurchaseStart".equals(call)) {
			int price = (Integer) item(need(p, "itemCode"))[1];
			return ok().put("nextStep", user.balance >= price ? 1 : 2).toString();
		} else if ("item.getPaymentId".equals(call)) {
			String code = need(p, "itemCode");
			item(code);
			Payment payment = new Payment("P" + (++lastPaymentId), code);
			user.payments.put(payment.id, payment);
			return ok().put("paymentId", payment.id).toString();
		} else if ("purchase.itemPurchaseComplete".equals(call)) {
			pay(user, need(p, "itemCode"), need(p, "paymentId"));
			return ok().toString();
		} else if ("purchase.getOptions".equals(call)) {
			JSONArray list = new JSONArray();
			for (String[] option : options) {
				list.put(new JSONObject().put("label", option[0]).put("settlementType", option[1]).put("coinId", option[2]));
			}
			return ok().put("options", list).toString();
		} else if ("coin.getList".equals(call)) {
			item(need(p, "itemCode"));
			int[] ids = coinLists.get(need(p, "coinId"));
			if (ids == null) {
				throw new Refused(200, "COIN_LIST_NOT_FOUND");
			}
			JSONArray list = new JSONArray();
			for (int id : ids) {
				list.put(new JSONObject().put("id", id).put("label", coins.get(id) + " coins").put("name", coins.get(id) + " coins"));
			}
			return ok().put("coins", list).toString();
		} else if ("purchase.itemCoinPurchaseComplete".equals(call)) {
			return coinPurchase(user, p);
		} else if ("item.isPurchased".equals(call)) {
			Payment payment = user.payments.get(need(p, "paymentId"));
			boolean paid = payment != null && payment.date != null;
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><isPurchased><purchased>" + paid + "</purchased><coinBalance>"
					+ user.balance + "</coinBalance><itemDetail>" + (paid ? payment.date : "") + "</itemDetail></isPurchased>";
		} else if ("item.getItemPaymentHistory".equals(call)) {
			String code = need(p, "itemCode");
			List<Payment> paid = new ArrayList<Payment>();
			for (Payment payment : user.payments.values()) {
				if (payment.date != null && payment.itemCode.equals(code) && (p.get("paymentId") == null || payment.id.equals(p.get("paymentId")))) {
					paid.add("true".equals(p.get("descending")) ? 0 : paid.size(), payment);
				}
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><paymentHistory>");
			for (Payment payment : paid) {
				xml.append("<payment><paymentId>").append(payment.id).append("</paymentId><itemCode>").append(payment.itemCode)
						.append("</itemCode><status>purchased</status><orderQuantity>1</orderQuantity><orderDate>").append(payment.date)
						.append("</orderDate></payment>");
			}
			return xml.append("</paymentHistory>").toString();
		}
		throw new Refused(404, "no such call: " + call);
	}

	/** Credits a coin product paid on the web purchase page (PurchasePageServer), or a test's grant, to the token's user. */
	public static synchronized void credit(String accessToken, int coinId) throws Exception {
		User user = users.get(tokens.get(accessToken));
		if (user == null || !coins.containsKey(coinId)) {
			throw new Refused(400, "unknown user or coin product");
		}
		user.balance += coins.get(coinId);
	}

	/** Pays an unpaid payment of the item with coins. */
	private static void pay(User user, String itemCode, String paymentId) throws Exception {
		int price = (Integer) item(itemCode)[1];
		Payment payment = user.payments.get(paymentId);
		if (payment == null || !payment.itemCode.equals(itemCode)) {
			throw new Refused(200, "PAYMENT_NOT_FOUND");
		} else if (payment.date != null) {
			throw new Refused(200, "ALREADY_PAID");
		} else if (user.balance < price) {
			throw new Refused(200, "NOT_ENOUGH_COINS");
		}
		user.balance -= price;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		payment.date = format.format(new Date());
	}

	/**
	 * Credits the coins of a Google order once, when its signed data names the order and the coin
	 * product; then, unless it is a recovery, pays the item's payment with them.
	 */
	private static String coinPurchase(User user, Map<String, String> p) throws Exception {
		String orderId = need(p, "orderId");
		int coinId = Integer.parseInt(need(p, "coinId"));
		boolean named = false;
		JSONArray signed = new JSONObject(need(p, "signedData")).getJSONArray("orders");
		for (int i = 0; i < signed.length(); i++) {
			JSONObject order = signed.getJSONObject(i);
			named |= orderId.equals(order.optString("orderId")) && ("gcoin_" + coinId).equals(order.optString("productId"));
		}
		if (!named || !coins.containsKey(coinId)) {
			throw new Refused(200, "INVALID_RECEIPT");
		} else if (!orders.add(orderId)) {
			throw new Refused(200, "ORDER_ALREADY_USED");
		}
		user.balance += coins.get(coinId);
		if (!"true".equals(p.get("recovery"))) {
			pay(user, need(p, "itemCode"), need(p, "paymentId"));
		}
		return ok().toString();
	}
}
