/*
 * Stand-in for the tournament servers of org.welnofen.lib.propeller, production (sdk. and
 * api.welnofen.example) and sandbox (sandbox-sdk. and sandbox-api.welnofen.example), one data set:
 * - the online SDK page (/ on the sdk hosts): a small page that reports "loaded" through the JS
 *   interface welnofenHostInterface and offers Close ("dismiss");
 * - the challenge API (/challenge/games/<game>/groups/count/): counts a player's open challenges
 *   where it is the player's turn, per tournament ("0": all), for a signed-in player;
 * - the Welnofen API's token renewal (/welnofen/games/): a new token for a player of a game that
 *   gives its secret.
 * It knows one game and a few players, each with a token, and their challenges.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class PropellerServer {
	private static final Map<String, String> secrets = new HashMap<String, String>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	/** game, tournament, player, whose turn it is, open or closed */
	private static final String[][] challenges = {
		{"zombietoss", "t1", "alice", "alice", "open"},
		{"zombietoss", "t2", "alice", "alice", "open"},
		{"zombietoss", "t1", "alice", "bob", "open"},
		{"zombietoss", "t2", "alice", "alice", "closed"},
		{"zombietoss", "t1", "bob", "bob", "open"},
	};

	static {
		secrets.put("zombietoss", "zombietoss-secret");
		tokens.put("alice", "alice-token");
		tokens.put("bob", "bob-token");
	}

	private static final String PAGE = "<!DOCTYPE html><html><body><p>Propeller SDK</p>"
		+ "<button onclick=\"welnofenHostInterface.send('dismiss','{}')\">Close</button>"
		+ "<script>welnofenHostInterface.send('loaded','{}')</script></body></html>";

	private PropellerServer() {}

	static void register() {
		for (String prefix : new String[] {"", "sandbox-"}) {
			StandInServer.route(prefix + "sdk.welnofen.example", "/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) {
					try {
						StandInServer.reply(exchange, 200, "text/html", PAGE);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			StandInServer.route(prefix + "api.welnofen.example", "/challenge/games/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) {
					try {
						Map<String, String> p = StandInServer.params(exchange);
						String game = exchange.getRequestURI().getPath().split("/")[3];
						StandInServer.reply(exchange, 200, "application/json", count(game, p).toString());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			StandInServer.route(prefix + "api.welnofen.example", "/welnofen/games/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) {
					try {
						Map<String, String> p = StandInServer.params(exchange);
						StandInServer.reply(exchange, 200, "application/json", renewToken(p.get("gid"), p.get("pid"), p.get("secret")).toString());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	static synchronized JSONObject count(String game, Map<String, String> p) throws Exception {
		String token = tokens.get(p.get("authuser"));
		if (!game.equals(p.get("authgame")) || token == null || !token.equals(p.get("authtoken"))) {
			return new JSONObject().put("success", false).put("errorcode", "INVALID_TOKEN");
		}
		String player = p.get("pid");
		JSONObject filter = new JSONObject(p.get("filter"));
		JSONArray tournaments = new JSONArray(p.get("glist"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < tournaments.length(); i++) {
			String tournament = tournaments.getString(i);
			int count = 0;
			for (String[] c : challenges) {
				if (c[0].equals(game) && c[2].equals(player) && (tournament.equals("0") || c[1].equals(tournament))
					&& (!filter.optBoolean("isTurn") || c[3].equals(player)) && (!filter.optBoolean("open") || c[4].equals("open"))) {
					count++;
				}
			}
			result.put(new JSONObject().put("tournamentID", tournament).put("count", count));
		}
		return new JSONObject().put("success", true).put("result", result);
	}

	static synchronized JSONObject renewToken(String game, String player, String secret) throws Exception {
		if (secret == null || !secret.equals(secrets.get(game)) || !tokens.containsKey(player)) {
			return new JSONObject().put("success", false).put("errorcode", "INVALID_SECRET");
		}
		String token = player + "-" + UUID.randomUUID();
		tokens.put(player, token);
		return new JSONObject().put("success", true).put("result", new JSONObject().put("token", token));
	}
}
