package com.dorvivex.safehero.standin;

/*
 * Part of the backend stand-in (see StandInServer): the in-memory data. Every table is a list of
 * rows (maps whose keys are the JSON field names the app reads); the seed file fills the start
 * state, requests and the test methods change it.
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

final class Store {

	final Map<String, List<Row>> tables = new LinkedHashMap<>();
	final Map<String, String> passwords = new HashMap<>(); // userid -> password
	final Map<String, String> vcodes = new HashMap<>(); // phone -> last code sent
	final Map<String, byte[]> files = new HashMap<>(); // relative path -> bytes
	final Row version = new Row();
	final Random random = new Random();
	String baseUrl;
	private long lastId = 1000;

	Store(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	String nextId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Rows of a table whose fields equal the given key, value pairs (compared as text). */
	List<Row> where(String table, Object... kv) {
		List<Row> out = new ArrayList<>();
		for (Row row : t(table)) {
			boolean match = true;
			for (int i = 0; i + 1 < kv.length && match; i += 2) {
				match = String.valueOf(row.get((String) kv[i])).equals(String.valueOf(kv[i + 1]));
			}
			if (match) {
				out.add(row);
			}
		}
		return out;
	}

	Row find(String table, Object... kv) {
		List<Row> rows = where(table, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	Row insert(String table, Object... kv) {
		Row row = Json.obj(kv);
		t(table).add(row);
		return row;
	}

	/** Removes the rows whose key equals value; the reply the app reads for a delete. */
	Row delete(String table, String key, Object value, String missing) {
		return t(table).removeAll(where(table, key, value)) ? Json.ok("删除成功") : Json.fail(missing);
	}

	static <T> List<T> newestFirst(List<T> rows) {
		List<T> out = new ArrayList<>(rows);
		java.util.Collections.reverse(out);
		return out;
	}

	/** Page "page" (from 1) of "rows" rows. */
	static <T> List<T> page(List<T> all, StandInServer.Req r) {
		int rows = Math.max(1, r.i("rows", 20)), from = Math.min(all.size(), (Math.max(1, r.i("page", 1)) - 1) * rows);
		return all.subList(from, Math.min(from + rows, all.size()));
	}

	static String s(Row row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** Copy of a row limited to the given keys, in that order (absent keys become null). */
	static Row pick(Row row, String... keys) {
		Row m = new Row();
		for (String k : keys) {
			m.put(k, row.get(k));
		}
		return m;
	}

	// ---- users, watches, followers ----

	Row userById(String userid) {
		return find("users", "userid", userid);
	}

	Row userByPhone(String phone) {
		return find("users", "mobilenumber", phone);
	}

	Row watchById(String watchid) {
		return find("watches", "watchid", watchid);
	}

	Row watchBySn(String sn) {
		return find("watches", "sn", sn);
	}

	Row addUser(String phone, String password) {
		Row u = insert("users", "userid", nextId(), "mobilenumber", phone, "nickname", phone, "iconurl", "");
		passwords.put(s(u, "userid"), password);
		return u;
	}

	Row addWatch(String sn) {
		return insert("watches", "watchid", nextId(), "sn", sn, "numbersource", "", "watchphonenumber", "",
				"badynick", "", "badysex", "", "badybirthday", null, "badyheight", "", "badyweight", "",
				"badyicon", "", "watchVersion", "", "online", true, "dl", 0, "step", "0", "bill", "",
				"dwms", null, "dhgl", null, "networkFlag", null, "position", null, "track", new ArrayList<>());
	}

	/** A user follows a watch; the follower also becomes a row of the watch's contacts. */
	Row follow(Row user, Row watch, String relationship, String usertype) {
		Row f = insert("follows", "userid", user.get("userid"), "watchid", watch.get("watchid"),
				"relationship", relationship, "usertype", usertype);
		insert("maillist", "maillistid", nextId(), "watchid", watch.get("watchid"), "phone",
				user.get("mobilenumber"), "name", relationship, "iconpath", "", "authority", "2", "type", "1",
				"userType", usertype);
		return f;
	}

	void unfollow(Row f) {
		t("follows").remove(f);
		Row user = userById(s(f, "userid"));
		t("maillist").removeAll(where("maillist", "watchid", f.get("watchid"), "phone", s(user, "mobilenumber")));
		List<Row> rest = where("follows", "watchid", f.get("watchid"));
		if ("1".equals(f.get("usertype")) && !rest.isEmpty()) {
			setUsertype(rest.get(0), "1");
		}
	}

	void setUsertype(Row f, String usertype) {
		f.put("usertype", usertype);
		Row user = userById(s(f, "userid"));
		for (Row m : where("maillist", "watchid", f.get("watchid"), "phone", s(user, "mobilenumber"))) {
			m.put("userType", usertype);
		}
	}

	/** The reply of a login (and of adding a watch): the user and the watches it follows. */
	Row loginObj(Row user) {
		List<Row> watches = new ArrayList<>();
		for (Row f : where("follows", "userid", user.get("userid"))) {
			Row w = watchById(s(f, "watchid"));
			watches.add(Json.obj("sn", w.get("sn"), "numbersource", w.get("numbersource"), "watchid",
					w.get("watchid"), "relationship", f.get("relationship"), "usertype", f.get("usertype"),
					"badynick", w.get("badynick"), "badyicon", w.get("badyicon"), "usericon", user.get("iconurl"),
					"watchphonenumber", w.get("watchphonenumber"), "watchVersion", w.get("watchVersion")));
		}
		return Json.obj("user", pick(user, "nickname", "mobilenumber", "userid", "iconurl"), "userWatchs", watches);
	}

	/** Users who share a watch with this one (the family circle), the user included. */
	TreeSet<String> family(String userid) {
		TreeSet<String> ids = new TreeSet<>();
		ids.add(userid);
		for (Row f : where("follows", "userid", userid)) {
			for (Row g : where("follows", "watchid", f.get("watchid"))) {
				ids.add(s(g, "userid"));
			}
		}
		return ids;
	}

	// ---- codes, files, pushes ----

	String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** Stores an uploaded file and returns its path relative to the base URL. */
	String putFile(String dir, String name, byte[] data) {
		String path = "upload/" + dir + "/" + nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, data);
		return path;
	}

	/** An image or voice the app sends as Base64 text (Android's Base64.DEFAULT has line breaks). */
	String putBase64(String dir, String name, String base64) {
		return putFile(dir, name, Base64.getMimeDecoder().decode(base64));
	}

	/** Absolute form of a link that the seed or a test gave relative to the base URL. */
	String absolute(String url) {
		return url == null || url.isEmpty() || url.startsWith("http") ? url : baseUrl + url;
	}

	/** A push the server hands to the push service, for an alias (phone number) or a tag (watch SN). */
	void push(String target, Row payload) {
		insert("pushes", "target", target, "payload", Json.write(payload), "createdatetime", now());
	}

	// ---- seed ----

	void seed(Properties p) {
		for (int i = 1; p.getProperty("user." + i + ".mobilenumber") != null; i++) {
			Row u = addUser(p.getProperty("user." + i + ".mobilenumber"), p.getProperty("user." + i + ".password"));
			u.put("nickname", p.getProperty("user." + i + ".nickname", s(u, "nickname")));
		}
		for (int i = 1; p.getProperty("watch." + i + ".sn") != null; i++) {
			String k = "watch." + i + ".";
			Row w = addWatch(p.getProperty(k + "sn"));
			for (String f : new String[] { "numbersource", "watchphonenumber", "badynick", "badysex", "badybirthday",
					"badyheight", "badyweight", "watchVersion", "bill", "step" }) {
				if (p.getProperty(k + f) != null) {
					w.put(f, p.getProperty(k + f));
				}
			}
			w.put("dl", Integer.parseInt(p.getProperty(k + "battery", "0")));
			if (p.getProperty(k + "latitude") != null) {
				setPosition(w, Double.parseDouble(p.getProperty(k + "latitude")),
						Double.parseDouble(p.getProperty(k + "longitude")), p.getProperty(k + "address"),
						p.getProperty(k + "locationtype", "1"));
			}
			if (p.getProperty(k + "volume") != null) {
				insert("settings", "settingid", nextId(), "equipmentId", w.get("sn"), "settingtype", "6",
						"settingcontent", p.getProperty(k + "volume"), "settinginvalid", "1");
			}
			Row admin = userByPhone(p.getProperty(k + "admin", ""));
			if (admin != null) {
				follow(admin, w, p.getProperty(k + "relationship", ""), "1");
			}
		}
		for (int i = 1; p.getProperty("tip." + i + ".title") != null; i++) {
			String k = "tip." + i + ".";
			String path = "tip/" + i + ".html";
			String html = "<html><head><meta charset=\"utf-8\"><title>" + p.getProperty(k + "title")
					+ "</title></head><body><h3>" + p.getProperty(k + "title") + "</h3><p>"
					+ p.getProperty(k + "body", "") + "</p></body></html>";
			files.put(path, html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			insert("tips", "tipid", String.valueOf(i), "title", p.getProperty(k + "title"), "createdatetime",
					p.getProperty(k + "createdatetime", now()), "url", path);
		}
		version.put("vcode", Integer.parseInt(p.getProperty("version.vcode", "1")));
		version.put("vdesc", p.getProperty("version.vdesc", ""));
		version.put("vurl", p.getProperty("version.vurl", ""));
	}

	/** The watch reports a fix: it becomes the last position and joins the day's track. */
	@SuppressWarnings("unchecked")
	void setPosition(Row w, double lat, double lon, String address, String type) {
		Row pos = Json.obj("gdlatitude", lat, "gdlongitude", lon, "locationaddress", address,
				"locationtype", type, "createdatetime", now());
		w.put("position", pos);
		((List<Row>) w.get("track")).add(pos);
	}
}
