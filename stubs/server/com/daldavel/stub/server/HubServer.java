/*
 * The hub server's stand-in for tests and the start command (not the real server): a plain
 * in-memory HTTP server on 127.0.0.1 that speaks the XML protocol of com.daldavel.hub.rosemary.*
 * and computes every answer from the requests it got. Point the app at it with the system
 * property "hub.server" set to the base URL that start() returns.
 */
package com.daldavel.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One server answers both the main paths (/hub/func/*.func) and the data server path
 * (/hubext_dm/func/ext_dm_device_change.func), and serves the images its replies name under /img/.
 */
public class HubServer {

	/** Saves one user may keep per game; a new dataid beyond this answers 210. */
	static final int MAX_SAVES = 5;

	private static class Account {
		long uid;
		String nickname, email = "", password, phonenumber = "", country = "US", pubavatar, privavatar;
		String comment = "", auth = "0", cash = "0", birthday = "", gender = "U", bloodtype = "U";
		String status = "";
		boolean temp;
		String sessionkey;
		long did;
		final Set<String> games = new LinkedHashSet<String>();
		final Set<Long> friends = new LinkedHashSet<Long>();
	}

	private static class FriendRequest {
		long from, to;
		String requestfrom;
	}

	private static class Game {
		String gameindex, name, publisher;
		boolean paid, featured;
	}

	private static class Save {
		String id, hash, date;
		byte[] data;
	}

	private static class Fail extends Exception {
		final String result;
		Fail(String result, String message) {
			super(message);
			this.result = result;
		}
	}

	private HttpServer server;
	private String baseUrl;
	private long nextUid = 1001, nextDid = 1;
	private int nextUpload = 1;
	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Long> devices = new HashMap<String, Long>();
	private final Map<String, Long> lastLogin = new HashMap<String, Long>();
	private final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	private final Map<String, Long> linkedAccounts = new HashMap<String, Long>();
	private final List<Game> games = new ArrayList<Game>();
	private final Map<String, Integer> avatarCategories = new LinkedHashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Map<String, Save>> saves = new HashMap<String, Map<String, Save>>();
	private final Map<String, Save> pendingSaves = new HashMap<String, Save>();

	public HubServer() {
		addAvatarCategory("Basic", 6);
		addAvatarCategory("Colors", 4);
		addGame("1001", "Castle Quest", "Daldavel", false, true);
		addGame("1002", "Puzzle Garden", "Daldavel", true, true);
		addGame("1003", "Tiny Racer", "Daldavel", false, false);
	}

	/** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:PORT. */
	public synchronized String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		return baseUrl;
	}

	public synchronized void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** The last status ("on" or "off") that the user's game sent, or "" before any. */
	public synchronized String getStatus(long uid) {
		return accounts.get(uid).status;
	}

	/** Adds a game to the list that featured_info and the profiles' games name. */
	public synchronized void addGame(String gameindex, String name, String publisher, boolean paid, boolean featured) {
		Game g = new Game();
		g.gameindex = gameindex;
		g.name = name;
		g.publisher = publisher;
		g.paid = paid;
		g.featured = featured;
		games.add(g);
	}

	/** Adds a public avatar category of count generated images. */
	public synchronized void addAvatarCategory(String name, int count) {
		avatarCategories.put(name, count);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET")) {
				byte[] body;
				String contentType = "image/png";
				synchronized (this) {
					body = uploads.get(path);
				}
				if (body == null && path.startsWith("/img/")) {
					body = image(path);
				} else if (body == null && path.equals("/game")) {
					body = gamePage(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
					contentType = "text/html; charset=UTF-8";
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				send(ex, contentType, body);
				return;
			}
			Map<String, String> req;
			try {
				req = parse(ex.getRequestBody().readAllBytes());
			} catch (Exception e) {
				ex.sendResponseHeaders(400, -1);
				return;
			}
			String reply;
			synchronized (this) {
				reply = answer(path.endsWith("/ext_dm_device_change.func"), req);
			}
			send(ex, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The request's root attributes and the text of its child elements, by name. */
	private static Map<String, String> parse(byte[] xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		Map<String, String> req = new HashMap<String, String>();
		req.put("type", root.getAttribute("type"));
		req.put("ver", root.getAttribute("ver"));
		req.put("lang", root.getAttribute("lang"));
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				req.put(n.getNodeName(), n.getTextContent());
			}
		}
		return req;
	}

	private String answer(boolean dataServer, Map<String, String> req) {
		String type = req.get("type");
		String result = "100";
		String message = null;
		StringBuilder body = new StringBuilder();
		try {
			if (dataServer) {
				gameData(type, req, body);
			} else if (type.equals("login") || type.equals("sessionkey_login")) {
				login(type, req, body);
			} else if (type.equals("logout")) {
				session(req).sessionkey = null;
			} else if (type.equals("sessionkey_refresh")) {
				Account a = session(req);
				a.sessionkey = newKey();
				el(body, "sessionkey", a.sessionkey);
			} else if (type.equals("userinfo")) {
				Long uid = lastLogin.get(req.get("udid"));
				if (uid == null) {
					throw new Fail("200", "No login on this device");
				}
				el(body, "nickname", accounts.get(uid).nickname);
				el(body, "email", accounts.get(uid).email);
			} else if (type.equals("join_check_info")) {
				if (req.get("checktype").equals("email") && findByEmail(req.get("value")) != null) {
					throw new Fail("200", "This e-mail is already in use");
				}
				if (req.get("checktype").equals("nickname") && findByNickname(req.get("value")) != null) {
					throw new Fail("210", "This username is already taken");
				}
			} else if (type.equals("join")) {
				join(req, body);
			} else if (type.equals("modify_option_info")) {
				Account a = findByNickname(req.get("nickname"));
				if (a == null) {
					throw new Fail("200", "No such username");
				}
				if (!a.password.equalsIgnoreCase(req.get("password"))) {
					throw new Fail("210", "Wrong password");
				}
				a.birthday = orKeep(req.get("birthday"), a.birthday);
				a.gender = orKeep(req.get("gender"), a.gender);
				a.phonenumber = orKeep(req.get("phonenumber"), a.phonenumber);
				a.country = orKeep(req.get("country"), a.country);
				if (req.get("pubavatar").startsWith("http")) {
					a.pubavatar = req.get("pubavatar");
				}
			} else if (type.equals("temp_username")) {
				String name = "user" + nextUid;
				for (int n = 1; findByNickname(name) != null; n++) {
					name = "user" + (nextUid + n);
				}
				el(body, "tempid", name);
			} else if (type.equals("temp_join")) {
				Account a = newAccount("guest" + nextUid, req.get("password"));
				a.temp = true;
				el(body, "uid", String.valueOf(a.uid));
				el(body, "nickname", a.nickname);
			} else if (type.equals("public_avatar_list")) {
				body.append("<categories count=\"").append(avatarCategories.size()).append("\">");
				for (String name : avatarCategories.keySet()) {
					List<String> urls = publicAvatars(name);
					body.append("<category name=\"").append(esc(name)).append("\" count=\"").append(urls.size()).append("\">");
					for (String url : urls) {
						el(body, "pubavatar", url);
					}
					body.append("</category>");
				}
				body.append("</categories>");
			} else if (type.equals("account_info_modify")) {
				accountModify(session(req), req);
			} else if (type.equals("public_avatar_modify")) {
				Account a = session(req);
				if (!isPublicAvatar(req.get("pubavatar"))) {
					throw new Fail("240", "Not a public avatar");
				}
				a.pubavatar = req.get("pubavatar");
				el(body, "pubavatar", a.pubavatar);
				el(body, "privavatar", a.privavatar);
			} else if (type.equals("private_avatar_modify")) {
				privateAvatar(session(req), req, body);
			} else if (type.startsWith("friend_") || type.equals("game_friend_list")) {
				friend(type, session(req), req, body);
			} else if (type.equals("status_change")) {
				Account a = session(req);
				if (!req.get("status").equals("on") && !req.get("status").equals("off")) {
					throw new Fail("200", "Unknown status " + req.get("status"));
				}
				a.status = req.get("status");
			} else if (type.equals("update")) {
				session(req);
			} else if (type.equals("user_game_list")) {
				session(req);
				userGames(opponent(req), Integer.parseInt(req.get("offset")), Integer.parseInt(req.get("count")), body);
			} else if (type.equals("featured_info")) {
				featured(body);
			} else {
				throw new Fail("110", "Unknown request type " + type);
			}
		} catch (Fail f) {
			// What the call wrote before failing stays: join's errors, the opponent of a friend call.
			result = f.result;
			message = f.getMessage();
		} catch (RuntimeException e) {
			result = "110";
			message = "Bad request: " + e;
			body.setLength(0);
		}
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<com2ushub type=\"").append(esc(type)).append("\" ver=\"").append(esc(req.get("ver")))
				.append("\" lang=\"").append(esc(req.get("lang"))).append("\">");
		el(sb, "result", result);
		if (message != null) {
			el(sb, "resultmsg", "E|" + message);
		}
		sb.append(body).append("</com2ushub>");
		return sb.toString();
	}

	// ---------------------------------------------------------------- auth and account

	private void login(String type, Map<String, String> req, StringBuilder body) throws Fail {
		Account a;
		if (type.equals("login")) {
			a = findByNickname(req.get("id"));
			if (a == null) {
				a = findByEmail(req.get("id"));
			}
			if (a == null) {
				throw new Fail("200", "No such ID");
			}
			if (!a.password.equalsIgnoreCase(req.get("password"))) {
				throw new Fail("210", "Wrong password");
			}
			String udid = req.get("udid");
			if (!devices.containsKey(udid)) {
				devices.put(udid, nextDid++);
			}
			a.did = devices.get(udid);
			a.sessionkey = newKey();
			lastLogin.put(udid, a.uid);
		} else {
			a = session(req);
		}
		a.games.add(req.get("gameindex"));
		el(body, "sessionkey", a.sessionkey);
		el(body, "uid", String.valueOf(a.uid));
		el(body, "did", String.valueOf(a.did));
		el(body, "email", a.email);
		el(body, "nickname", a.nickname);
		el(body, "phonenumber", a.phonenumber);
		el(body, "country", a.country);
		el(body, "pubavatar", a.pubavatar);
		el(body, "privavatar", a.privavatar);
		el(body, "comment", a.comment);
		el(body, "auth", a.auth);
		el(body, "cash", a.cash);
		el(body, "birthday", a.birthday);
		el(body, "gender", a.gender);
		el(body, "bloodtype", a.bloodtype);
		el(body, "customdata", req.get("customdata"));
	}

	private void join(Map<String, String> req, StringBuilder body) throws Fail {
		String tempuid = req.get("tempuid");
		Account temp = tempuid == null ? null : accounts.get(Long.parseLong(tempuid));
		if (temp != null && !temp.temp) {
			temp = null;
		}
		Map<String, String> errors = new LinkedHashMap<String, String>();
		Account other = findByEmail(req.get("email"));
		if (req.get("email").isEmpty() || (other != null && other != temp)) {
			errors.put("200", "X|This e-mail is already in use");
		}
		other = findByNickname(req.get("nickname"));
		if (req.get("nickname").isEmpty() || (other != null && other != temp)) {
			errors.put("210", "X|This username is already taken");
		}
		if (!errors.isEmpty()) {
			body.append("<errors>");
			for (Map.Entry<String, String> e : errors.entrySet()) {
				body.append("<error code=\"").append(e.getKey()).append("\">").append(esc(e.getValue())).append("</error>");
			}
			body.append("</errors>");
			throw new Fail("220", "Join information is not valid");
		}
		Account a = temp != null ? temp : newAccount(req.get("nickname"), req.get("password"));
		a.temp = false;
		a.nickname = req.get("nickname");
		a.password = req.get("password");
		a.email = req.get("email");
	}

	private void accountModify(Account a, Map<String, String> req) throws Fail {
		String type = req.get("modifytype"), v1 = req.get("modifyvalue1"), v2 = req.get("modifyvalue2");
		if (type.equals("1")) {
			if (!a.password.equalsIgnoreCase(v2)) {
				throw new Fail("210", "Wrong password");
			}
			Account other = findByEmail(v1);
			if (other != null && other != a) {
				throw new Fail("200", "This e-mail is already in use");
			}
			a.email = v1;
		} else if (type.equals("2")) {
			if (!a.password.equalsIgnoreCase(v2)) {
				throw new Fail("210", "Wrong password");
			}
			a.password = v1;
		} else if (type.equals("5")) {
			a.country = v1;
		} else if (type.equals("7")) {
			a.phonenumber = v1;
		} else if (type.equals("8")) {
			a.comment = v1;
		} else if (type.equals("9")) {
			a.birthday = v1;
		} else if (type.equals("12")) {
			a.auth = v1;
		} else if (type.equals("10")) {
			a.gender = v1;
		} else if (type.equals("11")) {
			a.bloodtype = v1;
		} else {
			throw new Fail("200", "Unknown modify type " + type);
		}
	}

	private void privateAvatar(Account a, Map<String, String> req, StringBuilder body) throws Fail {
		String type = req.get("avatartype");
		byte[] data = Base64.getMimeDecoder().decode(req.get("avatar"));
		if (!md5(data).equalsIgnoreCase(req.get("avatarhash").trim())) {
			throw new Fail("200", "Avatar hash does not match");
		}
		String url;
		if (type.equals("url")) {
			url = new String(data, StandardCharsets.UTF_8);
			if (!url.equals(a.pubavatar) && !isPublicAvatar(url)) {
				throw new Fail("240", "Not a public avatar's URL");
			}
			a.privavatar = url;
		} else if (type.equals("image") || type.equals("public")) {
			url = "/img/up/" + (nextUpload++) + ".png";
			uploads.put(url, data);
			url = baseUrl + url;
			if (type.equals("image")) {
				a.privavatar = url;
			} else {
				a.pubavatar = url;
			}
		} else {
			throw new Fail("200", "Unknown avatar type " + type);
		}
		// The app reads the new image's URL from privavatar for every type, "public" included.
		el(body, "privavatar", url);
		el(body, "avatartype", type);
	}

	private Account newAccount(String nickname, String password) {
		Account a = new Account();
		a.uid = nextUid++;
		a.nickname = nickname;
		a.password = password;
		a.pubavatar = publicAvatars(avatarCategories.keySet().iterator().next()).get(0);
		a.privavatar = a.pubavatar;
		accounts.put(a.uid, a);
		return a;
	}

	/** The account whose uid, did and session key the request carries. */
	private Account session(Map<String, String> req) throws Fail {
		Account a = accounts.get(Long.parseLong(req.get("uid")));
		if (a == null || a.sessionkey == null || !a.sessionkey.equals(req.get("sessionkey")) || !String.valueOf(a.did).equals(req.get("did"))) {
			throw new Fail("900", "Session is not valid; log in again");
		}
		return a;
	}

	private Account findByNickname(String nickname) {
		for (Account a : accounts.values()) {
			if (a.nickname.equalsIgnoreCase(nickname)) {
				return a;
			}
		}
		return null;
	}

	private Account findByEmail(String email) {
		for (Account a : accounts.values()) {
			if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	private List<String> publicAvatars(String category) {
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i <= avatarCategories.get(category); i++) {
			urls.add(baseUrl + "/img/100x100/avatar-" + URLEncoder.encode(category, StandardCharsets.UTF_8) + "-" + i + ".png");
		}
		return urls;
	}

	private boolean isPublicAvatar(String url) {
		for (String name : avatarCategories.keySet()) {
			if (publicAvatars(name).contains(url)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- friends

	private void friend(String type, Account me, Map<String, String> req, StringBuilder body) throws Fail {
		String gameindex = req.get("gameindex");
		if (type.equals("friend_request")) {
			String from = req.get("requestfrom");
			Account opp = opponent(req);
			if (from.equals("accept") || from.equals("deny") || from.equals("cancel") || from.equals("remove")) {
				// AsyncFriendRequestAction sends its action in requestfrom.
				requestAction(me, opp, from, gameindex, body);
				return;
			}
			el(body, "opponentuid", String.valueOf(opp.uid));
			el(body, "friendtype", friendtype(opp, gameindex));
			body.append("<friend uid=\"").append(opp.uid).append("\"></friend>");
			if (opp == me) {
				throw new Fail("200", "You cannot add yourself");
			}
			FriendRequest toMe = findRequest(opp.uid, me.uid);
			if (me.friends.contains(opp.uid) || toMe != null) {
				requests.remove(toMe);
				makeFriends(me, opp);
				throw new Fail("300", "Already asked you; you are friends now");
			}
			if (findRequest(me.uid, opp.uid) != null) {
				throw new Fail("310", "You have already asked");
			}
			FriendRequest r = new FriendRequest();
			r.from = me.uid;
			r.to = opp.uid;
			r.requestfrom = from;
			requests.add(r);
		} else if (type.equals("friend_request_action")) {
			requestAction(me, opponent(req), req.get("action"), gameindex, body);
		} else if (type.equals("friend_request_list")) {
			body.append("<friendrequests>");
			for (FriendRequest r : requests) {
				if (r.to == me.uid || r.from == me.uid) {
					Account other = accounts.get(r.to == me.uid ? r.from : r.to);
					body.append("<friendrequest uid=\"").append(other.uid).append("\">");
					el(body, "requestfrom", r.requestfrom);
					userFields(body, other);
					el(body, "status", r.to == me.uid ? "requested" : "request");
					body.append("</friendrequest>");
				}
			}
			body.append("</friendrequests>");
		} else if (type.equals("friend_list")) {
			Account owner = opponent(req);
			int count = Integer.parseInt(req.get("count")), offset = Integer.parseInt(req.get("offset"));
			List<Account> game = new ArrayList<Account>(), other = new ArrayList<Account>(), all = new ArrayList<Account>();
			// Newest friendship first, the order the app's own list keeps.
			List<Long> newestFirst = new ArrayList<Long>(owner.friends);
			Collections.reverse(newestFirst);
			for (long uid : newestFirst) {
				Account f = accounts.get(uid);
				all.add(f);
				(friendtype(f, gameindex).equals("game_friends") ? game : other).add(f);
			}
			List<Account> page = new ArrayList<Account>();
			String ft = req.get("friendtype");
			if (ft.equals("game_friends") || ft.equals("both")) {
				page.addAll(page(game, offset, count));
			}
			if (ft.equals("other_friends") || ft.equals("both")) {
				page.addAll(page(other, offset, count));
			}
			if (ft.equals("all")) {
				page.addAll(page(all, offset, count));
			}
			el(body, "opponentuid", String.valueOf(owner.uid));
			body.append("<friends game_friends_count=\"").append(game.size()).append("\" other_friends_count=\"").append(other.size()).append("\">");
			for (Account f : page) {
				body.append("<friend uid=\"").append(f.uid).append("\">");
				userFields(body, f);
				el(body, "country", f.country);
				el(body, "friendtype", friendtype(f, gameindex));
				body.append("</friend>");
			}
			body.append("</friends>");
		} else if (type.equals("friend_profile")) {
			Account opp = opponent(req);
			el(body, "opponentuid", String.valueOf(opp.uid));
			userFields(body, opp);
			el(body, "country", opp.country);
			el(body, "gender", opp.gender);
			el(body, "bloodtype", opp.bloodtype);
			el(body, "friendtype", friendtype(opp, gameindex));
			el(body, "status", status(me, opp));
			List<Account> friends = new ArrayList<Account>();
			for (long uid : opp.friends) {
				friends.add(accounts.get(uid));
			}
			body.append("<friends count=\"").append(friends.size()).append("\">");
			for (Account f : page(friends, 0, Integer.parseInt(req.get("friendscount")))) {
				body.append("<friend uid=\"").append(f.uid).append("\">");
				userFields(body, f);
				el(body, "country", f.country);
				body.append("</friend>");
			}
			body.append("</friends>");
			userGames(opp, 0, Integer.parseInt(req.get("gamescount")), body);
		} else if (type.equals("friend_search")) {
			String from = req.get("requestfrom");
			el(body, "requestfrom", from);
			body.append("<registeredusers>");
			for (String keyword : req.get("keyword").split("\\|")) {
				List<Account> found = new ArrayList<Account>();
				if (keyword.isEmpty()) {
					continue;
				} else if (from.equals("addressbook") || from.equals("invite")) {
					found.add(findByEmail(keyword));
				} else if (linkedAccounts.containsKey(from + ":" + keyword)) {
					found.add(accounts.get(linkedAccounts.get(from + ":" + keyword)));
				} else if (from.equals("hubsearch") || from.equals("gamerequest")) {
					for (Account a : accounts.values()) {
						if (!a.temp && (a.nickname.toLowerCase().contains(keyword.toLowerCase()) || a.email.equalsIgnoreCase(keyword))) {
							found.add(a);
						}
					}
				}
				for (Account a : found) {
					if (a != null && a != me) {
						body.append("<registereduser keyword=\"").append(esc(keyword)).append("\">");
						el(body, "uid", String.valueOf(a.uid));
						userFields(body, a);
						el(body, "status", status(me, a));
						body.append("</registereduser>");
					}
				}
			}
			body.append("</registeredusers>");
		} else if (type.equals("friend_request_invite")) {
			if (!req.get("email").contains("@")) {
				throw new Fail("200", "Not an e-mail address");
			}
		} else if (type.equals("game_friend_list")) {
			List<Account> players = new ArrayList<Account>();
			for (long uid : me.friends) {
				if (accounts.get(uid).games.contains(req.get("gameitem"))) {
					players.add(accounts.get(uid));
				}
			}
			body.append("<friends count=\"").append(players.size()).append("\">");
			for (Account f : page(players, Integer.parseInt(req.get("offset")), Integer.parseInt(req.get("count")))) {
				body.append("<friend uid=\"").append(f.uid).append("\">");
				userFields(body, f);
				el(body, "country", f.country);
				body.append("</friend>");
			}
			body.append("</friends>");
		} else if (type.equals("friend_register_account")) {
			linkedAccounts.put(req.get("requestfrom") + ":" + req.get("account"), me.uid);
		} else {
			throw new Fail("110", "Unknown request type " + type);
		}
	}

	/** accept/deny answer a request to me, cancel withdraws mine, remove ends a friendship. */
	private void requestAction(Account me, Account opp, String action, String gameindex, StringBuilder body) throws Fail {
		el(body, "opponentuid", String.valueOf(opp.uid));
		el(body, "action", action);
		el(body, "friendtype", friendtype(opp, gameindex));
		boolean friends = me.friends.contains(opp.uid);
		if (action.equals("remove")) {
			if (!friends) {
				throw new Fail("310", "You are not friends");
			}
			me.friends.remove(opp.uid);
			opp.friends.remove(me.uid);
			return;
		}
		FriendRequest r = action.equals("cancel") ? findRequest(me.uid, opp.uid) : findRequest(opp.uid, me.uid);
		if (r == null && friends) {
			throw new Fail("300", "The request was already accepted");
		}
		if (r == null) {
			throw new Fail("310", "The request was already cancelled");
		}
		requests.remove(r);
		if (action.equals("accept")) {
			makeFriends(me, opp);
		} else if (!action.equals("deny") && !action.equals("cancel")) {
			requests.add(r);
			throw new Fail("200", "Unknown action " + action);
		}
	}

	private Account opponent(Map<String, String> req) throws Fail {
		Account a = accounts.get(Long.parseLong(req.get("opponentuid")));
		if (a == null) {
			throw new Fail("200", "No such user");
		}
		return a;
	}

	private FriendRequest findRequest(long from, long to) {
		for (FriendRequest r : requests) {
			if (r.from == from && r.to == to) {
				return r;
			}
		}
		return null;
	}

	private static void makeFriends(Account a, Account b) {
		a.friends.add(b.uid);
		b.friends.add(a.uid);
	}

	/** game_friends: the friend plays the game the request came from. */
	private static String friendtype(Account friend, String gameindex) {
		return friend.games.contains(gameindex) ? "game_friends" : "other_friends";
	}

	private String status(Account me, Account other) {
		if (other == me) {
			return "me";
		} else if (me.friends.contains(other.uid)) {
			return "added";
		} else if (findRequest(me.uid, other.uid) != null) {
			return "request";
		} else if (findRequest(other.uid, me.uid) != null) {
			return "requested";
		}
		return "none";
	}

	private static void userFields(StringBuilder body, Account a) {
		el(body, "nickname", a.nickname);
		el(body, "pubavatar", a.pubavatar);
		el(body, "privavatar", a.privavatar);
		el(body, "comment", a.comment);
	}

	private static <T> List<T> page(List<T> list, int offset, int count) {
		return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
	}

	// ---------------------------------------------------------------- games

	/** The games a user has logged in to, one page of them. */
	private void userGames(Account a, int offset, int count, StringBuilder body) {
		List<String> played = new ArrayList<String>(a.games);
		body.append("<games count=\"").append(played.size()).append("\">");
		for (String index : page(played, offset, count)) {
			Game g = game(index);
			body.append("<game gameindex=\"").append(esc(index)).append("\">");
			el(body, "gamename", g.name);
			el(body, "publisher", g.publisher);
			el(body, "iconimageurl", baseUrl + "/img/72x72/game-" + index + "-icon.png");
			el(body, "linkurl", baseUrl + "/game?gameindex=" + index);
			el(body, "descriptionurl", baseUrl + "/game?gameindex=" + index);
			body.append("</game>");
		}
		body.append("</games>");
	}

	private Game game(String gameindex) {
		for (Game g : games) {
			if (g.gameindex.equals(gameindex)) {
				return g;
			}
		}
		Game g = new Game();
		g.gameindex = gameindex;
		g.name = "Game " + gameindex;
		g.publisher = "";
		return g;
	}

	private void featured(StringBuilder body) {
		StringBuilder featured = new StringBuilder(), all = new StringBuilder();
		for (Game g : games) {
			if (g.featured) {
				featured.append(featured.length() > 0 ? "|" : "").append(g.gameindex);
			}
			all.append(all.length() > 0 ? "|" : "").append(g.gameindex);
		}
		el(body, "largelist", featured.toString());
		el(body, "smalllist", featured.toString());
		el(body, "gamelist", all.toString());
		for (Game g : games) {
			String img = baseUrl + "/img/%s/game-" + g.gameindex + "-%s.png";
			body.append("<game gameindex=\"").append(esc(g.gameindex)).append("\">");
			el(body, "gamename", g.name);
			el(body, "largeimageurl", String.format(img, "480x240", "large"));
			el(body, "smallimageurl", String.format(img, "240x120", "small"));
			el(body, "iconimageurl", String.format(img, "72x72", "icon"));
			el(body, "linkurl", baseUrl + "/game?gameindex=" + g.gameindex);
			el(body, "linkmobile", baseUrl + "/game?gameindex=" + g.gameindex);
			el(body, "publisher", g.publisher);
			el(body, "paid", g.paid ? "1" : "0");
			el(body, "allgame", "1");
			body.append("</game>");
		}
	}

	private synchronized String gamePage(String query) {
		Game g = game(query == null ? "" : query.replaceAll(".*gameindex=([^&]*).*", "$1"));
		return "<html><body><h1>" + esc(g.name) + "</h1><p>" + esc(g.publisher) + "</p></body></html>";
	}

	// ---------------------------------------------------------------- game data (data server path)

	private void gameData(String type, Map<String, String> req, StringBuilder body) throws Fail {
		long uid = Long.parseLong(req.get("uid"));
		if (!accounts.containsKey(uid)) {
			throw new Fail("200", "No such user");
		}
		String key = req.get("gameindex") + ":" + uid;
		if (!saves.containsKey(key)) {
			saves.put(key, new LinkedHashMap<String, Save>());
		}
		Map<String, Save> mine = saves.get(key);
		String dataid = req.get("dataid");
		if (type.equals("dc_backup_check")) {
			body.append("<gamedata count=\"").append(mine.size()).append("\">");
			for (Save s : mine.values()) {
				body.append("<data id=\"").append(esc(s.id)).append("\">");
				el(body, "date", s.date);
				body.append("</data>");
			}
			body.append("</gamedata>");
		} else if (type.equals("dc_backup")) {
			Save s = new Save();
			s.id = dataid;
			s.data = Base64.getMimeDecoder().decode(req.get("data"));
			s.hash = md5(s.data);
			if (!s.hash.equalsIgnoreCase(req.get("datahash").trim())) {
				throw new Fail("200", "Data hash does not match");
			}
			if (mine.containsKey(dataid) && !req.get("overwrite").equals("YES")) {
				throw new Fail("220", "This save exists and may not be overwritten");
			}
			if (!mine.containsKey(dataid) && mine.size() >= MAX_SAVES) {
				throw new Fail("210", "Too many saves");
			}
			pendingSaves.put(key + ":" + dataid, s);
			el(body, "dataid", dataid);
		} else if (type.equals("dc_backup_confirm")) {
			Save s = pendingSaves.remove(key + ":" + dataid);
			if (s == null) {
				throw new Fail("200", "No upload of this save to confirm");
			}
			s.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			mine.put(dataid, s);
			el(body, "dataid", dataid);
		} else if (type.equals("dc_restore") || type.equals("dc_restore_confirm")) {
			Save s = mine.get(dataid);
			if (s == null) {
				throw new Fail("200", "No such save");
			}
			el(body, "dataid", dataid);
			if (type.equals("dc_restore")) {
				body.append("<data><![CDATA[").append(Base64.getEncoder().encodeToString(s.data)).append("]]></data>");
				body.append("<datahash><![CDATA[").append(s.hash).append("]]></datahash>");
			}
		} else {
			throw new Fail("110", "Unknown request type " + type);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A solid-colour PNG; the path gives its size (/img/WxH/name.png) and, by its hash, its colour. */
	static byte[] image(String path) throws IOException {
		String[] size = path.split("/")[2].split("x");
		int w = 64, h = 64;
		if (size.length == 2 && size[0].matches("\\d{1,4}") && size[1].matches("\\d{1,4}")) {
			w = Integer.parseInt(size[0]);
			h = Integer.parseInt(size[1]);
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String orKeep(String value, String old) {
		return value == null || value.isEmpty() ? old : value;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void el(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
