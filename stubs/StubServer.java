/*
 * Stand-in for the outside servers the app talks to by host name on port 80 (the names are mapped to
 * 127.0.0.1 by stubs/hosts through -Djdk.net.hosts.file). One server answers every host, by the Host
 * header and the path:
 *   books.example              the shop's content server: home, search, lists, categories, topics,
 *                              book info, favourites, address lists, book files, images, VIP bundles,
 *                              and the billing side of the shop (buy check, purchase);
 *   cas.reader-service.example sign-in: login, register with captcha;
 *   cas.reader.example         CAS: ticket-granting ticket, service ticket, logout (one ticket store
 *                              with the host above);
 *   recharge.example           billing: recharge methods, card submit;
 *   api.example                note publishing;
 *   www.novelsite.example, portal.example, read.bookapp.example, read.reader.example,
 *   support.bookapp.example, support.reader.example, and the rest of stubs/hosts
 *                              the web pages the app opens in its WebViews (space, notes, published
 *                              notes, book pages, microblog settings, feedback) and portal.example's
 *                              wap2client book download.
 * The catalogue and the accounts come from stubs/data (catalogue.txt, accounts.txt, books/, images/);
 * everything users do (registrations, tickets, sessions, favourites, purchases, notes) is kept in
 * memory. A balance is given only by a test's own call to setBalance.
 *
 * In a test: StubServer.start() (once per JVM). Standalone: java stubs/StubServer.java, or compiled,
 * java -cp DIR stubs.StubServer. -Dstubs.port (default 80) and -Dstubs.dir (the stubs folder, by
 * default ./stubs or .) override the defaults.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {
	static final String SHOP = "http://books.example";
	static final String CAS = "http://cas.reader-service.example";
	static final String NOTES = "http://www.novelsite.example";
	static final String RECHARGE = "http://recharge.example/api/olread/sso/recharge.j";
	static final String WEIBO = "http://read.bookapp.example/mobile/weibosetting";
	static final String WAP2CLIENT = "http://portal.example/api/olread/sso/wap2client.j";

	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpServer server;
	private static File dir;

	// catalogue (read from stubs/data)
	private static Map<String, String> shop = new HashMap<>();
	private static final Map<String, Map<String, String>> categories = new LinkedHashMap<>();
	private static final Map<String, Book> books = new LinkedHashMap<>();
	private static final Map<String, Map<String, String>> topics = new LinkedHashMap<>();
	private static final List<Map<String, String>> sms = new ArrayList<>(), cards = new ArrayList<>(),
			others = new ArrayList<>();
	private static Map<String, String> rechargeTitles = new HashMap<>();

	// state
	private static final Map<String, String[]> accounts = new LinkedHashMap<>(); // id -> {nick, md5}
	private static final Map<String, String[]> sessions = new HashMap<>(); // JSESSIONID -> {account, tgt}
	private static final Map<String, String> tgts = new HashMap<>(); // TGT -> account
	private static final Map<String, String[]> sts = new HashMap<>(); // ST -> {account, service}
	private static final Map<String, Set<String>> favourites = new HashMap<>(); // account -> book ids
	private static final Map<String, Set<String>> owned = new HashMap<>(); // account -> bundle keys
	private static final Map<String, Integer> balances = new HashMap<>();
	private static final List<Map<String, String>> notes = new ArrayList<>();
	private static final Set<String> weiboBound = new LinkedHashSet<>();
	private static final List<String> feedback = new ArrayList<>();
	private static final List<String> requestLog = new ArrayList<>();
	private static int ticketCount;

	static final class Book {
		String id;
		Map<String, String> v;
		List<File> files = new ArrayList<>();
		List<Map<String, String>> bundles = new ArrayList<>(); // keys: id, title, price, file
		int words;

		String get(String key) {
			String s = v.get(key);
			return s == null ? "" : s;
		}

		boolean free() {
			return "1".equals(v.get("free"));
		}
	}

	private StubServer() {
	}

	// ---------------------------------------------------------------- public API for tests

	/** Starts the server on 127.0.0.1 (port 80 or -Dstubs.port) once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (forward("start") != null)
			return;
		if (server != null)
			return;
		reset();
		int port = Integer.getInteger("stubs.port", 80);
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + port, e);
		}
	}

	/** Stops the server (a later start() starts it again). */
	public static synchronized void stop() {
		if (forward("stop") != null)
			return;
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The port the server listens on, or -1 when it is not running. */
	public static int port() {
		Object o = forward("port");
		if (o != null)
			return (Integer) o;
		synchronized (StubServer.class) {
			return server == null ? -1 : server.getAddress().getPort();
		}
	}

	/** Reloads stubs/data and forgets everything users did (registrations, tickets, favourites, ...). */
	public static void reset() {
		if (forward("reset") != null)
			return;
		synchronized (LOCK) {
			load();
			sessions.clear();
			tgts.clear();
			sts.clear();
			favourites.clear();
			owned.clear();
			balances.clear();
			notes.clear();
			weiboBound.clear();
			feedback.clear();
			requestLog.clear();
		}
	}

	/** Gives an account a balance (in the shop's coins); the only way a balance ever changes upward. */
	public static void setBalance(String account, int amount) {
		if (forward("setBalance", account, amount) != null)
			return;
		synchronized (LOCK) {
			balances.put(account, amount);
		}
	}

	/** The account's balance (0 unless a test gave one, less what it spent). */
	public static int balance(String account) {
		Object o = forward("balance", account);
		if (o != null)
			return (Integer) o;
		synchronized (LOCK) {
			return balanceOf(account);
		}
	}

	/** Every request answered so far, as "METHOD host path?query -> status", oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		Object o = forward("requests");
		if (o != null)
			return (List<String>) o;
		synchronized (LOCK) {
			return new ArrayList<>(requestLog);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server on 127.0.0.1:" + port() + ", data in " + dir);
	}

	/**
	 * Robolectric loads test classes again in its own class loaders; every copy hands its calls to the
	 * one loaded by the system class loader, so there is one server and one state per JVM. Returns null
	 * when this copy is that one (or there is none).
	 */
	private static Object forward(String name, Object... args) {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() == system)
			return null;
		try {
			Class<?> primary = Class.forName(StubServer.class.getName(), true, system);
			if (primary == StubServer.class)
				return null;
			for (Method m : primary.getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					Object result = m.invoke(null, args);
					return result == null ? Boolean.TRUE : result;
				}
			}
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	// ---------------------------------------------------------------- data

	private static File dataDir() {
		String d = System.getProperty("stubs.dir");
		if (d == null)
			d = new File("stubs", "data").isDirectory() ? "stubs" : ".";
		return new File(d);
	}

	private static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				out.add(line.trim());
		}
		return out;
	}

	private static void load() {
		dir = dataDir();
		File data = new File(dir, "data");
		shop = new HashMap<>();
		categories.clear();
		books.clear();
		topics.clear();
		sms.clear();
		cards.clear();
		others.clear();
		accounts.clear();
		try {
			Map<String, String> entry = null;
			List<Map<String, String>> bundles = new ArrayList<>();
			for (String line : lines(new File(data, "catalogue.txt"))) {
				if (line.startsWith("[")) {
					String[] head = line.substring(1, line.length() - 1).split(" ", 2);
					String id = head.length > 1 ? head[1] : "";
					entry = new LinkedHashMap<>();
					entry.put("id", id);
					switch (head[0]) {
					case "shop": shop = entry; break;
					case "recharge": rechargeTitles = entry; break;
					case "category": categories.put(id, entry); break;
					case "topic": topics.put(id, entry); break;
					case "sms": sms.add(entry); break;
					case "card": cards.add(entry); break;
					case "other": others.add(entry); break;
					case "bundle": bundles.add(entry); break;
					case "book": Book b = new Book(); b.id = id; b.v = entry; books.put(id, b); break;
					default: throw new IOException("unknown entry " + line);
					}
				} else if (entry != null) {
					int eq = line.indexOf('=');
					entry.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			for (Map<String, String> bundle : bundles) {
				// "[bundle 3-2]" is bundle 2 of book 3
				String[] key = bundle.get("id").split("-");
				Book b = books.get(key[0]);
				bundle.put("id", key[1]);
				if (b != null && new File(data, "books/" + bundle.get("file")).isFile())
					b.bundles.add(bundle);
			}
			for (Book b : new ArrayList<>(books.values())) {
				if (b.v.containsKey("files")) {
					for (String name : b.get("files").split(",")) {
						File f = new File(data, "books/" + name.trim());
						if (f.isFile() && f.length() > 0)
							b.files.add(f);
					}
				}
				List<File> texts = new ArrayList<>(b.files);
				for (Map<String, String> bundle : b.bundles)
					texts.add(new File(data, "books/" + bundle.get("file")));
				for (File f : texts) {
					if (f.getName().endsWith(".txt")) {
						String t = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("\\s", "");
						b.words += t.codePointCount(0, t.length());
					}
				}
				if (b.v.containsKey("words"))
					b.words = Integer.parseInt(b.get("words"));
				if (b.free() ? b.files.isEmpty() : b.bundles.isEmpty())
					books.remove(b.id);
			}
			for (String line : lines(new File(data, "accounts.txt"))) {
				String[] a = line.split("\t");
				accounts.put(a[0], new String[] { a[1], md5(a[2]) });
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the stub data in " + data, e);
		}
	}

	private static int pageSize() {
		return Integer.parseInt(shop.getOrDefault("pagesize", "10"));
	}

	private static String img(String name) {
		return SHOP + "/images/" + name;
	}

	private static String bookUrl(String id) {
		return SHOP + "/bookshop/book?id=" + id;
	}

	private static String fileUrl(File f) {
		return SHOP + "/bookshop/file/" + f.getName();
	}

	private static String chapmixUrl(Map<String, String> bundle) {
		return SHOP + "/bookshop/chapmix/" + bundle.get("file");
	}

	private static String ext(String name) {
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	private static List<Book> sorted(Comparator<Book> order) {
		List<Book> list = new ArrayList<>(books.values());
		list.sort(order);
		return list;
	}

	private static final Comparator<Book> BY_READS = Comparator.comparingInt(b -> -Integer.parseInt(b.get("reads")));
	private static final Comparator<Book> BY_DATE = (a, b) -> b.get("date").compareTo(a.get("date"));

	// ---------------------------------------------------------------- HTTP plumbing

	static final class Req {
		String method, host, path, query;
		Map<String, String> params = new HashMap<>(), form = new HashMap<>(), cookies = new HashMap<>();

		String p(String key) {
			String s = params.get(key);
			return s == null ? "" : s;
		}
	}

	static final class Resp {
		int status;
		String type;
		byte[] body;
		String cookie;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		r.path = ex.getRequestURI().getRawPath();
		r.query = ex.getRequestURI().getRawQuery();
		parse(r.query, r.params);
		try (InputStream in = ex.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), r.form);
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2)
					r.cookies.put(kv[0], kv[1]);
			}
		}
		Resp out;
		try {
			synchronized (LOCK) {
				out = route(r);
			}
		} catch (RuntimeException e) {
			out = text(500, "stub server error: " + e);
		}
		synchronized (LOCK) {
			requestLog.add(r.method + " " + r.host + r.path + (r.query == null ? "" : "?" + r.query) + " -> " + out.status);
		}
		if (out.cookie != null)
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + out.cookie + "; Path=/");
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out.body);
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Resp text(int status, String body) {
		return new Resp(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Resp json(int status, Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return new Resp(status, "application/json; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Resp json(Object value) {
		return json(200, value);
	}

	/** Writes maps, lists and strings; any other value is written as a string (the app reads strings). */
	private static void writeJson(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				writeJson(sb, e.getKey());
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				writeJson(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}

	/** A JSON object from key, value pairs, in order. */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Resp file(File f, String type) {
		try {
			return new Resp(200, type, Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			return text(404, "not found");
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Resp html(String title, String body) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head>\n<body><h3>" + esc(title)
				+ "</h3>\n" + body + "\n</body></html>\n";
		return new Resp(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- routing

	private static Resp route(Req r) {
		String path = r.path;
		switch (r.host) {
		case "books.example":
			if (path.startsWith("/bookshop/") || path.startsWith("/images/"))
				return shop(r);
			break;
		case "cas.reader-service.example":
		case "cas.reader.example":
			return cas(r);
		case "recharge.example":
			return recharge(r);
		case "api.example":
			if (path.equals("/api/olread/sso/publishannotation.j"))
				return publish(r);
			return text(404, "not found");
		case "portal.example":
			if (path.equals("/api/olread/sso/wap2client.j"))
				return wap2client(r);
			break;
		default:
			break;
		}
		return web(r);
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The signed-in account of an app request: the session of its JSESSIONID cookie, or else its byid
	 * parameter when the signature's channel key (every second character of the account's password md5,
	 * after the 32 signature characters of bm) belongs to that account. Null when neither holds.
	 */
	private static String accountOf(Req r) {
		String[] session = sessions.get(r.cookies.get("JSESSIONID"));
		if (session != null && session[0] != null)
			return session[0];
		String[] a = accounts.get(r.p("byid"));
		String bm = r.p("bm");
		if (a == null || bm.length() <= 32)
			return null;
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < a[1].length(); i += 2)
			key.append(a[1].charAt(i));
		return bm.substring(32).equals(key.toString()) ? r.p("byid") : null;
	}

	/** The account of a web page request, from its CAS service ticket (issued for this very page). */
	private static String ticketAccount(Req r) {
		// A service ticket stays in sts after use and has no expiry, so the same ticket passes
		// here on every later request. CAS by default accepts a service ticket for one validation
		// only, within seconds of issuing it.
		String[] st = sts.get(r.p("ticket"));
		if (st == null || !st[1].replaceFirst("\\?.*", "").equals("http://" + r.host + r.path))
			return null;
		return st[0];
	}

	private static int balanceOf(String account) {
		Integer b = balances.get(account);
		return b == null ? 0 : b;
	}

	private static Set<String> setOf(Map<String, Set<String>> map, String account) {
		return map.computeIfAbsent(account, k -> new LinkedHashSet<>());
	}

	// ---------------------------------------------------------------- sign-in (CAS)

	private static Resp cas(Req r) {
		String path = r.path;
		if (path.equals("/v1/tickets") && r.method.equals("POST"))
			return login(r);
		if (path.startsWith("/v1/tickets/")) {
			String tgt = decode(path.substring("/v1/tickets/".length()));
			// Every method other than POST deletes the ticket and its sessions here. In CAS REST
			// only DELETE ends a ticket-granting ticket, and a GET there just reports whether it
			// is still valid.
			if (r.method.equals("POST")) {
				String account = tgts.get(tgt);
				if (account == null)
					return text(400, "登录已过期，请重新登录");
				String st = "ST-" + (++ticketCount) + "-" + random(10);
				sts.put(st, new String[] { account, r.form.getOrDefault("service", "") });
				return text(200, st);
			}
			// logout: DELETE as in CAS REST (the app's logout); GET is taken the same way
			if (tgts.remove(tgt) == null)
				return text(404, "no such ticket");
			sessions.values().removeIf(s -> tgt.equals(s[1]));
			return text(200, "ticket deleted");
		}
		if (path.equals("/v1/register") && r.host.equals("cas.reader-service.example"))
			return register(r);
		if (path.equals("/v1/captcha") && sessions.containsKey(r.p("sid")))
			return file(new File(dir, "data/images/captcha.png"), "image/png");
		return text(404, "not found");
	}

	private static Resp login(Req r) {
		String user = r.form.getOrDefault("username", ""), pwd = r.form.getOrDefault("password", "");
		if (user.isEmpty() || pwd.isEmpty())
			return text(400, "请输入帐号和密码");
		String id = null;
		for (Map.Entry<String, String[]> e : accounts.entrySet()) {
			if (e.getKey().equals(user) || e.getValue()[0].equals(user))
				id = e.getKey();
		}
		if (id == null)
			return text(400, "帐号不存在");
		String[] a = accounts.get(id);
		if (!a[1].equalsIgnoreCase(pwd))
			return text(400, "密码错误，请重新输入");
		String tgt = "TGT-" + (++ticketCount) + "-" + random(16);
		tgts.put(tgt, id);
		Resp out = json(201, obj("tgt", tgt, "byid", id, "nickName", a[0], "spurl", ""));
		out.cookie = random(16);
		sessions.put(out.cookie, new String[] { id, tgt });
		return out;
	}

	private static Resp register(Req r) {
		String name;
		try {
			String hex = r.p("name");
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			name = new String(b, StandardCharsets.UTF_8);
		} catch (NumberFormatException e) {
			name = "";
		}
		String pwd = r.p("pwd").toLowerCase();
		Map<String, Object> body = obj("status", "1", "text", "", "img", "", "id", "", "sid", "");
		String cookie = null;
		if (name.isEmpty() || name.length() > 10)
			body.put("text", "昵称为10个以内的数字、字母或汉字组合");
		else if (!pwd.matches("[0-9a-f]{32}"))
			body.put("text", "密码无效");
		else if (r.p("ret").isEmpty()) {
			// first try: ask for a captcha, tied to a new session (the app sends no sid back)
			cookie = random(16);
			sessions.put(cookie, new String[] { null, null });
			body.put("status", "-2");
			body.put("text", "请输入验证码");
			body.put("img", CAS + "/v1/captcha?sid=" + cookie);
			body.put("sid", cookie);
		} else {
			boolean taken = false;
			int next = 10001;
			for (Map.Entry<String, String[]> e : accounts.entrySet()) {
				taken |= e.getValue()[0].equals(name);
				next = Math.max(next, Integer.parseInt(e.getKey()) + 1);
			}
			if (taken)
				body.put("text", "该昵称已被使用，请换一个");
			else {
				String id = String.valueOf(next);
				accounts.put(id, new String[] { name, pwd });
				body.put("status", "0");
				body.put("text", "注册成功，您的阅读帐号为" + id + "，请牢记。");
				body.put("id", id);
			}
		}
		Resp out = json(obj("body", body));
		out.cookie = cookie;
		return out;
	}

	// ---------------------------------------------------------------- shop

	private static Map<String, Object> entry(Book b) {
		return obj("booktitle", b.get("title"), "bookcover", img(b.get("cover")), "bookid", b.id, "author",
				b.get("author"), "review", b.get("reads"), "bookurl", bookUrl(b.id));
	}

	/** The page of list asked for by the "page" parameter (clamped to 1..count), with count and page. */
	private static Map<String, Object> paged(Req r, List<Book> list, boolean searchKeys) {
		int size = pageSize(), count = Math.max(1, (list.size() + size - 1) / size), page;
		try {
			page = Integer.parseInt(r.p("page"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		page = Math.min(Math.max(page, 1), count);
		List<Object> rows = new ArrayList<>();
		for (Book b : list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size()))) {
			rows.add(searchKeys ? obj("title", b.get("title"), "cov_url", img(b.get("cover")), "bookid", b.id,
					"author", b.get("author"), "review", b.get("reads"), "bookinfo_url", bookUrl(b.id)) : entry(b));
		}
		return obj("list", rows, "count", count, "page", page);
	}

	private static Resp shop(Req r) {
		String path = r.path;
		if (path.startsWith("/images/")) {
			String name = path.substring("/images/".length());
			return name.matches("[A-Za-z0-9_-]+\\.png") ? file(new File(dir, "data/images/" + name), "image/png")
					: text(404, "not found");
		}
		Book book = books.get(r.params.containsKey("bookid") ? r.p("bookid") : r.p("id"));
		switch (path) {
		case "/bookshop/index": {
			List<Object> ranks = new ArrayList<>(), tops = new ArrayList<>(), hot = new ArrayList<>();
			for (Book b : sorted(BY_READS)) {
				if (ranks.size() < Integer.parseInt(shop.getOrDefault("ranks", "4")))
					ranks.add(obj("bkcover", img(b.get("cover")), "bkurl", bookUrl(b.id)));
				hot.add(entry(b));
			}
			for (Map<String, String> t : topics.values())
				tops.add(obj("topcover", img(t.get("cover")), "topurl", SHOP + "/bookshop/topic?id=" + t.get("id")));
			return json(obj("ranks", ranks, "topics", tops, "booklist", hot));
		}
		case "/bookshop/search": {
			String key = "";
			try {
				String hex = r.p("key");
				byte[] b = new byte[hex.length() / 2];
				for (int i = 0; i < b.length; i++)
					b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				key = new String(b, StandardCharsets.UTF_8).trim().toLowerCase();
			} catch (NumberFormatException e) {
				key = "";
			}
			List<Book> found = new ArrayList<>();
			for (Book b : sorted(BY_READS)) {
				if (!key.isEmpty() && (b.get("title").toLowerCase().contains(key)
						|| b.get("author").toLowerCase().contains(key)))
					found.add(b);
			}
			// nothing found: the app says so and shows the hot list instead
			Map<String, Object> out = paged(r, found.isEmpty() ? sorted(BY_READS) : found, true);
			out.put("result", found.isEmpty() ? "0" : "1");
			out.put("resultnum", found.size());
			return json(out);
		}
		case "/bookshop/newbooks":
			return json(paged(r, sorted(BY_DATE), false));
		case "/bookshop/categories": {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> c : categories.values())
				list.add(obj("sortid", c.get("id"), "sort", c.get("name"), "sortcover", img(c.get("cover")),
						"sortintro", c.get("intro"), "sorturl", SHOP + "/bookshop/category?id=" + c.get("id")));
			return json(obj("sortlist", list));
		}
		case "/bookshop/category": {
			Map<String, String> c = categories.get(r.p("id"));
			if (c == null)
				return text(404, "no such category");
			List<Book> list = new ArrayList<>();
			for (Book b : sorted(BY_DATE))
				if (b.get("category").equals(c.get("id")))
					list.add(b);
			Map<String, Object> out = obj("title", c.get("name"));
			out.putAll(paged(r, list, false));
			return json(out);
		}
		case "/bookshop/topic": {
			Map<String, String> t = topics.get(r.p("id"));
			if (t == null)
				return text(404, "no such topic");
			List<Object> list = new ArrayList<>();
			for (String id : t.get("books").split(","))
				if (books.containsKey(id.trim()))
					list.add(entry(books.get(id.trim())));
			return json(obj("booklist", list, "toptitle", t.get("title"), "toppic", img(t.get("cover")),
					"topintro", t.get("intro")));
		}
		case "/bookshop/book":
			return book == null ? text(404, "no such book") : json(bookInfo(book, accountOf(r)));
		case "/bookshop/collect":
			return collect(r, book);
		case "/bookshop/address": {
			if (book == null || !book.free())
				return text(404, "no such free book");
			List<Object> list = new ArrayList<>();
			for (File f : book.files)
				list.add(obj("type", ext(f.getName()), "title", book.get("title"), "txt", book.get("source"), "size",
						f.length(), "downurl", fileUrl(f), "readurl", NOTES + "/mobile/book/" + book.id));
			return json(obj("list", list, "disclaimer", shop.getOrDefault("disclaimer", "")));
		}
		case "/bookshop/chapmixlist":
			return chapmixList(r, book);
		case "/bookshop/buycheck":
			return buyCheck(r, book);
		case "/bookshop/purchase":
			return purchase(r, book);
		default:
			break;
		}
		if (path.startsWith("/bookshop/file/")) {
			String name = path.substring("/bookshop/file/".length());
			for (Book b : books.values())
				for (File f : b.files)
					if (b.free() && f.getName().equals(name))
						return file(f, ext(name).equals("txt") ? "text/plain; charset=UTF-8" : "application/octet-stream");
		}
		if (path.startsWith("/bookshop/chapmix/")) {
			String name = path.substring("/bookshop/chapmix/".length()), account = accountOf(r);
			for (Book b : books.values()) {
				for (Map<String, String> m : b.bundles) {
					if (!m.get("file").equals(name))
						continue;
					if (!m.get("price").equals("0") && (account == null || !setOf(owned, account).contains(b.id + "-" + m.get("id"))))
						return text(403, "not bought");
					return file(new File(dir, "data/books/" + name), "text/plain; charset=UTF-8");
				}
			}
		}
		return text(404, "not found");
	}

	private static Map<String, Object> bookInfo(Book b, String account) {
		List<Object> seeAlso = new ArrayList<>();
		for (Book o : sorted(BY_READS))
			if (o != b && o.get("category").equals(b.get("category")) && seeAlso.size() < 10)
				seeAlso.add(obj("n", o.get("title"), "t", o.get("author"), "u", bookUrl(o.id)));
		int noteCount = 0;
		String lastNote = "";
		for (Map<String, String> n : notes) {
			if (n.get("bookname").equals(b.get("title"))) {
				noteCount++;
				lastNote = n.get("anno");
			}
		}
		Map<String, String> c = categories.get(b.get("category"));
		Map<String, Object> out = obj("seealso", seeAlso, "result", "0", "free", b.free() ? "1" : "0", "bookid", b.id,
				"author", b.get("author"), "title", b.get("title"), "date", b.get("date"), "cov", img(b.get("cover")),
				"comment", lastNote, "category", c == null ? "" : c.get("name"), "categoryid", b.get("category"),
				"intro", b.get("intro"), "rating", b.get("rating"), "words", b.words, "cmtnum", noteCount,
				"serializing", b.get("serializing"), "cmt", lastNote, "score", b.get("score"), "scorenum",
				b.get("scorenum"), "scoring", "0", "favorites",
				account != null && setOf(favourites, account).contains(b.id) ? "2" : "1",
				"notes_url", NOTES + "/mobile/notes/", "collect", SHOP + "/bookshop/collect?bookid=" + b.id);
		if (b.free()) {
			out.put("extsrc", SHOP + "/bookshop/address?bookid=" + b.id);
		} else {
			out.put("chapmix_num", b.bundles.size());
			out.put("blocks_num", b.bundles.size());
			out.put("getchapmixlist_url", SHOP + "/bookshop/chapmixlist");
			out.put("querychaplist_url", SHOP + "/bookshop/chapmixlist?bookid=" + b.id);
			out.put("buychapter_url", SHOP + "/bookshop/buycheck");
			out.put("buychapmix_url", SHOP + "/bookshop/buycheck");
			out.put("readchapter_url", NOTES + "/mobile/book/" + b.id);
		}
		return out;
	}

	private static Resp collect(Req r, Book book) {
		String account = accountOf(r);
		if (account == null)
			return text(403, "请先登录");
		Set<String> favs = setOf(favourites, account);
		String result;
		if (book == null)
			result = "1";
		else if (r.p("collect").equals("3")) {
			favs.remove(book.id);
			result = "3";
		}
		else if (!r.p("collect").equals("0"))
			return text(400, "collect must be 0 or 3");
		else if (!favs.contains(book.id) && favs.size() >= Integer.parseInt(shop.getOrDefault("favlimit", "20")))
			result = "2";
		else {
			favs.add(book.id);
			result = "0";
		}
		return json(obj("result", result));
	}

	private static Resp chapmixList(Req r, Book book) {
		if (book == null || book.free())
			return json(obj("chapmixList", new ArrayList<>(), "result", "1", "chapmix_num", "0"));
		int first;
		try {
			first = r.p("first_itm_idx").isEmpty() ? 0 : Integer.parseInt(r.p("first_itm_idx"));
		} catch (NumberFormatException e) {
			first = -1;
		}
		if (first < 0 || first > book.bundles.size())
			return json(obj("chapmixList", new ArrayList<>(), "result", "2", "chapmix_num", book.bundles.size()));
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> m : book.bundles.subList(first, Math.min(first + pageSize(), book.bundles.size()))) {
			// a free bundle's processurl is its file; a priced one's is the buy check (the app adds the query)
			rows.add(obj("chpmixid", m.get("id"), "title", m.get("title"), "price", m.get("price"), "size",
					new File(dir, "data/books/" + m.get("file")).length(), "processurl",
					m.get("price").equals("0") ? chapmixUrl(m) : SHOP + "/bookshop/buycheck"));
		}
		return json(obj("chapmixList", rows, "result", "0", "chapmix_num", book.bundles.size()));
	}

	private static Map<String, String> bundle(Book book, String id) {
		if (book != null)
			for (Map<String, String> m : book.bundles)
				if (m.get("id").equals(id))
					return m;
		return null;
	}

	private static Resp buyCheck(Req r, Book book) {
		String account = accountOf(r);
		if (account == null)
			return text(403, "请先登录");
		Map<String, String> m = bundle(book, r.p("chapmixid"));
		Set<String> mine = setOf(owned, account);
		int bought = 0;
		if (book != null)
			for (Map<String, String> x : book.bundles)
				if (mine.contains(book.id + "-" + x.get("id")))
					bought++;
		Map<String, Object> out = obj("result", book == null || book.free() ? "1" : m == null ? "2" : "0",
				"bought_chap_count", bought, "balance", balanceOf(account), "recharge", RECHARGE, "cost", "0",
				"processurl", "");
		if (m != null) {
			boolean paid = m.get("price").equals("0") || mine.contains(book.id + "-" + m.get("id"));
			out.put("cost", paid ? "0" : m.get("price"));
			out.put("processurl", paid ? chapmixUrl(m)
					: SHOP + "/bookshop/purchase?bookid=" + book.id + "&chapmixid=" + m.get("id"));
		}
		return json(out);
	}

	private static Resp purchase(Req r, Book book) {
		String account = accountOf(r);
		if (account == null)
			return text(403, "请先登录");
		Map<String, String> m = bundle(book, r.p("chapmixid"));
		int balance = balanceOf(account);
		String result;
		if (book == null || book.free())
			result = "3";
		else if (m == null)
			result = "4";
		else if (setOf(owned, account).contains(book.id + "-" + m.get("id")))
			result = "2";
		else if (balance < Integer.parseInt(m.get("price")))
			result = "1";
		else {
			balance -= Integer.parseInt(m.get("price"));
			balances.put(account, balance);
			setOf(owned, account).add(book.id + "-" + m.get("id"));
			result = "0";
		}
		return json(obj("result", result, "balance", balance, "bal_prompt",
				result.equals("0") ? "本次消费" + m.get("price") + "百阅宝" : "", "chapmix_url",
				m == null ? "" : chapmixUrl(m)));
	}

	// ---------------------------------------------------------------- billing

	private static Resp recharge(Req r) {
		if (r.path.equals("/api/olread/sso/recharge.j")) {
			List<Object> smsRows = new ArrayList<>(), cardRows = new ArrayList<>(), otherRows = new ArrayList<>();
			for (Map<String, String> s : sms)
				smsRows.add(obj("smstitle", s.get("title"), "smscontent", s.get("content"), "recharge",
						s.get("recharge"), "spnum", s.get("spnum"), "smstips", s.get("tips")));
			for (Map<String, String> c : cards)
				cardRows.add(obj("szxtitle", c.get("title"), "subaddr",
						"http://recharge.example/api/olread/sso/cardrecharge.j?card=" + c.get("id"), "szxtips",
						c.get("tips"), "recharge", c.get("recharge"), "rechargenum", c.get("rechargenum")));
			for (Map<String, String> o : others)
				otherRows.add(obj("othertitle", o.get("title"), "otherway", o.get("way")));
			return json(obj("sms", obj("title", rechargeTitles.get("smstitle"), "smsentrys", smsRows),
					"szx", obj("title", rechargeTitles.get("cardtitle"), "szxentrys", cardRows),
					"others", obj("otherentrys", otherRows)));
		}
		if (r.path.equals("/api/olread/sso/cardrecharge.j")) {
			if (accountOf(r) == null)
				return text(403, "请先登录");
			boolean known = false;
			for (Map<String, String> c : cards)
				known |= c.get("id").equals(r.p("card"));
			String number, password;
			try {
				number = new String(Base64.getUrlDecoder().decode(r.p("number")), StandardCharsets.UTF_8);
				password = new String(Base64.getUrlDecoder().decode(r.p("password")), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				number = password = "";
			}
			// only sent: a card is checked by hand later, so no balance changes here
			if (!known || number.isEmpty() || password.isEmpty())
				return json(obj("result", "1", "message", "充值卡信息无效"));
			return json(obj("result", "0", "message", "充值卡" + number + "已提交，审核通过后到账"));
		}
		return text(404, "not found");
	}

	// ---------------------------------------------------------------- notes and web pages

	private static Resp publish(Req r) {
		String account = accountOf(r);
		if (account == null)
			return text(403, "请先登录");
		if (r.form.getOrDefault("bookname", "").isEmpty())
			return text(400, "书名不能为空");
		Map<String, String> note = new LinkedHashMap<>();
		note.put("id", String.valueOf(notes.size() + 1));
		note.put("account", account);
		for (String key : Arrays.asList("bookname", "anno", "author", "tags", "sync2microblog"))
			note.put(key, r.form.getOrDefault(key, ""));
		notes.add(note);
		boolean sync = note.get("sync2microblog").equals("1"), bound = weiboBound.contains(account);
		String reason = "书摘发布成功" + (!sync ? "。" : bound ? "，已同步到微博。" : "，微博未绑定，未能同步。");
		return json(obj("reason", reason, "url", NOTES + "/mobile/note/" + note.get("id"), "bindurl",
				sync && !bound ? WEIBO : "", "syncresult", sync && bound ? "0" : "1", "syncreson",
				!sync ? "" : bound ? "已同步" : "微博未绑定。"));
	}

	private static Resp wap2client(Req r) {
		Book b = books.get(r.p("bookid"));
		if (b == null || !b.free())
			return text(404, "no such free book");
		File f = b.files.get(0);
		for (File x : b.files)
			if (ext(x.getName()).equals(r.p("type")))
				f = x;
		return json(obj("downurl", fileUrl(f), "cov", img(b.get("cover")), "bookid", b.id, "author", b.get("author"),
				"title", b.get("title"), "type", ext(f.getName()), "size", f.length(), "intro", b.get("intro")));
	}

	private static String nick(String account) {
		String[] a = accounts.get(account);
		return a == null ? account : a[0];
	}

	private static Resp web(Req r) {
		String path = r.path, host = r.host;
		if (path.startsWith("/mobile/space/") && Arrays.asList("books.example", "www.novelsite.example", "portal.example").contains(host)) {
			String byid = path.substring("/mobile/space/".length()), account = ticketAccount(r);
			if (account == null || !account.equals(byid))
				return html("阅读空间", "<p>请先登录后再访问阅读空间。</p>");
			StringBuilder sb = new StringBuilder("<p>" + esc(nick(account)) + "（" + esc(account) + "）</p>\n<p>百阅宝余额："
					+ balanceOf(account) + "</p>\n<h4>我的收藏</h4>\n<ul>");
			for (String id : setOf(favourites, account))
				if (books.containsKey(id))
					sb.append("<li><a href=\"/mobile/book/").append(id).append("\">").append(esc(books.get(id).get("title"))).append("</a></li>");
			sb.append("</ul>\n<h4>已购合辑</h4>\n<ul>");
			for (String key : setOf(owned, account)) {
				String[] k = key.split("-");
				sb.append("<li>").append(esc(books.get(k[0]).get("title"))).append(" ")
						.append(esc(bundle(books.get(k[0]), k[1]).get("title"))).append("</li>");
			}
			sb.append("</ul>\n<p><a href=\"" + NOTES + "/mobile/notes/" + esc(account) + "\">我的书摘</a></p>");
			return html("阅读空间", sb.toString());
		}
		if (path.startsWith("/mobile/notes/") && host.equals("www.novelsite.example")) {
			String byid = path.substring("/mobile/notes/".length());
			if (!accounts.containsKey(byid))
				return html("书摘", "<p>请先登录后再查看书摘。</p>");
			StringBuilder sb = new StringBuilder("<ul>");
			for (int i = notes.size() - 1; i >= 0; i--) {
				Map<String, String> n = notes.get(i);
				if (n.get("account").equals(byid))
					sb.append("<li><a href=\"/mobile/note/").append(n.get("id")).append("\">《").append(esc(n.get("bookname")))
							.append("》").append(esc(n.get("anno"))).append("</a></li>");
			}
			return html(nick(byid) + "的书摘", sb.append("</ul>").toString());
		}
		if (path.startsWith("/mobile/note/") && host.equals("www.novelsite.example")) {
			int i;
			try {
				i = Integer.parseInt(path.substring("/mobile/note/".length())) - 1;
			} catch (NumberFormatException e) {
				i = -1;
			}
			if (i < 0 || i >= notes.size())
				return text(404, "no such note");
			Map<String, String> n = notes.get(i);
			return html("《" + n.get("bookname") + "》书摘", "<p>作者：" + esc(n.get("author")) + "</p>\n<blockquote>"
					+ esc(n.get("anno")) + "</blockquote>\n<p>标签：" + esc(n.get("tags")) + "</p>\n<p>发布者："
					+ esc(nick(n.get("account"))) + "</p>");
		}
		if (path.startsWith("/mobile/book/")) {
			Book b = books.get(path.substring("/mobile/book/".length()));
			if (b == null)
				return text(404, "no such book");
			return html(b.get("title"), "<p>作者：" + esc(b.get("author")) + "</p>\n<p>" + esc(b.get("intro")) + "</p>\n"
					+ (b.free() ? "<p><a href=\"" + WAP2CLIENT + "?bookid=" + b.id + "\">下载到客户端</a></p>"
							: "<p>本书为VIP作品，请在客户端书城按合辑购买。</p>"));
		}
		if (path.equals("/mobile/weibosetting") && host.startsWith("read.")) {
			String account = ticketAccount(r);
			if (account == null)
				return html("微博设置", "<p>请先登录后再设置微博。</p>");
			if (r.p("bind").equals("1"))
				weiboBound.add(account);
			else if (r.p("bind").equals("0"))
				weiboBound.remove(account);
			boolean bound = weiboBound.contains(account);
			String link = path + "?ticket=" + esc(r.p("ticket")) + "&amp;bind=" + (bound ? "0" : "1");
			return html("微博设置", "<p>" + esc(nick(account)) + "：微博" + (bound ? "已绑定" : "未绑定") + "</p>\n<p><a href=\""
					+ link + "\">" + (bound ? "解除绑定" : "绑定微博") + "</a></p>");
		}
		if (path.equals("/feedback/android-feedback/") && host.startsWith("support.")) {
			if (!r.p("text").trim().isEmpty())
				feedback.add(r.p("text").trim());
			return html("意见反馈", (r.p("text").trim().isEmpty() ? "" : "<p>感谢您的反馈！</p>\n")
					+ "<form method=\"get\" action=\"/feedback/android-feedback/\"><textarea name=\"text\" rows=\"5\">"
					+ "</textarea><br><input type=\"submit\" value=\"提交\"></form>\n<p>已收到" + feedback.size() + "条反馈。</p>");
		}
		if (path.equals("/"))
			return html("示例阅读", "<p>" + esc(host) + "</p>");
		return text(404, "not found");
	}
}
