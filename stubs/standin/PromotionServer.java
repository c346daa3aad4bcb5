/*
 * Stand-in for the promotion server (payment.promo-service.example): promotion.php checks a
 * promotion code for a user. It knows a few codes, each worth a reward, and each user may use a code once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class PromotionServer {
	static final int VERIFIED = 10086;
	static final int ALREADY_USED = 1;
	static final int UNKNOWN_CODE = 2;

	private static final Map<String, String> rewards = new HashMap<String, String>();
	private static final Set<String> used = new HashSet<String>();

	static {
		rewards.put("ZOMBIE500", "coins:500");
		rewards.put("TOSSGOLD", "coins:1000");
	}

	private PromotionServer() {}

	static void register() {
		StandInServer.route("payment.promo-service.example", "/promotion.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					Map<String, String> p = StandInServer.params(exchange);
					StandInServer.reply(exchange, 200, "application/json", check(p.get("user_id"), p.get("code")).toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	static synchronized JSONObject check(String user, String code) throws Exception {
		JSONObject answer = new JSONObject();
		String reward = rewards.get(code);
		if (reward == null) {
			answer.put("status", UNKNOWN_CODE).put("msg", "unknown code").put("data", "");
		} else if (!used.add(user + "\n" + code)) {
			answer.put("status", ALREADY_USED).put("msg", "code already used").put("data", "");
		} else {
			answer.put("status", VERIFIED).put("msg", "ok").put("data", reward);
		}
		return answer;
	}
}
