/*
 * Stand-in for the market API's GameBox auto sign-in (app/1.0.0/api/auth.autoSignIn on the market
 * hosts of com.norratro). It knows the session ids of a few members; a known session id signs in,
 * sets the session cookie and answers {"stat":"ok"}, anything else answers {"stat":"fail"}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class TicketServer {
	static final String SESSION_COOKIE = "ryoma_app_store_session_key";

	private static final Set<String> sessions = new HashSet<String>();

	static {
		sessions.add("LSIK-GB-0001");
		sessions.add("LSIK-GB-0002");
	}

	private TicketServer() {}

	static void register() {
		HttpHandler autoSignIn = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					Map<String, String> p = StandInServer.params(exchange);
					String session = p.get("sessionId");
					JSONObject answer = new JSONObject();
					if (session != null && sessions.contains(session) && p.get("imei") != null) {
						exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
						answer.put("stat", "ok");
					} else {
						answer.put("stat", "fail");
					}
					StandInServer.reply(exchange, 200, "application/json", answer.toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		for (String host : new String[] { "ap.playnet.example", "sb-ap.playnet.example", "k-ap.appportal.example", "g-ap.appportal.example" }) {
			StandInServer.route(host, "/app/1.0.0/api/auth.autoSignIn", autoSignIn);
		}
	}
}
