package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's version/download/web-view server (gtanalysis/qirate_upgrade.php,
 * gtanalysis/webview_switch.php and the files it serves; also the crash log server, whose switch is
 * the file crashtest/test.php), on 127.0.0.1 at a free port.
 */
public class GameServer {
	private final File root;
	private final String latestVersion;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final List<String> posts = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	public GameServer(File root, String latestVersion) {
		this.root = root;
		this.latestVersion = latestVersion;
	}

	public GameServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** The request URIs (path?query) received so far, oldest first. */
	public List<String> requests() {
		return requests;
	}

	/** The bodies of the POST requests received so far, oldest first. */
	public List<String> posts() {
		return posts;
	}

	private void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestURI().toString());
		if (ex.getRequestMethod().equals("POST")) {
			posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.equals("/gtanalysis/qirate_upgrade.php")) {
			text(ex, latestVersion.equals(q.get("ver")) ? "none$0"
					: "x$" + latestVersion + "$" + url("update.apk") + "$0");
		} else if (path.equals("/gtanalysis/webview_switch.php")) {
			String page = q.get("url") == null ? "" : q.get("url").replaceFirst("^/+", "");
			text(ex, file(page) != null ? "ok$" + url(page) : "-1");
		} else {
			File f = file(path.substring(1));
			if (f == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String type = URLConnection.guessContentTypeFromName(f.getName());
				send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
			}
		}
	}

	/** The regular file at this path under root, or null if missing or outside root. */
	private File file(String relative) throws IOException {
		File f = new File(root, relative).getCanonicalFile();
		boolean inside = f.getPath().startsWith(root.getCanonicalPath() + File.separator);
		return inside && f.isFile() ? f : null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void text(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // -1: Content-Length 0, not chunked
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
