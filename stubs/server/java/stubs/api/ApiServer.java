/*
 * Stand-in for the advert service's HTTP JSON API server (the app's base URL .../api/2), for the
 * photo server its adverts point at (/img/<id>/<WxH>.jpg) and for the Parse REST server that
 * util/ParseCrashSender reaches through the Parse SDK (/parse/files/<name>, /parse/classes/<class>).
 * JDK com.sun.net.httpserver only; it listens on 127.0.0.1. Run alone with main: port argument,
 * 8080 by default.
 *
 * Data (stubs/server/data/standin/catalogue.json): top categories 1 Transport, 2 Property, 3 Jobs;
 * subcategories 11 Cars (no title field, title made of the required params; select 188 with child
 * 190 under 1002; search range 195-from/195-to), 12 Motorbikes (numeric search param 201), 21
 * Flats for rent, 22 Garages, 23 Land (no params), 31 Vacancies (no price), 32 Resumes; regions
 * 100, 200, 300 with cities 101 Riverton (metro 2001, 2002, 2003), 102, 103, 201, 202, 301, 302;
 * adverts 5000101-5000112, newest last, 5000103 closed, 5000101/105/110/112 premium; the accounts
 * that have posted are listed under "users" with their passwords. Every request must carry the key
 * and checksum RequestUtils computes, or gets a 403.
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class ApiServer {

	static final String KEY = "YOUR_API_KEY";
	static final String SALT = "YOUR_CHECKSUM_SALT";
	private static final Pattern PHOTO = Pattern.compile("(\\w+)/(\\d{1,4})x(\\d{1,4})\\.jpg");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Catalogue catalogue;
	private final List<Map<String, String>> postedAdverts = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
	private final List<String> recoverRequests = new CopyOnWriteArrayList<>();
	private final List<JSONObject> parseObjects = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> parseFiles = new ConcurrentHashMap<>();

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		try {
			catalogue = new Catalogue(root());
		} catch (Exception e) {
			throw new IOException("cannot load /standin/catalogue.json", e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1 at port (0 takes a free one). */
	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String baseUrl() {
		return root() + "/api/2";
	}

	public String parseUrl() {
		return root() + "/parse/";
	}

	/** Form fields of each accepted POST /items/add. */
	public List<Map<String, String>> postedAdverts() {
		return postedAdverts;
	}

	/** Form fields of each accepted feedback, with "itemId". */
	public List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	/** E-mails of accepted password recovery requests. */
	public List<String> recoverRequests() {
		return recoverRequests;
	}

	/** Uploaded photos by the id the upload answered. */
	public Map<String, byte[]> uploadedImages() {
		return catalogue.uploads;
	}

	/** Parse objects saved, each with its "className" and "objectId". */
	public List<JSONObject> parseObjects() {
		return parseObjects;
	}

	/** Parse files saved, by the name the upload answered. */
	public Map<String, byte[]> parseFiles() {
		return parseFiles;
	}

	/**
	 * Adds an advert in the catalogue's form (see catalogue.json: price a number, photos ids,
	 * name/company/email for the seller); id and time above all others are given when missing.
	 */
	public JSONObject addAdvert(JSONObject advert) throws Exception {
		synchronized (catalogue) {
			return catalogue.store(advert);
		}
	}

	/** The stored advert itself, to read or change (e.g. its "status"); null when unknown. */
	public JSONObject advert(String id) {
		synchronized (catalogue) {
			return catalogue.advert(id);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/api/2/")) {
				api(ex, path.substring(6), body);
			} else if (path.startsWith("/img/")) {
				photo(ex, path.substring(5));
			} else if (path.startsWith("/parse/")) {
				parse(ex, path.substring(7), body);
			} else {
				throw new Fail(404, "No such path");
			}
		} catch (Fail f) {
			error(ex, f.code, f.detail);
		} catch (Exception e) {
			e.printStackTrace();
			error(ex, 500, "Internal error: " + e);
		}
	}

	private void api(HttpExchange ex, String path, byte[] body) throws Exception {
		boolean post = ex.getRequestMethod().equals("POST");
		if (!post && !ex.getRequestMethod().equals("GET")) throw new Fail(405, "Only GET and POST");
		if (post && path.equals("/images/upload")) {
			Map<String, byte[]> parts = multipart(ex, body);
			check(path, "", text(parts.get("key")), text(parts.get("checksum")));
			byte[] image = parts.get("image");
			if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null) throw new Fail(400, "No image in the upload");
			String id;
			synchronized (catalogue) {
				id = catalogue.upload(image);
			}
			json(ex, 200, new JSONObject().put(id, catalogue.imageUrls(id)));
			return;
		}
		Map<String, String> q = signed(path, post ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
		Object out;
		synchronized (catalogue) {
			out = route(post, path, path.substring(1).split("/"), q);
		}
		json(ex, 200, out);
	}

	private Object route(boolean post, String path, String[] s, Map<String, String> q) throws Exception {
		Catalogue c = catalogue;
		if (post) {
			if (path.equals("/items/add")) {
				JSONObject advert = c.add(q);
				postedAdverts.add(q);
				return advert;
			} else if (path.equals("/recover")) {
				String mail = need(q, "email").trim().toLowerCase();
				if (c.mailFree(mail)) throw new Fail(404, "No adverts were posted with " + mail);
				recoverRequests.add(mail);
				return new JSONObject().put("success", true);
			} else if (s.length == 3 && s[0].equals("items") && s[2].equals("feedback")) {
				JSONObject r = c.feedback(s[1], q);
				q.put("itemId", s[1]);
				feedbacks.add(q);
				return r;
			}
		} else if (path.equals("/categories")) {
			return c.categoryList();
		} else if (path.equals("/suggest")) {
			return c.suggest(decode(need(q, "query")), q.get("categoryId"));
		} else if (path.equals("/locations/top/children")) {
			return c.regions();
		} else if (path.equals("/locations/nearest")) {
			return c.nearest(coordinate(need(q, "lat")), coordinate(need(q, "lng")));
		} else if (path.equals("/locations/search")) {
			return c.searchLocations(need(q, "query"));
		} else if (path.equals("/mailcheck")) {
			return new JSONObject().put("available", c.mailFree(need(q, "email")));
		} else if (path.equals("/items")) {
			return q.containsKey("ids") ? c.byIds(q.get("ids")) : c.search(q);
		} else if (s.length == 2 && s[0].equals("items")) {
			return c.detail(s[1]);
		} else if (s.length == 3 && s[0].equals("locations") && s[2].equals("children")) {
			return c.children(s[1]);
		} else if (s.length == 3 && s[0].equals("locations") && s[2].equals("metro")) {
			return c.metro(s[1]);
		} else if (s.length == 4 && s[0].equals("categories") && s[2].equals("params") && s[3].matches("add|search")) {
			return c.params(s[1], s[3]);
		}
		throw new Fail(404, "No such route: " + path);
	}

	/**
	 * Parameters of a query or form body, checked the way RequestUtils signs them: the checksum
	 * covers the raw string without the key and checksum pairs.
	 */
	private static Map<String, String> signed(String path, String raw) throws Exception {
		Map<String, String> q = new LinkedHashMap<>();
		StringJoiner signed = new StringJoiner("&");
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i));
			if (!k.equals("key") && !k.equals("checksum")) signed.add(pair);
			q.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
		}
		check(path, signed.toString(), q.remove("key"), q.remove("checksum"));
		return q;
	}

	private static void check(String path, String signed, String key, String checksum) throws Exception {
		if (!KEY.equals(key) || !md5(md5(SALT) + md5(path) + md5(signed)).equals(checksum)) {
			throw new Fail(403, "Wrong key or checksum");
		}
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			throw new Fail(400, "Bad encoding: " + s);
		}
	}

	private static String need(Map<String, String> q, String key) {
		if (!q.containsKey(key)) throw new Fail(400, key + " is missing");
		return q.get(key);
	}

	private static double coordinate(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(400, "Not a coordinate: " + s);
		}
	}

	private static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) throw new Fail(400, "Not a multipart body");
		Map<String, byte[]> parts = new LinkedHashMap<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + type.substring(b + 9)))) {
			int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head || !part.endsWith("\r\n")) continue;
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/** A seed or uploaded photo, scaled to fit the size asked for, as JPEG. */
	private void photo(HttpExchange ex, String path) throws Exception {
		Matcher m = PHOTO.matcher(path);
		byte[] src = m.matches() ? catalogue.uploads.get(m.group(1)) : null;
		if (src == null && m.matches()) {
			try (InputStream in = ApiServer.class.getResourceAsStream("/standin/photos/" + m.group(1) + ".png")) {
				src = in == null ? null : in.readAllBytes();
			}
		}
		if (src == null) throw new Fail(404, "No such photo");
		BufferedImage in = ImageIO.read(new ByteArrayInputStream(src));
		double f = Math.min(Math.min(Integer.parseInt(m.group(2)), 1280) / (double) in.getWidth(),
				Math.min(Integer.parseInt(m.group(3)), 1280) / (double) in.getHeight());
		BufferedImage out = new BufferedImage(Math.max(1, (int) Math.round(in.getWidth() * f)),
				Math.max(1, (int) Math.round(in.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", jpeg);
		send(ex, 200, jpeg.toByteArray(), "image/jpeg");
	}

	/** The two Parse REST calls of ParseFile.save() and ParseObject.save(), and file downloads. */
	private void parse(HttpExchange ex, String path, byte[] body) throws Exception {
		// Parse headers are never read, so requests without an application id are served; Parse
		// Server refuses those as unauthorized.
		String[] s = path.split("/", 2);
		boolean post = ex.getRequestMethod().equals("POST");
		JSONObject out;
		// A file path with a further slash gets 404, whereas Parse Server serves files under
		// files/<application id>/<name>.
		if (s.length < 2 || !s[0].matches("files|classes") || s[1].isEmpty() || s[1].contains("/")) {
			throw new Fail(404, "No such Parse route: " + path);
		} else if (s[0].equals("files") && !post) {
			byte[] file = parseFiles.get(decode(s[1]));
			if (file == null) throw new Fail(404, "No such file");
			send(ex, 200, file, "application/octet-stream");
			return;
		} else if (s[0].equals("files")) {
			// Names carry a running count where Parse Server puts a random prefix, so the same
			// name comes back after every restart.
			String name = "tfss-" + (parseFiles.size() + 1) + "-" + decode(s[1]);
			parseFiles.put(name, body);
			out = new JSONObject().put("name", name).put("url", parseUrl() + "files/" + name);
		} else if (post) {
			// Ids count up from obj0000001, where Parse gives random ten-character ids.
			String id = String.format("obj%07d", parseObjects.size() + 1);
			parseObjects.add(new JSONObject(new String(body, StandardCharsets.UTF_8)).put("className", decode(s[1])).put("objectId", id));
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			out = new JSONObject().put("objectId", id).put("createdAt", iso.format(new Date()));
		} else {
			// A GET on a class, which Parse answers with a query of its objects, gets 405 here.
			throw new Fail(405, "Only POST");
		}
		// Neither reply carries the Location header Parse Server sends with a 201.
		json(ex, 201, out);
	}

	/** {"error": {"code": <status>, "message": text}}, or "messages": {"params": field errors}. */
	private static void error(HttpExchange ex, int code, Object detail) throws IOException {
		try {
			JSONObject e = new JSONObject().put("code", code);
			if (detail instanceof JSONObject) e.put("messages", new JSONObject().put("params", detail));
			else e.put("message", String.valueOf(detail));
			json(ex, code, new JSONObject().put("error", e));
		} catch (org.json.JSONException j) {
			throw new IOException(j);
		}
	}

	private static void json(HttpExchange ex, int code, Object json) throws IOException {
		send(ex, code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
