/*
 * Stand-in for every server the app talks to (all of them are .example hosts that can't be had here).
 * One HTTPS server on port 443 of this machine; /etc/hosts maps the hosts to 127.0.0.1, and its
 * certificate is the keystore the build makes with keytool (the same file the test JVM trusts).
 * Each server's endpoints live in a class of their own beside this one and are routed by host and path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	public static final int PORT = 443;

	private static HttpsServer server;
	private static final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();

	private StandInServer() {}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		PromotionServer.register();
		// the store and market servers of com.norratro
		StoreServer.register();
		PurchasePageServer.register();
		TicketServer.register();

		// the tournament servers of org.welnofen.lib.propeller
		PropellerServer.register();

		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(store);
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			// another class loader of this JVM serves already
			server = null;
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				dispatch(exchange);
			}
		});
		server.start();
	}

	/** Stops the server, so that a run or test meets no answer; start() starts it again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Routes requests for {@code host} whose path starts with {@code pathPrefix} to {@code handler}. */
	static void route(String host, String pathPrefix, HttpHandler handler) {
		routes.put(host + pathPrefix, handler);
	}

	private static void dispatch(HttpExchange exchange) {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
			String target = host + exchange.getRequestURI().getPath();
			HttpHandler best = null;
			int bestLength = -1;
			for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
				if (target.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
					best = e.getValue();
					bestLength = e.getKey().length();
				}
			}
			if (best == null) {
				reply(exchange, 404, "text/plain", "no such endpoint: " + target);
			} else {
				best.handle(exchange);
			}
		} catch (Exception e) {
			try {
				reply(exchange, 500, "text/plain", e.toString());
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** The query's and the form body's parameters, decoded. */
	static Map<String, String> params(HttpExchange exchange) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		decode(body.toString("UTF-8"), params);
		return params;
	}

	private static void decode(String encoded, Map<String, String> into) throws Exception {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static void reply(HttpExchange exchange, int status, String contentType, String body) throws Exception {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
