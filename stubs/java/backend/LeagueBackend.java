// Stand-in for the app's league backend (router, league data, /check/, messages, youtube links, news, apns signup,
// custom ad page), which is not available here: a small HTTP server on localhost serving files of a data directory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every address of the league backend from files under a data directory whose layout mirrors the URL path
 * (query dropped, trailing slash dropped), e.g. /leagues/data/es/2026-2027/3 -> dataDir/leagues/data/es/2026-2027/3.
 * Computed answers: /router, /leagues/check/..., /apns/signup.jsp. Files are read on every request.
 */
public class LeagueBackend {

	public static final int PORT = 18080;
	private static final Pattern VERSION = Pattern.compile("\\bversion=\"(-?\\d+)\"");
	private static final Pattern FINAL = Pattern.compile("\\bfinal=\"true\"");
	private static final Pattern GAME = Pattern.compile("<game\\b[^>]*>");
	private static final Pattern LIVE = Pattern.compile("\\bstatus=\"(MB|DA|2Y)\"");
	private static final Pattern MINUTE = Pattern.compile("\\bminute=\"(\\d+)\"");

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir;
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private volatile int refreshSeconds = 30;

	private LeagueBackend(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
	}

	public static LeagueBackend start(int port, File dataDir) {
		try {
			LeagueBackend backend = new LeagueBackend(port, dataDir);
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public Set<String> getTokens() {
		return Collections.unmodifiableSet(tokens);
	}

	public void setRefreshSeconds(int refreshSeconds) {
		this.refreshSeconds = refreshSeconds;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if (path.equals("/router")) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			reply(exchange, 200, host + ",24," + host + "," + host + "/customad," + host + "/images," + host + "/news");
		} else if (path.startsWith("/leagues/check/")) {
			String answer = check(path.substring("/leagues/check/".length()).split("/"));
			reply(exchange, answer == null ? 404 : 200, answer == null ? "not found" : answer);
		} else if (path.equals("/apns/signup.jsp")) {
			String token = param(query, "t");
			if (token != null && "1".equals(param(query, "ur")))
				tokens.remove(token);
			else if (token != null)
				tokens.add(token);
			reply(exchange, 200, "ok");
		} else {
			String body = path.contains("..") ? null : read(path.replaceAll("/+$", ""));
			reply(exchange, body == null ? 404 : 200, body == null ? "not found" : body);
		}
	}

	// _<appVer>/_<clientId>/<lig>/<season>/<weekNo>/<weekVer>/<tsVer>[/<gameId>/<gdVer>/<grVer>] or <lig>/<season>/pt/<v>
	private String check(String[] p) {
		try {
			if (p.length == 4 && p[2].equals("pt"))
				return flag(p[3], "/leagues/data/" + p[0] + "/" + p[1] + "/puandurumu") + "," + refreshSeconds;
			if (p.length != 7 && p.length != 10)
				return null;
			String base = "/leagues/data/" + p[2] + "/" + p[3] + "/";
			String week = read(base + p[4]);
			StringBuilder answer = new StringBuilder().append(flag(p[5], base + p[4])).append(',').append(refreshSeconds);
			if (week != null) {
				Matcher games = GAME.matcher(week);
				while (games.find()) {
					if (LIVE.matcher(games.group()).find()) {
						Matcher minute = MINUTE.matcher(games.group());
						answer.append(',').append(minute.find() ? minute.group(1) : "0");
					}
				}
			}
			answer.append(",111,").append(flag(p[6], "/leagues/topscorers/" + p[2] + "/" + p[3]));
			String w = base + "w" + p[4] + "/";
			answer.append(',').append(p.length == 10 ? flag(p[8], w + p[7]) : 0);
			answer.append(',').append(p.length == 10 ? flag(p[9], w + "k" + p[7]) : 0);
			return answer.toString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// file missing -> 0; file version > client version -> (file final ? -1 : 1); else 0
	private int flag(String clientVersion, String path) {
		int client = Integer.parseInt(clientVersion);
		String doc = read(path);
		if (doc == null)
			return 0;
		Matcher version = VERSION.matcher(doc);
		if (!version.find() || Integer.parseInt(version.group(1)) <= client)
			return 0;
		return FINAL.matcher(doc).find() ? -1 : 1;
	}

	private String read(String path) {
		File file = new File(dataDir, path);
		if (!file.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static String param(String query, String name) throws IOException {
		if (query == null)
			return null;
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		String type = body.startsWith("<html") || body.startsWith("<!") ? "text/html"
				: body.startsWith("<") ? "text/xml" : "text/plain";
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		start(port, dataDir);
		System.out.println("League backend stand-in listening on http://localhost:" + port + "/ serving "
				+ dataDir.getAbsolutePath());
	}
}
