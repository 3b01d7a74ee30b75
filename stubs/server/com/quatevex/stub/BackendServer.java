/*
 * Everything is kept in memory and rebuilt from the seed on each start, so sessions, uploads, sign
 * records and changed passwords are lost on stop, where the real backend and Qiniu storage keep
 * them.
 */
package com.quatevex.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the school-bus backend server (form POSTs of reqcode, reqcodeversion and body under
 * /BusServer, JSON envelope returncode/message/body, JSESSIONID cookie) and for the Qiniu upload
 * and storage host (the SDK's multipart form upload on "/", the stored files under /files/). It
 * keeps real state in memory, seeded from seed.json beside this file: accounts with encrypted
 * passwords, SMS codes, schools and buses, families and cards, sign records, GPS reports, user
 * profiles, uploaded files and the update APK. It uses nothing but the JDK.
 */
public class BackendServer {
	static final String CONTEXT = "/BusServer";
	static final String SEED = "com/quatevex/stub/seed.json";
	static final String JSON_TYPE = "application/json;charset=UTF-8";

	/** reqcode to the path it is sent on */
	private static final Map<String, String> PATHS = new HashMap<String, String>();
	/** reqcodes answered without a session: version check, login, the SMS password reset and the upload token */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("6001", "6002", "6005", "6006", "6007", "6015"));

	static {
		for (String code : new String[] { "6001", "6004", "6015", "6016" }) PATHS.put(code, "/app");
		for (String code : new String[] { "6002", "6003" }) PATHS.put(code, "/login");
		for (String code : new String[] { "6005", "6006", "6007" }) PATHS.put(code, "/sms");
		PATHS.put("6008", "/group");
		for (String code : new String[] { "6009", "6010" }) PATHS.put(code, "/sign");
		for (String code : new String[] { "6011", "6012" }) PATHS.put(code, "/user");
		for (String code : new String[] { "6013", "6014" }) PATHS.put(code, "/school");
		for (String code : new String[] { "6021", "6022" }) PATHS.put(code, "/gps");
	}

	private static final long SMS_VALID_MS = 5 * 60 * 1000;
	private static final long TOKEN_VALID_S = 3600;
	private static final String ACCESS_KEY = "stubAccessKey";
	private static final byte[] SECRET_KEY = "stubSecretKey".getBytes(StandardCharsets.UTF_8);
	private static final String BUCKET = "busphotos";

	private final HttpServer http;
	private final ExecutorService pool;
	private final int port;
	private final SecureRandom random = new SecureRandom();

	// state, guarded by this
	private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> version;
	private int gpsInterval;
	private String gpsMessage;
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** sessions ended by expireSession: answered 104 (login expired) rather than 102 */
	private final Set<String> expired = new HashSet<String>();
	private final Map<String, SmsTransaction> transactions = new HashMap<String, SmsTransaction>();
	private final Map<String, String> lastSmsCodes = new HashMap<String, String>();
	private final List<Map<String, Object>> signRecords = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> gpsReports = new ArrayList<Map<String, Object>>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final List<String> uploadedKeys = new ArrayList<String>();
	private final Set<String> tokens = new HashSet<String>();
	private boolean rejectTokens;
	private final List<String> requests = new ArrayList<String>();
	private int transactionCount;

	/** A code sent by SMS for one password reset */
	static class SmsTransaction {
		String account;
		String phone;
		String code;
		long sent;
		boolean verified;
	}

	/** A file the store serves under /files/ */
	static class StoredFile {
		final byte[] data;
		final String type;
		final long modified;

		StoredFile(byte[] data, String type, long modified) {
			this.data = data;
			this.type = type;
			this.modified = modified / 1000 * 1000;
		}
	}

	/** A failed request: the envelope's returncode and message */
	static class Fail extends Exception {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = http.getAddress().getPort();
		Map<String, Object> seed = loadSeed();
		version = map(seed.get("version"));
		Map<String, Object> gps = map(seed.get("gps"));
		gpsInterval = ((Number) gps.get("interval")).intValue();
		gpsMessage = (String) gps.get("message");
		for (Object o : (List<?>) seed.get("accounts")) {
			Map<String, Object> account = map(o);
			accounts.put((String) account.get("account"), account);
		}
		for (Object o : (List<?>) seed.get("schools")) {
			schools.add(map(o));
		}
		files.put("app.apk", new StoredFile(buildApk(), "application/vnd.android.package-archive", System.currentTimeMillis()));
		pool = Executors.newCachedThreadPool(new DaemonThreads());
		http.setExecutor(pool);
		http.createContext("/", new Handler(this));
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return port;
	}

	/** The backend URL, the value of "url" in bus_serverurl_config.txt */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + CONTEXT;
	}

	/** The Qiniu upload host (host:port), for the upload Configuration's zone */
	public String uploadHost() {
		return "127.0.0.1:" + port;
	}

	/** The content of bus_serverurl_config.txt pointing the app at this server */
	public String configJson() {
		Map<String, Object> config = new LinkedHashMap<String, Object>();
		config.put("url", baseUrl());
		config.put("upload", uploadHost());
		return Json.write(config);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8076;
		BackendServer server = start(port);
		System.out.println("Backend server stand-in at " + server.baseUrl());
		System.out.println("Qiniu upload host " + server.uploadHost() + ", files at http://" + server.uploadHost() + "/files/");
		System.out.println("bus_serverurl_config.txt: " + server.configJson());
		Thread.currentThread().join();
	}

	// ---- read accessors and settings for tests ----

	/** Stored sign records, oldest first: the fields the app sent plus schoolid and account */
	public synchronized List<Map<String, Object>> signRecords() {
		return copy(signRecords);
	}

	/** Stored GPS reports, oldest first: busid (Integer), longitude and latitude (as sent), account, time */
	public synchronized List<Map<String, Object>> gpsReports() {
		return copy(gpsReports);
	}

	/** Keys of the files uploaded through the Qiniu form upload, in order */
	public synchronized List<String> uploadedKeys() {
		return new ArrayList<String>(uploadedKeys);
	}

	/** A stored file by key or hash (or a seeded name such as app.apk), or null */
	public synchronized byte[] storedFile(String name) {
		StoredFile file = files.get(name);
		return file == null ? null : file.data.clone();
	}

	/** The last SMS code sent to a phone, or null */
	public synchronized String lastSmsCode(String phone) {
		return lastSmsCodes.get(phone);
	}

	/** The stored (encrypted) password of an account */
	public synchronized String password(String account) {
		Map<String, Object> record = accounts.get(account);
		return record == null ? null : (String) record.get("password");
	}

	/** The profile of an account as 6011 answers it */
	public synchronized Map<String, Object> profile(String account) {
		Map<String, Object> record = accounts.get(account);
		return record == null ? null : profileOf(record);
	}

	/** Whether a session id is live */
	public synchronized boolean hasSession(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	/** Ends one session: its next request is answered 104 (login expired) */
	public synchronized void expireSession(String sessionId) {
		sessions.remove(sessionId);
		expired.add(sessionId);
	}

	/** Ends every session */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** The request codes received, in order */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** How many requests with this code were received */
	public synchronized int requestCount(String reqcode) {
		return Collections.frequency(requests, reqcode);
	}

	/** Sets the version 6001 offers (the app's own is 1.0.0) */
	public synchronized void setAppVersion(String newVersion, String remark, int must) {
		version.put("version", newVersion);
		version.put("remark", remark);
		version.put("must", must);
	}

	/** Sets the interval 6021 answers, in seconds */
	public synchronized void setGpsInterval(int seconds) {
		gpsInterval = seconds;
	}

	/** While true every upload token is rejected (401) */
	public synchronized void setRejectTokens(boolean reject) {
		rejectTokens = reject;
	}

	/** Invalidates the tokens issued so far; tokens issued later are accepted */
	public synchronized void revokeTokens() {
		tokens.clear();
	}

	/** The Qiniu Etag of some bytes: the hash the upload answers and the app computes as the key */
	public static String etag(byte[] data) {
		try {
			int blockSize = 4 * 1024 * 1024;
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] digest;
			byte prefix;
			if (data.length <= blockSize) {
				prefix = 0x16;
				digest = sha1.digest(data);
			} else {
				prefix = (byte) 0x96;
				ByteArrayOutputStream blocks = new ByteArrayOutputStream();
				for (int off = 0; off < data.length; off += blockSize) {
					MessageDigest block = MessageDigest.getInstance("SHA-1");
					block.update(data, off, Math.min(blockSize, data.length - off));
					blocks.write(block.digest());
				}
				digest = sha1.digest(blocks.toByteArray());
			}
			byte[] out = new byte[digest.length + 1];
			out[0] = prefix;
			System.arraycopy(digest, 0, out, 1, digest.length);
			return Base64.getUrlEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	static class Handler implements HttpHandler {
		final BackendServer server;

		Handler(BackendServer server) {
			this.server = server;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				server.dispatch(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					server.send(exchange, 500, JSON_TYPE, Json.write(envelope("500", "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
				}
			} finally {
				exchange.close();
			}
		}
	}

	static class DaemonThreads implements java.util.concurrent.ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "backend-stub");
			thread.setDaemon(true);
			return thread;
		}
	}

	void dispatch(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		byte[] request = readAll(exchange.getRequestBody());
		if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
			serveFile(exchange, path.substring("/files/".length()));
		} else if ((path.equals(CONTEXT + "/about") || path.equals(CONTEXT + "/about/help")) && "GET".equals(method)) {
			serveAbout(exchange, path);
		} else if (path.equals("/") && "POST".equals(method)) {
			upload(exchange, request);
		} else if (path.startsWith(CONTEXT + "/") && PATHS.containsValue(path.substring(CONTEXT.length())) && "POST".equals(method)) {
			Map<String, Object> reply = api(path.substring(CONTEXT.length()), exchange.getRequestHeaders(), request);
			send(exchange, 200, JSON_TYPE, Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, JSON_TYPE, Json.write(envelope("404", "请求的地址不存在：" + method + " " + path, null)).getBytes(StandardCharsets.UTF_8));
		}
	}

	void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, Object> envelope(String code, String message, Map<String, Object> body) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("returncode", code);
		reply.put("message", message);
		reply.put("body", body == null ? new LinkedHashMap<String, Object>() : body);
		return reply;
	}

	// ---- the app's protocol ----

	Map<String, Object> api(String path, Headers headers, byte[] request) {
		String reqcode = null;
		Map<String, Object> reply;
		try {
			Map<String, String> form = parseForm(new String(request, StandardCharsets.UTF_8));
			reqcode = form.get("reqcode");
			if (reqcode == null || reqcode.isEmpty()) {
				throw new Fail("10003", "缺少请求码");
			}
			String expected = PATHS.get(reqcode);
			if (expected == null) {
				throw new Fail("10011", "未知的请求码：" + reqcode);
			}
			if (!expected.equals(path)) {
				throw new Fail("10011", "请求码" + reqcode + "不能发往" + path);
			}
			if (!"1.0".equals(form.get("reqcodeversion"))) {
				throw new Fail("10003", "不支持的协议版本：" + form.get("reqcodeversion"));
			}
			String text = form.get("body");
			if (text == null) {
				throw new Fail("10003", "缺少请求内容");
			}
			Map<String, Object> body;
			try {
				body = text.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parseObject(text);
			} catch (IllegalArgumentException e) {
				throw new Fail("10003", "请求内容不是有效的JSON");
			}
			synchronized (this) {
				requests.add(reqcode);
				String account = null;
				if (!OPEN.contains(reqcode)) {
					account = sessions.get(sessionOf(headers));
					if (account == null && expired.contains(sessionOf(headers))) {
						throw new Fail("104", "登录已过期，请重新登录");
					} else if (account == null) {
						throw new Fail("102", "会话已过期，请重新登录");
					}
				}
				reply = envelope("10000", "成功", answer(reqcode, account, body, headers));
			}
		} catch (Fail fail) {
			reply = envelope(fail.code, fail.getMessage(), null);
		}
		System.out.println("[backend] " + path + " " + reqcode + " -> " + reply.get("returncode") + " " + reply.get("message"));
		return reply;
	}

	private Map<String, Object> answer(String reqcode, String account, Map<String, Object> body, Headers headers) throws Fail {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		switch (reqcode) {
		case "6001": {
			for (String name : new String[] { "version", "downloadurl", "remark", "imappkey", "apnsname", "must" }) {
				out.put(name, version.get(name));
			}
			return out;
		}
		case "6002": {
			Map<String, Object> record = accounts.get(text(body, "account"));
			if (record == null || !record.get("password").equals(text(body, "password"))) {
				throw new Fail("10004", "账号或密码错误");
			}
			String session = randomHex(16);
			sessions.put(session, (String) record.get("account"));
			out.put("sessionid", session);
			out.put("loginstate", record.get("loginstate"));
			return out;
		}
		case "6003":
			sessions.remove(sessionOf(headers));
			return out;
		case "6004": {
			Map<String, Object> record = accounts.get(account);
			if (!record.get("password").equals(text(body, "oldpwd"))) {
				throw new Fail("10008", "原密码错误");
			}
			String newPassword = encrypted(body, "newpwd");
			if (!newPassword.equals(text(body, "pwd2"))) {
				throw new Fail("10009", "两次输入的新密码不一致");
			}
			record.put("password", newPassword);
			return out;
		}
		case "6005": {
			String phone = text(body, "account");
			Map<String, Object> record = null;
			for (Map<String, Object> a : accounts.values()) {
				if (phone.equals(a.get("phone")) || phone.equals(a.get("account"))) {
					record = a;
				}
			}
			if (record == null) {
				throw new Fail("10005", "该手机号未注册");
			}
			SmsTransaction tx = new SmsTransaction();
			tx.account = (String) record.get("account");
			tx.phone = (String) record.get("phone");
			tx.code = String.format("%06d", random.nextInt(1000000));
			tx.sent = System.currentTimeMillis();
			String index = String.format("%d%04d", tx.sent, ++transactionCount % 10000);
			transactions.put(index, tx);
			lastSmsCodes.put(tx.phone, tx.code);
			// The code is only printed and kept for lastSmsCode; no SMS is sent.
			System.out.println("[sms] 发送至 " + tx.phone + "：您的验证码是 " + tx.code + "，5分钟内有效。");
			out.put("transactionindex", index);
			return out;
		}
		case "6006": {
			SmsTransaction tx = transaction(body);
			if (!tx.code.equals(text(body, "checkid"))) {
				throw new Fail("10006", "验证码错误");
			}
			tx.verified = true;
			return out;
		}
		case "6007": {
			SmsTransaction tx = transaction(body);
			if (!tx.verified) {
				throw new Fail("10007", "请先验证短信验证码");
			}
			accounts.get(tx.account).put("password", encrypted(body, "password"));
			transactions.remove(text(body, "transactionindex"));
			return out;
		}
		case "6008":
			return families(body);
		case "6009":
			return signList(body);
		case "6010":
			storeSigns(account, body);
			return out;
		case "6011":
			return profileOf(accounts.get(account));
		case "6012": {
			String url = text(body, "pictureurl");
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				throw new Fail("10003", "头像地址无效");
			}
			accounts.get(account).put("pictureurl", url);
			return out;
		}
		case "6013": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> school : schools) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String name : new String[] { "logourl", "lasttime", "schoolid", "schoolname", "buslist" }) {
					item.put(name, school.get(name));
				}
				list.add(item);
			}
			out.put("schoolinfolist", list);
			return out;
		}
		case "6014": {
			Map<String, Object> school = school(text(body, "schoolid"));
			for (String name : new String[] { "schoolid", "schoolname", "logourl", "schooltel", "isflag" }) {
				out.put(name, school.get(name));
			}
			return out;
		}
		case "6015":
			out.put("qiniurule", uploadHost() + "/files");
			out.put("uploadtoken", issueToken());
			return out;
		case "6016":
			out.put("aboutus", baseUrl() + "/about?");
			return out;
		case "6021":
			out.put("message", gpsMessage);
			out.put("interval", gpsInterval);
			return out;
		case "6022": {
			int busid = number(body, "busid");
			if (busNo(busid) == null) {
				throw new Fail("10010", "校车不存在：" + busid);
			}
			String longitude = text(body, "longitude");
			String latitude = text(body, "latitude");
			double lon;
			double lat;
			try {
				lon = Double.parseDouble(longitude);
				lat = Double.parseDouble(latitude);
			} catch (NumberFormatException e) {
				throw new Fail("10003", "经纬度格式错误");
			}
			if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
				throw new Fail("10003", "经纬度超出范围：经度" + longitude + "，纬度" + latitude);
			}
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			report.put("busid", busid);
			report.put("longitude", longitude);
			report.put("latitude", latitude);
			report.put("account", account);
			report.put("time", System.currentTimeMillis());
			gpsReports.add(report);
			out.put("message", "上报成功");
			return out;
		}
		default:
			throw new Fail("10011", "未知的请求码：" + reqcode);
		}
	}

	/** 6008: querytype 0 lists a school's families (not the late ones); querytype 2 the families of one card */
	private Map<String, Object> families(Map<String, Object> body) throws Fail {
		int type = number(body, "querytype");
		Map<String, Object> school = school(text(body, "schoolid"));
		String queryid = body.get("queryid") == null ? "" : body.get("queryid").toString();
		List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
		if (type == 0) {
			for (Object o : (List<?>) school.get("parents")) {
				if (!Boolean.TRUE.equals(map(o).get("late"))) {
					parents.add(map(o));
				}
			}
		} else if (type == 2) {
			for (Object o : (List<?>) school.get("parents")) {
				if (queryid.equals(map(o).get("cardno"))) {
					parents.add(map(o));
				}
			}
			// a bus number of the school as queryid gives all of the school's families
			if (parents.isEmpty()) {
				for (Object bus : (List<?>) school.get("buslist")) {
					if (queryid.equals(map(bus).get("busno"))) {
						for (Object o : (List<?>) school.get("parents")) {
							parents.add(map(o));
						}
						break;
					}
				}
			}
		} else {
			throw new Fail("10003", "查询类型错误：" + type);
		}
		Set<Object> childIds = new HashSet<Object>();
		List<Object> parentList = new ArrayList<Object>();
		for (Map<String, Object> parent : parents) {
			childIds.add(parent.get("childid"));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String name : new String[] { "cardno", "childid", "familyid", "parentid", "parentlogo", "parentname", "parentsex", "relation", "phone" }) {
				item.put(name, parent.get(name));
			}
			parentList.add(item);
		}
		List<Object> childList = new ArrayList<Object>();
		for (Object o : (List<?>) school.get("children")) {
			if (childIds.contains(map(o).get("childid"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (String name : new String[] { "childid", "childlogo", "childname", "childnick", "childsex", "classname", "gradename" }) {
					item.put(name, map(o).get(name));
				}
				childList.add(item);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("childlist", childList);
		out.put("parentlist", parentList);
		return out;
	}

	/** 6010: checks every record against the school's families and buses, then stores them all */
	private void storeSigns(String account, Map<String, Object> body) throws Fail {
		String schoolid = text(body, "schoolid");
		Map<String, Object> school = school(schoolid);
		if (!(body.get("signlist") instanceof List)) {
			throw new Fail("10003", "缺少参数：signlist");
		}
		List<Map<String, Object>> incoming = new ArrayList<Map<String, Object>>();
		for (Object o : (List<?>) body.get("signlist")) {
			if (!(o instanceof Map)) {
				throw new Fail("10003", "签到记录格式错误");
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>(map(o));
			Map<String, Object> family = null;
			for (Object p : (List<?>) school.get("parents")) {
				if (text(record, "familyid").equals(map(p).get("familyid"))) {
					family = map(p);
				}
			}
			if (family == null) {
				throw new Fail("10010", "家庭不存在：" + record.get("familyid"));
			}
			if (!text(record, "childid").equals(family.get("childid"))) {
				throw new Fail("10003", "学生与家庭不符：" + record.get("childid"));
			}
			if (!text(record, "userid").equals(family.get("parentid"))) {
				throw new Fail("10003", "家长与家庭不符：" + record.get("userid"));
			}
			parseTime(text(record, "signtime"));
			int busid = number(record, "busid");
			String busno = null;
			for (Object bus : (List<?>) school.get("buslist")) {
				if (((Number) map(bus).get("busid")).intValue() == busid) {
					busno = (String) map(bus).get("busno");
				}
			}
			if (busno == null) {
				throw new Fail("10010", "校车不属于该学校：" + busid);
			}
			if (!busno.equals(text(record, "busno"))) {
				throw new Fail("10003", "车牌号与校车不符：" + record.get("busno"));
			}
			record.put("schoolid", schoolid);
			record.put("account", account);
			incoming.add(record);
		}
		for (Map<String, Object> record : incoming) {
			for (int i = signRecords.size() - 1; i >= 0; i--) {
				Map<String, Object> old = signRecords.get(i);
				if (old.get("schoolid").equals(record.get("schoolid")) && old.get("familyid").equals(record.get("familyid"))
						&& old.get("signtime").equals(record.get("signtime")) && String.valueOf(old.get("type")).equals(String.valueOf(record.get("type")))) {
					signRecords.remove(i);
				}
			}
			signRecords.add(record);
		}
	}

	/** 6009: one day's records of a school's bus; type "2" is getting off, any other getting on */
	private Map<String, Object> signList(Map<String, Object> body) throws Fail {
		String schoolid = text(body, "schoolid");
		school(schoolid);
		String date = text(body, "date");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			throw new Fail("10003", "日期格式错误：" + date);
		}
		String day = date.substring(0, 10);
		int busid = body.get("busid") == null ? 0 : number(body, "busid");
		List<Object> on = new ArrayList<Object>();
		List<Object> off = new ArrayList<Object>();
		for (Map<String, Object> record : signRecords) {
			if (!schoolid.equals(record.get("schoolid")) || !String.valueOf(record.get("signtime")).startsWith(day)) {
				continue;
			}
			if (busid != 0 && busid != ((Number) record.get("busid")).intValue()) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("familyid", record.get("familyid"));
			item.put("signtime", record.get("signtime"));
			item.put("image", record.get("image") == null ? "" : record.get("image"));
			("2".equals(String.valueOf(record.get("type"))) ? off : on).add(item);
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("onsignlist", on);
		out.put("offsignlist", off);
		return out;
	}

	private SmsTransaction transaction(Map<String, Object> body) throws Fail {
		SmsTransaction tx = transactions.get(text(body, "transactionindex"));
		if (tx == null) {
			throw new Fail("10007", "交易序号无效，请重新获取验证码");
		}
		if (System.currentTimeMillis() - tx.sent > SMS_VALID_MS) {
			throw new Fail("10007", "验证码已过期，请重新获取");
		}
		return tx;
	}

	private Map<String, Object> school(String schoolid) throws Fail {
		for (Map<String, Object> school : schools) {
			if (schoolid.equals(school.get("schoolid"))) {
				return school;
			}
		}
		throw new Fail("10010", "学校不存在：" + schoolid);
	}

	private String busNo(int busid) {
		for (Map<String, Object> school : schools) {
			for (Object bus : (List<?>) school.get("buslist")) {
				if (((Number) map(bus).get("busid")).intValue() == busid) {
					return (String) map(bus).get("busno");
				}
			}
		}
		return null;
	}

	private static Map<String, Object> profileOf(Map<String, Object> record) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String name : new String[] { "userid", "username", "pictureurl", "phone", "sex" }) {
			out.put(name, record.get(name));
		}
		return out;
	}

	private static String text(Map<String, Object> body, String name) throws Fail {
		Object value = body.get(name);
		if (value == null || value instanceof Map || value instanceof List) {
			throw new Fail("10003", "缺少参数：" + name);
		}
		return value.toString();
	}

	private static int number(Map<String, Object> body, String name) throws Fail {
		Object value = body.get(name);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return Integer.parseInt(text(body, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("10003", "参数格式错误：" + name);
		}
	}

	/** A password as the app sends it: lowercase hex MD5 */
	private static String encrypted(Map<String, Object> body, String name) throws Fail {
		String value = text(body, name);
		if (!value.matches("[0-9a-f]{32}")) {
			throw new Fail("10003", "密码未加密：" + name);
		}
		return value;
	}

	private static void parseTime(String time) throws Fail {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		try {
			format.parse(time);
		} catch (ParseException e) {
			throw new Fail("10003", "签到时间格式错误：" + time);
		}
	}

	static String sessionOf(Headers headers) {
		List<String> cookies = headers.get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
						return pair[1];
					}
				}
			}
		}
		return "";
	}

	static Map<String, String> parseForm(String text) throws Fail {
		Map<String, String> form = new HashMap<String, String>();
		if (text.isEmpty()) {
			return form;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (Exception e) {
			throw new Fail("10003", "表单格式错误");
		}
		return form;
	}

	// ---- upload tokens and the Qiniu form upload ----

	private String issueToken() {
		Map<String, Object> policy = new LinkedHashMap<String, Object>();
		policy.put("scope", BUCKET);
		policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_VALID_S);
		String encoded = Base64.getUrlEncoder().encodeToString(Json.write(policy).getBytes(StandardCharsets.UTF_8));
		String token = ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
		tokens.add(token);
		return token;
	}

	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The reason a token is refused, or null when it is good */
	private String checkToken(String token) {
		// Only tokens issued by this running server pass, and setRejectTokens or revokeTokens can
		// refuse them early, whereas Qiniu accepts any token signed with a valid key pair until
		// its deadline. The policy's scope is never read, so the bucket is not checked.
		if (token == null || rejectTokens || !tokens.contains(token)) {
			return "bad token";
		}
		String[] parts = token.split(":");
		if (parts.length != 3 || !parts[1].equals(sign(parts[2]))) {
			return "bad token";
		}
		Map<String, Object> policy = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
		if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000) {
			return "expired token";
		}
		return null;
	}

	void upload(HttpExchange exchange, byte[] request) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		int status = 200;
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, Part> parts = null;
		if (m == null || !type.startsWith("multipart/form-data") || !m.find() || (parts = parseMultipart(request, m.group(1))) == null) {
			status = 400;
			reply.put("error", "invalid multipart format");
		} else {
			synchronized (this) {
				requests.add("upload");
				Part token = parts.get("token");
				Part file = parts.get("file");
				String refused = checkToken(token == null ? null : token.text());
				if (refused != null) {
					status = 401;
					reply.put("error", refused);
				} else if (file == null) {
					status = 400;
					reply.put("error", "file not specified in multipart");
				} else if (parts.containsKey("crc32") && !parts.get("crc32").text().equals(crc32(file.data))) {
					status = 406;
					reply.put("error", "crc32 not match");
				} else {
					String hash = etag(file.data);
					String key = parts.containsKey("key") ? parts.get("key").text() : hash;
					StoredFile old = files.get(key);
					if (old != null && !Arrays.equals(old.data, file.data)) {
						status = 614;
						reply.put("error", "file exists");
					} else {
						StoredFile stored = new StoredFile(file.data, contentType(file.data), System.currentTimeMillis());
						files.put(key, stored);
						// The bytes are also stored under their hash, so a file uploaded with its
						// own key can be fetched by hash as well; Qiniu keeps an object only under
						// its key.
						files.put(hash, stored);
						uploadedKeys.add(key);
						reply.put("hash", hash);
						reply.put("key", key);
					}
				}
			}
		}
		System.out.println("[qiniu] upload -> " + status + " " + Json.write(reply));
		exchange.getResponseHeaders().set("X-Reqid", randomHex(8));
		send(exchange, status, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** One part of a multipart form */
	static class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	static Map<String, Part> parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new HashMap<String, Part>();
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			return null;
		}
		pos += delimiter.length;
		while (true) {
			if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return parts;
			}
			pos += 2; // CRLF after the delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headerEnd < 0) {
				return null;
			}
			String head = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int start = headerEnd + 4;
			int end = indexOf(body, next, start);
			if (end < 0) {
				return null;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				Part part = new Part();
				Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				part.filename = filename.find() ? filename.group(1) : null;
				part.data = Arrays.copyOfRange(body, start, end);
				parts.put(name.group(1), part);
			}
			pos = end + next.length;
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return String.valueOf(crc.getValue());
	}

	static String contentType(byte[] data) {
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		} else if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		return "application/octet-stream";
	}

	// ---- stored files, the update APK and the about page ----

	void serveFile(HttpExchange exchange, String name) throws IOException {
		StoredFile file;
		synchronized (this) {
			file = files.get(name);
		}
		if (file == null) {
			send(exchange, 404, "text/plain;charset=UTF-8", ("文件不存在：" + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Headers out = exchange.getResponseHeaders();
		String modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.modified).atOffset(ZoneOffset.UTC));
		out.set("Last-Modified", modified);
		out.set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		// Only one plain range, bytes=first-last or bytes=first-, is served. A suffix range such
		// as bytes=-500, or a list of ranges, does not match and gets the whole file with 200,
		// where an HTTP/1.1 server following RFC 7233 answers 206.
		if (m != null && m.matches() && (ifRange == null || ifRange.equals(modified))) {
			long first = Long.parseLong(m.group(1));
			long last = m.group(2).isEmpty() ? file.data.length - 1 : Math.min(Long.parseLong(m.group(2)), file.data.length - 1);
			if (first >= file.data.length || first > last) {
				out.set("Content-Range", "bytes */" + file.data.length);
				send(exchange, 416, file.type, new byte[0]);
				return;
			}
			out.set("Content-Range", "bytes " + first + "-" + last + "/" + file.data.length);
			send(exchange, 206, file.type, Arrays.copyOfRange(file.data, (int) first, (int) last + 1));
			return;
		}
		send(exchange, 200, file.type, file.data);
	}

	void serveAbout(HttpExchange exchange, String path) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		try {
			String raw = exchange.getRequestURI().getRawQuery();
			query = parseForm(raw == null ? "" : raw);
		} catch (Fail ignored) {
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
		if (path.endsWith("/help")) {
			html.append("<title>使用帮助</title></head><body><h1>使用帮助</h1>");
			html.append("<p>学生上下车时刷卡，终端拍照并播报学生姓名，记录自动上传。</p>");
		} else {
			html.append("<title>关于我们</title></head><body><h1>关于我们</h1>");
			html.append("<p>校车考勤终端 ").append(escape(query.getOrDefault("appVersion", ""))).append("</p>");
			synchronized (this) {
				for (Map<String, Object> school : schools) {
					if (school.get("schoolid").equals(query.get("id"))) {
						html.append("<p>").append(escape((String) school.get("schoolname"))).append("</p>");
						html.append("<p><a id=\"tel\" href=\"tel:").append(school.get("schooltel")).append("\">联系学校：")
								.append(school.get("schooltel")).append("</a></p>");
					}
				}
			}
			html.append("<p><a id=\"help\" href=\"").append(CONTEXT).append("/about/help\">使用帮助</a></p>");
		}
		html.append("</body></html>");
		send(exchange, 200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small zip standing in for the update package */
	static byte[] buildApk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry("assets/update.txt");
		entry.setTime(0);
		zip.putNextEntry(entry);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("stand-in update package line ").append(i).append('\n');
		}
		zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** A plain PNG of one colour with a lighter border, standing in for a photo or logo */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				boolean border = x < size / 8 || y < size / 8 || x >= size - size / 8 || y >= size - size / 8;
				int c = border ? (rgb | 0x808080) : rgb;
				raw.write((c >> 16) & 0xff);
				raw.write((c >> 8) & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	// ---- seed ----

	/**
	 * Reads seed.json from the class path, else from stubs/server under the working directory (or
	 * the path in system property "backend.seed"). "{files}" in it becomes this server's file URL
	 * prefix, and each "{files}/NAME.png" named gets a picture.
	 */
	private Map<String, Object> loadSeed() throws IOException {
		String text;
		InputStream in = BackendServer.class.getClassLoader() == null ? null : BackendServer.class.getClassLoader().getResourceAsStream(SEED);
		if (in != null) {
			text = new String(readAll(in), StandardCharsets.UTF_8);
			in.close();
		} else {
			File file = new File(System.getProperty("backend.seed", "stubs/server/" + SEED));
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("\\{files\\}/([A-Za-z0-9_.-]+\\.png)").matcher(text);
		while (m.find()) {
			String name = m.group(1);
			files.put(name, new StoredFile(png(96, (name.hashCode() & 0x7f7f7f)), "image/png", System.currentTimeMillis()));
		}
		return Json.parseObject(text.replace("{files}", "http://" + uploadHost() + "/files"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : list) {
			out.add(new LinkedHashMap<String, Object>(item));
		}
		return out;
	}

	private String randomHex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
