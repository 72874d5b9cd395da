package com.dorvivex.safehero.standin;

/*
 * Stand-in for the SafeHero backend (the "shx2" service that the app reaches at
 * Constants.BASE_SERVICE_URL through service/ApiClient and service/SecApiClientImp, and that commands
 * the child's watch). That server cannot be had here; this plain HTTP server (com.sun.net.httpserver,
 * 127.0.0.1) lets the app's own code run. It answers every action the two clients send with the JSON
 * shapes their callers read, keeps its data in memory (Store; filled by requests, started from
 * stubs/server/seed.properties), stores uploaded files and serves them back under the base URL, and
 * records every request. What the watch itself would report (position, battery, steps, bill text)
 * and what would arrive by SMS (verification codes) come from the seed file and from the public
 * methods below, which tests call in place of the device and the phone. Commands to the watch are
 * recorded and answered as sent; pushes the server would send are kept in the "pushes" table.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	public static final String DEFAULT_URL = "http://127.0.0.1:18080/shx2/";
	private static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1;

	/** One request: the action name, its parameters (query, form or multipart) and uploaded files. */
	static final class Req {
		final String action;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		Req(String action) {
			this.action = action;
		}

		String p(String key) {
			return params.get(key);
		}

		String p(String key, String def) {
			String v = params.get(key);
			return v == null ? def : v;
		}

		int i(String key, int def) {
			try {
				return (int) Double.parseDouble(p(key, "" + def).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	interface Action {
		Object run(Req r) throws Exception;
	}

	private static StandInServer instance;

	final Store store;
	final Map<String, Action> routes = new HashMap<>();
	private final Map<String, List<Map<String, String>>> recorded = new LinkedHashMap<>();
	private final Map<String, List<String>> queries = new LinkedHashMap<>();
	private final Map<String, Integer> failNext = new HashMap<>();
	private final String baseUrl;
	private final String basePath;
	private HttpServer http;

	private StandInServer(String baseUrl, File seed) throws IOException {
		this.baseUrl = baseUrl;
		this.basePath = URI.create(baseUrl).getPath();
		this.store = new Store(baseUrl);
		if (seed.isFile()) {
			Properties p = new Properties();
			try (Reader in = new InputStreamReader(new java.io.FileInputStream(seed), StandardCharsets.UTF_8)) {
				p.load(in);
			}
			store.seed(p);
		} else {
			System.err.println("StandInServer: no seed file at " + seed.getAbsolutePath() + ", starting empty");
		}
		AccountActions.register(this);
		WatchActions.register(this);
		FamilyActions.register(this);
	}

	/**
	 * Starts the stand-in once per JVM (class loader) at the address of the system property
	 * safehero.server, which it sets to http://127.0.0.1:18080/shx2/ when unset.
	 */
	public static synchronized StandInServer ensureStarted() {
		if (instance != null) {
			return instance;
		}
		String url = System.getProperty("safehero.server");
		if (url == null || url.isEmpty()) {
			url = DEFAULT_URL;
			System.setProperty("safehero.server", url);
		}
		try {
			File seed = new File(System.getProperty("safehero.seed", "stubs/server/seed.properties"));
			StandInServer s = new StandInServer(url, seed);
			URI uri = URI.create(url);
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() < 0 ? 80 : uri.getPort()), 50);
			s.http.createContext(s.basePath, s::handle);
			s.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			s.http.start();
			instance = s;
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in could not start at " + url, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("backend stand-in at " + ensureStarted().baseUrl());
		Thread.currentThread().join();
	}

	public String baseUrl() {
		return baseUrl;
	}

	void route(String action, Action a) {
		routes.put(action, a);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String rel = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring(basePath.length());
			Action a = routes.get(rel);
			if (a != null) {
				Req r = parse(ex, rel);
				String reply;
				int status = 200;
				synchronized (this) {
					record(r);
					queries.computeIfAbsent(rel, k -> new ArrayList<>()).add(String.valueOf(ex.getRequestURI().getRawQuery()));
					Integer failing = failNext.remove(rel);
					if (failing != null) { // the server or the network fails this once
						status = failing;
						a = q -> Json.fail("服务器错误");
					}
					Object out;
					try {
						out = a.run(r);
					} catch (Json.Fail f) {
						out = Json.fail(f.getMessage());
					}
					reply = Json.write(out);
				}
				send(ex, status, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (rel.isEmpty()) { // the base URL itself: ApiClient.ping checks that the server can be reached
				send(ex, 200, "text/plain", "shx2".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] data;
			synchronized (this) {
				data = store.files.get(rel);
			}
			if (data == null) {
				send(ex, 404, "text/plain", ("no such action or file: " + rel).getBytes(StandardCharsets.UTF_8));
			} else {
				String type = java.net.URLConnection.guessContentTypeFromName(rel);
				send(ex, 200, type == null ? "application/octet-stream" : type, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					Json.write(Json.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query string, then a urlencoded or multipart body. */
	private static Req parse(HttpExchange ex, String action) throws IOException {
		Req r = new Req(action);
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			multipart(body, type, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void form(String s, Map<String, String> out) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String type, Req r) {
		String all = new String(body, ISO); // one char per byte
		String delim = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : all.split(Pattern.quote(delim))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue; // the preamble and the closing "--"
			}
			String head = new String(part.substring(0, headEnd).getBytes(ISO), StandardCharsets.UTF_8);
			byte[] content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)).getBytes(ISO);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null && fileName != null) {
				r.files.put(name, content);
				r.fileNames.put(name, fileName);
				r.params.put(name, "(file " + fileName + ", " + content.length + " bytes)");
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private void record(Req r) {
		recorded.computeIfAbsent(r.action, k -> new ArrayList<>()).add(new LinkedHashMap<>(r.params));
	}

	// ---- for tests: what the phone, the watch and the operator would do, and what the server holds ----

	/** The parameters of every request received for an action (e.g. "UserAction_userLogin.action"), in order. */
	public synchronized List<Map<String, String>> recorded(String action) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : recorded.getOrDefault(action, new ArrayList<>())) {
			out.add(new LinkedHashMap<String, String>(m));
		}
		return out;
	}

	/** The raw URL query ("null" if none) of every request received for an action, in order. */
	public synchronized List<String> queries(String action) {
		return new ArrayList<>(queries.getOrDefault(action, new ArrayList<>()));
	}

	/**
	 * The next request for an action fails without being carried out: with HTTP status 500, as a broken
	 * server or network would, or with status 200 and {"success":false}, as a refusing server would.
	 */
	public synchronized void failNext(String action, int status) {
		failNext.put(action, status);
	}

	/** The last verification code sent to a phone by SMS, or null. */
	public synchronized String lastVerificationCode(String phone) {
		return store.vcodes.get(phone);
	}

	/**
	 * A copy of the rows of a table: users, watches, follows, icodes, maillist, settings, saferegions,
	 * redflowers, redflowerhistory, interactions, praises, comments, dialogs, photos, tips, feedback,
	 * messages, exceptions, clocks, pushes.
	 */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Row row : store.t(name)) {
			out.add(new LinkedHashMap<String, Object>(row));
		}
		return out;
	}

	public synchronized Map<String, Object> user(String phone) {
		Row u = store.userByPhone(phone);
		return u == null ? null : new LinkedHashMap<String, Object>(u);
	}

	public synchronized Map<String, Object> watch(String sn) {
		Row w = store.watchBySn(sn);
		return w == null ? null : new LinkedHashMap<String, Object>(w);
	}

	public synchronized boolean checkPassword(String phone, String password) {
		Row u = store.userByPhone(phone);
		return u != null && password != null && password.equals(store.passwords.get(Store.s(u, "userid")));
	}

	/** A new watch leaves the factory: known by its SN, not yet activated by anyone. */
	public synchronized void addDevice(String sn) {
		if (store.watchBySn(sn) == null) {
			store.addWatch(sn);
		}
	}

	public synchronized void setWatchPosition(String sn, double lat, double lon, String address, String type) {
		store.setPosition(device(sn), lat, lon, address, type);
	}

	public synchronized void setBattery(String sn, int level) {
		device(sn).put("dl", level);
	}

	public synchronized void setSteps(String sn, int steps) {
		device(sn).put("step", String.valueOf(steps));
	}

	public synchronized void setBill(String sn, String text) {
		device(sn).put("bill", text);
	}

	/** An offline (or powered-off) watch does not answer a locate command. */
	public synchronized void setWatchOnline(String sn, boolean online) {
		device(sn).put("online", online);
	}

	/** What FeedBackAction_getNewVersion reports; vurl may be relative to the base URL. */
	public synchronized void setLatestVersion(int vcode, String vdesc, String vurl) {
		store.version.put("vcode", vcode);
		store.version.put("vdesc", vdesc);
		store.version.put("vurl", vurl);
	}

	/** The watch sends a text to its family: stored as a message and pushed (type 14) to the watch's tag. */
	public synchronized Map<String, Object> watchSendsText(String sn, String text) {
		return new LinkedHashMap<>(WatchActions.fromWatch(store, device(sn), "14", text, null, 0));
	}

	/** The watch sends a voice clip (AMR bytes): stored, served back, and pushed (type 13). */
	public synchronized Map<String, Object> watchSendsVoice(String sn, byte[] amr, int seconds) {
		String path = store.putFile("voice", sn + ".amr", amr);
		return new LinkedHashMap<>(WatchActions.fromWatch(store, device(sn), "13", null, path, seconds));
	}

	/** Customer service answers a user: stored with the feedback and pushed (type 07) to the user's alias. */
	public synchronized void replySupport(String phone, String text) {
		store.insert("feedback", "feedbackid", store.nextId(), "mobilenumber", phone, "type", "2", "content", text,
				"createdatetime", Store.now());
		store.push(phone, Json.obj("type", "07", "data", text));
	}

	/** Payloads (JSON text) of the pushes queued for an alias (phone number) or tag (watch SN). */
	public synchronized List<String> pushesTo(String target) {
		List<String> out = new ArrayList<>();
		for (Row p : store.where("pushes", "target", target)) {
			out.add(Store.s(p, "payload"));
		}
		return out;
	}

	/** An article is published: its page is served under the base URL and TipAction_getTipList lists it. */
	public synchronized void publishTip(String title, String createdatetime, String body) {
		String id = store.nextId(), path = "tip/" + id + ".html";
		store.files.put(path, ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		store.insert("tips", "tipid", id, "title", title, "createdatetime", createdatetime, "url", path);
	}

	/** Serves bytes at base URL + path (e.g. an update package). */
	public synchronized void putFile(String path, byte[] data) {
		store.files.put(path, data);
	}

	public synchronized byte[] file(String path) {
		return store.files.get(path);
	}

	private Row device(String sn) {
		Row w = store.watchBySn(sn);
		if (w == null) {
			throw new IllegalArgumentException("no watch with SN " + sn);
		}
		return w;
	}
}
