package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SDK's order server (pay/create-order, pay/cancel-order, pay/testchannel-notify),
 * on 127.0.0.1 at a free port. Requests and answers are signed with HMAC-SHA1 under the app key.
 */
public class OrderServer {
	private static final String SIGN_ERROR = "{\"code\":\"1\",\"msg\":\"sign error\"}";
	private final String appKey;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final AtomicLong orders = new AtomicLong();
	private HttpServer server;

	public OrderServer(String appKey) {
		this.appKey = appKey;
	}

	public OrderServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	/** The base URL, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The request URIs (path?query) received so far, oldest first. */
	public List<String> requests() {
		return requests;
	}

	private void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestURI().toString());
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new TreeMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String sign = params.remove("sign");
		boolean signOk = sign(params).equals(sign);
		if (path.matches("/pay/create-order/[^/]+/[^/]+")) {
			send(ex, 200, signOk ? createOrder(params) : SIGN_ERROR);
		} else if (path.matches("/pay/cancel-order/[^/]+/[^/]+|/pay/testchannel-notify/[^/]+")) {
			send(ex, 200, signOk ? "{\"code\":\"0\",\"msg\":\"ok\"}" : SIGN_ERROR);
		} else {
			send(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
		}
	}

	private String createOrder(Map<String, String> params) {
		Map<String, String> data = new TreeMap<String, String>();
		data.put("tradeNo", System.currentTimeMillis() + String.format("%04d", orders.incrementAndGet()));
		for (String key : new String[] {"xgAppId", "channelId", "uid", "gameTradeNo", "customInfo"}) {
			if (params.get(key) != null) {
				data.put(key, params.get(key));
			}
		}
		data.put("submitTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		data.put("sign", sign(data));
		StringBuilder sb = new StringBuilder("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{");
		for (Map.Entry<String, String> e : data.entrySet()) {
			sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",")
					.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return sb.append("}}").toString();
	}

	/** HMAC-SHA1 (lower-case hex) of the non-empty entries in name order, joined raw as a=1&b=2. */
	private String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (!e.getValue().isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
