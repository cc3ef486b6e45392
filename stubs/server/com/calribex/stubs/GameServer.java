/*
 * GameServer: a plain stand-in for the game's account and payment server, which the SDK talks to.
 * It is NOT the real server: it binds 127.0.0.1 only, keeps users, SMS codes and orders in memory,
 * and answers each call from what it was sent.
 *
 * Run:   java stubs/server/com/calribex/stubs/GameServer.java PORT APPKEY
 *        (PORT 0 = a free port; APPKEY is the game's app key, used to check order signs)
 * Tests: GameServer.start(0, appKey), then url(), code(mobile), addUser(...), config, contacts, stop().
 *
 * Addresses, base = url(): ahost = base + "/sdk/v1", ahostv3 = base + "/sdk/v3", ohost = base.
 * Besides the calls the SDK's screens make, the guest upgrade and the log report:
 *   POST {ahost}/users/upgrade  account (a guest's name), username, password, client_id
 *        -> renames the guest to a full account: username, password
 *   POST {ahost}/logs           client_id, account, title, content -> printed; {}
 *
 * Bodies are form-encoded (POST) or query (GET); answers are JSON. An error is a 4xx with
 * {"error_description": "..."}.
 */
package com.calribex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GameServer {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** What POST {ahost}/config answers; tests may change entries. */
	public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** What GET {ahost}/contacts answers; tests may change entries. */
	public final Map<String, String> contacts = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	private final HttpServer http;
	private final String appKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private int nextGuest = 1000;
	private int nextOrder = 1;

	private static class User {
		String name;
		String password;
		String mobile;
		boolean guest;
		final Set<LocalDate> days = new HashSet<LocalDate>();
	}

	/** An error answer: HTTP status and error_description. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String description) {
			super(description);
			this.status = status;
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/com/calribex/stubs/GameServer.java PORT APPKEY");
			System.exit(2);
		}
		GameServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("GameServer (stand-in) listening on " + server.url());
	}

	public static GameServer start(int port, String appKey) throws IOException {
		GameServer server = new GameServer(port, appKey);
		server.http.start();
		return server;
	}

	private GameServer(int port, String appKey) throws IOException {
		this.appKey = appKey;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		config.put("real_name_auth", "0");
		config.put("force_real_name_auth", "0");
		config.put("has_set_pay_password", "0");
		config.put("required_pay_password", "0");
		config.put("small_amount", "100");
		config.put("weixin", "{\"payment\":\"weixin_new\"}");
		config.put("buoy", "1");
		config.put("changeuser", "1");
		config.put("deny_xmbpay", "0");
		contacts.put("qq", "800-555-0100");
		contacts.put("bbs_link", url() + "/bbs");
		contacts.put("email", "service@gamesdk.example");
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code "sent" to this mobile, null if none (or already used). */
	public synchronized String code(String mobile) {
		return codes.get(mobile);
	}

	public synchronized void addUser(String name, String password, String mobile) {
		User u = new User();
		u.name = name;
		u.password = password;
		u.mobile = mobile;
		users.put(name, u);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String answer;
		int code = 200;
		try {
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			answer = dispatch(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), p);
		} catch (Fail f) {
			code = f.status;
			answer = json("error_description", f.getMessage());
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String dispatch(String call, Map<String, String> p) {
		switch (call) {
		case "POST /sdk/v3/users/guest":
			return guest();
		case "POST /sdk/v1/users":
			return register(p);
		case "POST /oauth2/authorize":
			return authorize(p);
		case "GET /sdk/v1/users/home":
			return home(p);
		case "POST /sdk/v1/config":
			return json(config);
		case "GET /sdk/v1/contacts":
			return json(contacts);
		case "POST /sdk/v1/captcha_codes":
			return captcha(p);
		case "POST /sdk/v1/users/mobile/register":
			return mobileRegister(p);
		case "POST /sdk/v1/users/account/reset":
			return reset(p);
		case "POST /sdk/v1/users/mobile/bind":
			return bind(p);
		case "POST /sdk/v1/devices":
			return "{}";
		case "POST /sdk/v1/orders":
			return order(p);
		case "POST /sdk/v1/users/upgrade":
			return upgrade(p);
		case "POST /sdk/v1/logs":
			System.out.println("LOG from " + p.get("account") + " (" + p.get("client_id") + "): "
					+ p.get("title") + ": " + p.get("content"));
			return "{}";
		default:
			throw new Fail(404, "No such call: " + call);
		}
	}

	private String guest() {
		String name;
		do {
			name = "guest" + nextGuest++;
		} while (users.containsKey(name));
		String password = randomString(CHARS, 8);
		addUser(name, password, null);
		users.get(name).guest = true;
		return json("username", name, "password", password);
	}

	private String register(Map<String, String> p) {
		String name = need(p, "username");
		String password = need(p, "password");
		if (find(name) != null) {
			throw new Fail(400, "The user name " + name + " is already taken");
		}
		addUser(name, password, p.get("mobile") == null || p.get("mobile").isEmpty() ? null : p.get("mobile"));
		return "{}";
	}

	private String authorize(Map<String, String> p) {
		User u = find(p.get("account"));
		if (u == null || !u.password.equals(p.get("password"))) {
			throw new Fail(401, "Wrong account or password");
		}
		u.days.add(LocalDate.now());
		return json("authorization_code", randomString(CHARS, 32), "token", randomString(CHARS, 32),
				"login_days", String.valueOf(u.days.size()), "real_name_auth", "0");
	}

	private String home(Map<String, String> p) {
		User u = account(p);
		return json("is_guest", u.guest ? "1" : "0", "is_valid_mobile", u.mobile != null ? "1" : "0",
				"avatar", "", "nickname", "", "coin", "0", "mobile", u.mobile != null ? u.mobile : "",
				"is_valid_email", "0");
	}

	private String captcha(Map<String, String> p) {
		String mobile = need(p, "mobile");
		if ("true".equals(p.get("is_verified")) && byMobile(mobile) == null) {
			throw new Fail(400, "No account uses the mobile " + mobile);
		}
		if ("xmwSregister".equals(p.get("type")) && byMobile(mobile) != null) {
			throw new Fail(400, "The mobile " + mobile + " is already bound to an account");
		}
		String code = randomString("0123456789", 6);
		codes.put(mobile, code);
		System.out.println("SMS to +" + p.get("nationcode") + " " + mobile + ": " + code);
		return "{}";
	}

	private String mobileRegister(Map<String, String> p) {
		String mobile = need(p, "mobile");
		String password = need(p, "password");
		checkCode(mobile, p.get("captcha"));
		if (find(mobile) != null) {
			throw new Fail(400, "The mobile " + mobile + " is already registered");
		}
		codes.remove(mobile);
		addUser(mobile, password, mobile);
		return json("username", mobile, "password", password);
	}

	private String reset(Map<String, String> p) {
		String mobile = need(p, "mobile");
		String password = need(p, "password");
		checkCode(mobile, p.get("captcha"));
		String name = p.get("username");
		User u = null;
		for (User each : users.values()) {
			if (mobile.equals(each.mobile) && (name == null || name.equals(each.name))) {
				u = each;
				break;
			}
		}
		if (u == null) {
			throw new Fail(400, "No account with the mobile " + mobile);
		}
		codes.remove(mobile);
		u.password = password;
		return json("username", u.name);
	}

	private String bind(Map<String, String> p) {
		User u = account(p);
		String mobile = need(p, "mobile");
		checkCode(mobile, p.get("captcha"));
		codes.remove(mobile);
		u.mobile = mobile;
		return "{}";
	}

	private String order(Map<String, String> p) {
		String signed = "account=" + value(p, "account") + "&amount=" + value(p, "amount") + "&client_id="
				+ value(p, "client_id") + "&payment=" + value(p, "payment") + "&purchase_serial="
				+ value(p, "purchase_serial") + "&timestamp=" + value(p, "timestamp") + "&key=" + appKey;
		if (!md5(signed).equals(p.get("sign"))) {
			throw new Fail(400, "The order sign does not match");
		}
		String serial = "ORD" + System.currentTimeMillis() + "-" + nextOrder++;
		orders.put(serial, p);
		return json("serial", serial, "productid", "coins_" + value(p, "amount").replace(".", ""));
	}

	private String upgrade(Map<String, String> p) {
		User u = account(p);
		String name = need(p, "username");
		String password = need(p, "password");
		if (!u.guest) {
			throw new Fail(400, "The account " + u.name + " is not a guest");
		}
		if (find(name) != null) {
			throw new Fail(400, "The user name " + name + " is already taken");
		}
		users.remove(u.name);
		u.name = name;
		u.password = password;
		u.guest = false;
		users.put(name, u);
		return json("username", name, "password", password);
	}

	/** The user named by the param "account" (a name or a bound mobile); an error when none. */
	private User account(Map<String, String> p) {
		User u = find(p.get("account"));
		if (u == null) {
			throw new Fail(400, "Unknown account " + p.get("account"));
		}
		return u;
	}

	private User find(String account) {
		User u = users.get(account);
		return u != null ? u : byMobile(account);
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile != null && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private void checkCode(String mobile, String captcha) {
		if (captcha == null || !captcha.equals(codes.get(mobile))) {
			throw new Fail(400, "Wrong verification code");
		}
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new Fail(400, "Missing " + name);
		}
		return v;
	}

	private static String value(Map<String, String> p, String name) {
		String v = p.get(name);
		return v != null ? v : "";
	}

	private String randomString(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> p = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return p;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** A JSON object of string values from key, value, key, value ... */
	private static String json(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return json(m);
	}

	private static String json(Map<String, String> m) {
		StringBuilder sb = new StringBuilder("{");
		synchronized (m) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				quote(sb, e.getKey());
				sb.append(':');
				quote(sb, e.getValue());
			}
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
