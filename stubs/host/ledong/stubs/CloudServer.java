/*
 * Stand-in for the app's cloud: a small HTTP server on 127.0.0.1 (res/raw/server.properties points
 * the app at it) that does the real work for every call the app makes. It keeps accounts (e-mail,
 * password MD5, auth key, profile), the hours of sport and the nights of sleep uploaded to each,
 * and answers in the app's format: {"resultCode": "1", "resultMessage": ...} on success, another
 * code with a message otherwise. Started by the README's start command and by the tests.
 */
package ledong.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
	public static final int PORT = 18089;
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	/** One account and what was uploaded to it. */
	public static class Account {
		public final String email;
		public String password;
		public final String authKey = UUID.randomUUID().toString();
		public final String userId;
		public final JSONObject profile = new JSONObject();
		/** Hours of sport by "yyyyMMddHH": steps, cal, dist (metres). */
		public final TreeMap<String, JSONObject> hours = new TreeMap<String, JSONObject>();
		/** Nights of sleep as uploaded. */
		public final List<JSONObject> nights = new ArrayList<JSONObject>();

		Account(String email, String password, int id) {
			this.email = email;
			this.password = password;
			this.userId = String.valueOf(id);
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The mails the cloud sent, newest last: "to: text". */
	public final List<String> mails = new ArrayList<String>();
	/** How many requests the cloud has answered. */
	public volatile int requests;
	private HttpServer server;

	/** An account as registration makes it, for tests that start logged in. */
	public synchronized Account addAccount(String email, String password) throws JSONException {
		api(new JSONObject().put("cmd", "register").put("email", email).put("password", md5(password)));
		return accounts.get(email);
	}

	public synchronized Account account(String email) {
		return accounts.get(email);
	}

	private Account byKey(String authKey) {
		for (Account a : accounts.values()) {
			if (a.authKey.equals(authKey)) {
				return a;
			}
		}
		return null;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		requests++;
		String body = read(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		String reply;
		String type = "application/json; charset=UTF-8";
		try {
			if (path.equals("/api")) {
				reply = api(new JSONObject(body)).toString();
			} else if (path.startsWith("/api/")) {
				reply = fail("9004", "Not offered by this cloud").toString();
			} else {
				type = "text/html; charset=UTF-8";
				reply = "<html><body><h1>" + (path.startsWith("/support") ? "Frequently asked questions" : "Terms of service")
						+ "</h1></body></html>";
			}
		} catch (JSONException e) {
			reply = fail("9999", "Bad request").toString();
		}
		byte[] out = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private static JSONObject ok(Object message) throws JSONException {
		return new JSONObject().put("resultCode", "1").put("resultMessage", message);
	}

	private static JSONObject fail(String code, String message) {
		try {
			return new JSONObject().put("resultCode", code).put("resultMessage", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized JSONObject api(JSONObject req) throws JSONException {
		String cmd = req.optString("cmd");
		String email = req.optString("email");
		if ("register".equals(cmd)) {
			if (accounts.containsKey(email)) {
				return fail("4001", "This e-mail is already registered");
			}
			Account a = new Account(email, req.getString("password"), accounts.size() + 1);
			a.profile.put("name", email.substring(0, email.indexOf('@'))).put("sex", "0").put("height", "170")
					.put("weight", "66").put("birthday", "1990-1-1");
			accounts.put(email, a);
			return ok("Registered");
		}
		if ("login".equals(cmd)) {
			Account a = accounts.get(email);
			if (a == null || !a.password.equals(req.getString("password"))) {
				return fail("2001", "Wrong e-mail or password");
			}
			return ok(new JSONObject().put("authKey", a.authKey).put("userId", a.userId).put("email", a.email));
		}
		if ("forgotPassword".equals(cmd)) {
			Account a = accounts.get(email.trim());
			if (a == null) {
				return fail("3001", "No account with this e-mail");
			}
			String password = UUID.randomUUID().toString().substring(0, 8);
			a.password = md5(password);
			mails.add(a.email + ": your new password is " + password);
			return ok("A new password has been sent");
		}
		Account a = byKey(req.optString("authKey"));
		if (a == null) {
			return fail("1002", "Please log in again");
		}
		switch (cmd) {
		case "getUserInfo":
			return ok(new JSONObject(a.profile.toString()).put("email", a.email));
		case "modifyUserInfo":
			for (String key : new String[] { "sex", "weight", "height", "name", "birthday" }) {
				a.profile.put(key, req.getString(key));
			}
			return ok("Saved");
		case "modifyPassword":
			if (!a.password.equals(req.getString("oldPassword"))) {
				return fail("2002", "The old password is wrong");
			}
			a.password = req.getString("newPassword");
			return ok("Saved");
		case "initUserData":
			a.hours.clear();
			a.nights.clear();
			return ok(new JSONObject().put("authKey", a.authKey).put("userId", a.userId));
		case "uploadSport":
			return uploadSport(a, req.getJSONArray("data"));
		case "getSportData":
			return sportData(a, req.getString("startTime"), req.getString("endTime"));
		case "uploadSleep":
			a.nights.add(req);
			return ok("Saved");
		case "getSleepRecord":
		case "getSleepTotal":
			return sleep(a, cmd, req);
		default:
			return fail("9004", "Unknown call " + cmd);
		}
	}

	private static JSONObject uploadSport(Account a, JSONArray data) throws JSONException {
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
		for (int i = 0; i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			int steps = d.getInt("steps");
			a.hours.put(hour.format(time(d.getString("time"))), new JSONObject().put("steps", steps)
					.put("cal", d.getInt("cal")).put("dist", steps * 0.75));
		}
		return ok("Saved");
	}

	private static JSONObject sportData(Account a, String start, String end) throws JSONException {
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONObject> e : a.hours.subMap(hour.format(time(start)), true, hour.format(time(end)), true)
				.entrySet()) {
			list.put(new JSONObject(e.getValue().toString()).put("hours", e.getKey()));
		}
		return ok(list).put("servertime", System.currentTimeMillis() / 1000);
	}

	/**
	 * Records: the nights that end in the range, with their records. Totals: per day on which
	 * nights end, their minutes summed, the day as "days" (yyyyMMdd) and "weeks" (its weekday).
	 */
	private static JSONObject sleep(Account a, String cmd, JSONObject req) throws JSONException {
		long start = time(req.getString("startTime")).getTime();
		long end = time(req.getString("endTime")).getTime();
		String[] keys = { "sleepDuration", "awakeDuration", "lightDuration", "deepDuration", "totalDuration", "awakeCount" };
		JSONArray list = new JSONArray();
		Map<String, JSONObject> days = new TreeMap<String, JSONObject>();
		for (JSONObject night : a.nights) {
			Date wake = time(night.getString("endTime"));
			if (wake.getTime() < start || wake.getTime() > end) {
				continue;
			}
			if ("getSleepRecord".equals(cmd)) {
				list.put(new JSONObject().put("startTime", night.getString("startTime"))
						.put("endTime", night.getString("endTime")).put("details", night.getJSONArray("pointers")));
				continue;
			}
			String day = new SimpleDateFormat("yyyyMMdd").format(wake);
			JSONObject t = days.get(day);
			if (t == null) {
				t = new JSONObject().put("days", day).put("weeks", new SimpleDateFormat("EEEE", java.util.Locale.ENGLISH).format(wake));
				for (String key : keys) {
					t.put(key, 0);
				}
				days.put(day, t);
			}
			for (String key : keys) {
				t.put(key, t.getInt(key) + night.getInt(key));
			}
		}
		for (JSONObject t : days.values()) {
			list.put(t);
		}
		return ok(list);
	}

	private static Date time(String s) throws JSONException {
		try {
			return new SimpleDateFormat(TIME).parse(s);
		} catch (ParseException e) {
			throw new JSONException("bad time " + s);
		}
	}

	public static String md5(String text) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
