// Stands in for the publisher's game servers (account CGI, push, app config, item catalogue, payment gateway, app offers, ad and login logs) on the loopback address.
package com.syvitia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStandIn {
	private static final char[] PASSWORD = "standin".toCharArray();

	static class Account {
		String id, name, pass, email;
	}

	static class Key {
		Account account;
		String type;
		long keep, expiry;
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Account> names = new HashMap<String, Account>();
	private static final Map<String, Account> devices = new HashMap<String, Account>();
	private static final Map<String, Account> thirds = new HashMap<String, Account>();
	private static final Map<String, Key> keys = new HashMap<String, Key>();
	private static final Map<String, Map<String, String>> pushDevices = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> pushUsers = new HashMap<String, Map<String, String>>();
	private static final Map<String, String> openedMessages = new HashMap<String, String>();
	private static final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private static final Map<String, String> offerShownTo = new HashMap<String, String>();
	private static final Set<String> dismissedOffers = new HashSet<String>();
	private static final Set<String> claimedOffers = new HashSet<String>();
	private static final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	private static long nextId = 100000001;

	public static void start() {
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer cgi = HttpServer.create(new InetSocketAddress(loopback, 9000), 0);
			HttpServer web = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(ServerStandIn.class.getResourceAsStream("/standin.p12"), PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			};
			for (HttpServer server : new HttpServer[] { cgi, web, tls }) {
				server.createContext("/", handler);
				server.start();
			}
		} catch (BindException e) {
			// An earlier start (maybe from another class loader) holds the ports and serves.
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Map<String, String> p = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			for (String part : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
				for (String pair : part == null ? new String[0] : part.split("&")) {
					int i = pair.indexOf('=');
					if (pair.length() > 0) {
						p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
								i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
			}
			synchronized (ServerStandIn.class) {
				reply = answer(exchange.getRequestURI().getPath(), p);
			}
			if (reply == null) {
				status = 404;
				reply = "Not found";
			}
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String answer(String path, Map<String, String> p) throws Exception {
		if (path.equals("/public/guest_user_login_igg")) {
			List<String> ids = new ArrayList<String>();
			Account account = null;
			for (String entry : p.get("m_guest").split(",")) {
				String id = entry.substring(entry.indexOf('=') + 1);
				if (id.length() > 0) {
					ids.add(id);
					account = account == null ? devices.get(id) : account;
				}
			}
			account = account == null ? newAccount() : account;
			for (String id : ids) {
				if (!devices.containsKey(id)) {
					devices.put(id, account);
				}
			}
			return cgi(login(account, p.get("keep_time"), "guest"));
		} else if (path.equals("/public/google_plus_login_igg")) {
			Account account = thirds.get(p.get("m_google_plus_token"));
			if (account == null) {
				account = newAccount();
				thirds.put(p.get("m_google_plus_token"), account);
			}
			return cgi(login(account, p.get("keep_time"), "googleplus"));
		} else if (path.equals("/iggaccount/CheckHasBind")) {
			Account account = accounts.get(p.get("m_id"));
			return cgi(obj("return", account != null && hasBind(account) ? "1" : "0"));
		} else if (path.equals("/public/get_iggid_by_key")) {
			Key key = key(p.get("signed_key"));
			if (key == null) {
				return cgi(obj("iggid", "", "login_type", "", "platformUid", "", "keep_time", "0"));
			}
			key.expiry = System.currentTimeMillis() + key.keep * 1000;
			return cgi(obj("iggid", key.account.id, "login_type", key.type, "platformUid", key.account.id,
					"keep_time", String.valueOf(key.keep)));
		} else if (path.equals("/public/GuestBind3rdByKey")) {
			Key key = key(p.get("access_key"));
			Account bound = thirds.get(p.get("3rd_access_key"));
			if (key == null) {
				return error("100031");
			} else if (bound != null && bound != key.account) {
				return error("10024");
			}
			thirds.put(p.get("3rd_access_key"), key.account);
			return cgi(obj("return", "1"));
		} else if (path.equals("/public/igg_login")) {
			Account account = names.get(p.get("m_name"));
			if (account == null) {
				return error("100005");
			} else if (!account.pass.equals(p.get("m_pass"))) {
				return error("100006");
			}
			return flat(obj("login", 1, "iggid", account.id, "access_key", newKey(account, p.get("m_keeptime"), "igg")));
		} else if (path.equals("/public/igg_register")) {
			if (names.containsKey(p.get("m_name"))) {
				return error("100002");
			}
			Account account = name(newAccount(), p);
			return flat(obj("login", 1, "iggid", account.id, "access_key", newKey(account, p.get("m_keeptime"), "igg")));
		} else if (path.equals("/public/CreateIGGAccountByKey")) {
			Key key = key(p.get("access_key"));
			if (key == null) {
				return error("100031");
			} else if (names.containsKey(p.get("m_name"))) {
				return error("100002");
			}
			name(key.account, p);
			return cgi(obj("return", "1"));
		} else if (path.equals("/public/GuestBindParentAccountByKey")) {
			Key key = key(p.get("access_key"));
			Account parent = names.get(p.get("m_name"));
			if (key == null) {
				return error("100031");
			} else if (parent == null || !parent.pass.equals(p.get("m_pass"))) {
				return error("100042");
			}
			for (Map.Entry<String, Account> device : devices.entrySet()) {
				if (device.getValue() == key.account) {
					device.setValue(parent);
				}
			}
			return cgi(obj("return", "1"));
		} else if (path.equals("/public/GetMIDBy3rdId")) {
			Account account = ("guest".equals(p.get("s_type")) ? devices : thirds).get(p.get("b_key"));
			return cgi(obj("return", account == null ? "0" : account.id));
		} else if (path.equals("/public/BindToIggByKey")) {
			Key key = key(p.get("signed_key"));
			Account bound = devices.get(p.get("b_key"));
			if (key == null) {
				return error("100011");
			} else if (bound != null && bound != key.account) {
				return error("100015");
			}
			devices.put(p.get("b_key"), key.account);
			return cgi(obj("return", "1"));
		} else if (path.equals("/api/register_device.php")) {
			pushDevices.put(p.get("d_regid"), p);
			return pushReply(true);
		} else if (path.equals("/api/unregister_device.php")) {
			return pushReply(pushDevices.remove(p.get("d_regid")) != null);
		} else if (path.equals("/api/set_device.php")) {
			Map<String, String> device = pushDevices.remove(p.get("d_regid"));
			if (device != null) {
				device.putAll(p);
				String regId = p.get("new_regid") == null || p.get("new_regid").length() == 0 ? p.get("d_regid") : p.get("new_regid");
				device.put("d_regid", regId);
				pushDevices.put(regId, device);
			}
			return pushReply(device != null);
		} else if (path.equals("/api/set_user.php")) {
			pushUsers.put(p.get("iggid"), p);
			return pushReply(true);
		} else if (path.equals("/api/set_msg_opened.php")) {
			openedMessages.put(p.get("qid"), p.get("q_status"));
			return pushReply(p.get("qid") != null);
		} else if (path.equals("/api/get_msg_type.php")) {
			return sign(obj("errCode", "0", "result", obj("return", obj("success", "1", "types", new JSONArray(read("msg_types.json"))))));
		} else if (path.equals("/api/get_game_card.php")) {
			return read("items.json");
		} else if (path.startsWith("/appconf/")) {
			return read(path.substring(1));
		} else if (path.equals("/android/callback.php")) {
			boolean first = !orders.containsKey(p.get("signed_data"));
			if (first) {
				orders.put(p.get("signed_data"), p);
			}
			return obj("code", first ? "0" : "1").toString();
		} else if (path.equals("/app-install/client-api.php")) {
			JSONObject offer = new JSONObject(read("offer.json")).getJSONObject("offer");
			if ("fetch-offer".equals(p.get("action"))) {
				if (dismissedOffers.contains(p.get("uid") + "/" + offer.get("id"))) {
					return obj("error", 30001, "msg", "The user has dismissed this offer").toString();
				}
				offerShownTo.put(p.get("uid"), p.get("gid"));
				return obj("error", 0, "result", offer).toString();
			} else if ("ignore".equals(p.get("action"))) {
				dismissedOffers.add(p.get("uid") + "/" + p.get("id"));
				return obj("error", 0).toString();
			} else if ("close".equals(p.get("action"))) {
				return obj("error", 0).toString();
			}
			return obj("error", 30005, "msg", "Unknown action").toString();
		} else if (path.equals("/app-install/api.php")) {
			JSONObject data = new JSONObject(read("offer.json"));
			String sourceGid = offerShownTo.get(p.get("uid"));
			if (!"first".equals(p.get("action"))) {
				return obj("error", 20001, "msg", "Unknown action").toString();
			} else if (sourceGid == null) {
				return obj("error", 20005, "msg", "No offer was shown to this user").toString();
			} else if (!claimedOffers.add(p.get("app_sign") + "/" + p.get("uid"))) {
				return obj("error", 20003, "msg", "The offer has been claimed already").toString();
			}
			JSONObject offer = data.getJSONObject("offer");
			return obj("error", 0, "result", obj("points", offer.getInt("points"), "point_name", offer.getString("point_name"),
					"source_app_sign", data.getJSONObject("apps").optString(sourceGid), "source_gid", sourceGid)).toString();
		} else if (path.equals("/adlog.php")) {
			logs.add(p);
			return obj("error_no", 0).toString();
		} else if (path.equals("/login_log.php")) {
			if (p.get("gameid") == null || p.get("iggid") == null || p.get("sign") == null) {
				return obj("success", "0", "error", "gameid, iggid and sign are required").toString();
			}
			logs.add(p);
			return obj("success", "1").toString();
		}
		return null;
	}

	private static Account newAccount() {
		Account account = new Account();
		account.id = String.valueOf(nextId++);
		accounts.put(account.id, account);
		return account;
	}

	private static Account name(Account account, Map<String, String> p) {
		names.remove(account.name);
		account.name = p.get("m_name");
		account.pass = p.get("m_pass");
		account.email = p.get("email");
		names.put(account.name, account);
		return account;
	}

	private static boolean hasBind(Account account) {
		return account.name != null || thirds.containsValue(account);
	}

	private static String newKey(Account account, String keepTime, String type) {
		Key key = new Key();
		key.account = account;
		key.type = type;
		key.keep = Long.parseLong(keepTime);
		key.expiry = System.currentTimeMillis() + key.keep * 1000;
		String accessKey = UUID.randomUUID().toString().replace("-", "");
		keys.put(accessKey, key);
		return accessKey;
	}

	private static Key key(String accessKey) {
		Key key = keys.get(accessKey);
		return key == null || key.expiry < System.currentTimeMillis() ? null : key;
	}

	private static JSONObject login(Account account, String keepTime, String type) throws Exception {
		return obj("iggid", account.id, "login", "1", "access_key", newKey(account, keepTime, type),
				"platformUid", account.id, "hasbind", hasBind(account) ? "1" : "0");
	}

	private static JSONObject obj(Object... pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put((String) pairs[i], pairs[i + 1]);
		}
		return json;
	}

	private static String cgi(JSONObject result) throws Exception {
		return flat(obj("0", result));
	}

	private static String flat(JSONObject result) throws Exception {
		return sign(obj("errCode", "0", "result", result));
	}

	private static String error(String code) throws Exception {
		return sign(obj("errCode", code));
	}

	private static String pushReply(boolean success) throws Exception {
		return obj("errCode", "0", "result", obj("return", obj("success", success ? "1" : "0"))).toString();
	}

	private static String sign(JSONObject json) throws Exception {
		String text = json.toString();
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return text + String.format("%032x", new BigInteger(1, digest));
	}

	private static String read(String name) throws IOException {
		InputStream in = ServerStandIn.class.getResourceAsStream("/standin/" + name);
		return in == null ? null : new String(in.readAllBytes(), "UTF-8");
	}
}
