/*
 * Stand-in for the advert service's data: categories with their params, regions and cities with
 * metro stations, adverts, accounts and uploaded photos. Loaded from /standin/catalogue.json and
 * changed by what clients send; every answer of ApiServer is computed here. Callers hold the
 * instance's lock.
 */
package stubs.api;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalogue {

	static final String[] SIZES = {"100x75", "140x105", "240x180", "432x324", "640x480"};
	private static final String[] PLAIN = {"id", "locationId", "categoryId", "title", "time", "metroId", "services",
			"description", "address", "phone", "phoneOnly", "status"};
	private static final String MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	final Map<String, JSONObject> categories = new LinkedHashMap<>();
	final Map<String, JSONObject> places = new LinkedHashMap<>();
	final List<JSONObject> adverts = new ArrayList<>();
	final Map<String, String> users = new LinkedHashMap<>();
	final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
	private final String root;
	private long lastId, lastTime, lastImage = 7700000;

	Catalogue(String root) throws Exception {
		this.root = root;
		try (InputStream in = Catalogue.class.getResourceAsStream("/standin/catalogue.json")) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (JSONObject c : list(data.getJSONArray("categories"))) categories.put(c.getString("id"), c);
			for (JSONObject l : list(data.getJSONArray("locations"))) places.put(l.getString("id"), l);
			JSONObject u = data.getJSONObject("users");
			for (Iterator<String> i = u.keys(); i.hasNext();) {
				String mail = i.next();
				users.put(mail, u.getString(mail));
			}
			long now = System.currentTimeMillis() / 1000;
			for (JSONObject a : list(data.getJSONArray("adverts"))) {
				a.put("time", now - ((Number) a.remove("ago")).longValue());
				store(a);
			}
		}
	}

	/** Adds an advert; id and time are given when it has none, each above every earlier one. */
	JSONObject store(JSONObject a) throws JSONException {
		if (!a.has("id")) a.put("id", String.valueOf(lastId + 1));
		if (!a.has("time")) a.put("time", Math.max(System.currentTimeMillis() / 1000, lastTime + 1));
		lastId = Math.max(lastId, Long.parseLong(a.getString("id")));
		lastTime = Math.max(lastTime, a.getLong("time"));
		adverts.add(a);
		return a;
	}

	JSONObject advert(String id) {
		for (JSONObject a : adverts) if (a.optString("id").equals(id)) return a;
		return null;
	}

	String upload(byte[] image) {
		String id = String.valueOf(++lastImage);
		uploads.put(id, image);
		return id;
	}

	// ---- categories and params

	JSONArray categoryList() throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject c : categories.values()) {
			JSONObject o = new JSONObject(c.toString());
			o.remove("params");
			r.put(o);
		}
		return r;
	}

	JSONArray params(String categoryId, String kind) {
		JSONObject c = categories.get(categoryId), p = c == null ? null : c.optJSONObject("params");
		JSONArray r = p == null ? null : p.optJSONArray(kind);
		if (r == null || r.length() == 0) throw new Fail(404, "This category has no parameters");
		return r;
	}

	private boolean inCategory(JSONObject a, String id) {
		String own = a.optString("categoryId");
		return id == null || id.equals(own) || id.equals(categories.get(own).optString("parentId"));
	}

	/** The price label: the first override whose param value the advert has, else the default. */
	private JSONObject priceLabel(String categoryId, JSONObject params) throws JSONException {
		JSONObject global = categories.get(categoryId).getJSONObject("properties").getJSONObject("global");
		JSONArray price = global.optJSONArray("price");
		if (price == null) return null;
		for (int i = 1; params != null && i < price.length(); i++) {
			JSONObject o = price.getJSONObject(i);
			if (o.getString("valueId").equals(params.optString(o.getString("paramId")))) return o.getJSONObject("value");
		}
		return price.getJSONObject(0).getJSONObject("value");
	}

	// ---- locations

	JSONObject place(String id, boolean withParent) throws JSONException {
		JSONObject l = places.get(id), o = new JSONObject().put("id", id)
				.put("names", new JSONObject().put("1", l.getString("name")));
		if (!l.has("parentId")) o.put("hasChildren", true);
		if (l.has("metro")) o.put("hasMetro", true);
		if (withParent && l.has("parentId")) o.put("parent", place(l.getString("parentId"), false));
		return o;
	}

	JSONArray regions() throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject l : places.values()) if (!l.has("parentId")) r.put(place(l.getString("id"), false));
		return r;
	}

	JSONArray children(String id) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject l : places.values()) if (l.optString("parentId").equals(id)) r.put(place(l.getString("id"), true));
		if (!places.containsKey(id)) throw new Fail(404, "No location " + id);
		return r;
	}

	JSONArray metro(String id) throws JSONException {
		JSONObject l = places.get(id);
		JSONArray r = l == null ? null : l.optJSONArray("metro");
		if (r == null) throw new Fail(404, "No metro in " + id);
		return r;
	}

	private JSONObject station(String id) throws JSONException {
		for (JSONObject l : places.values()) for (JSONObject s : list(l.optJSONArray("metro"))) if (s.getString("id").equals(id)) return s;
		return null;
	}

	JSONObject searchLocations(String query) throws JSONException {
		JSONArray r = new JSONArray();
		String q = query.trim().toLowerCase();
		for (JSONObject l : places.values()) {
			if (!q.isEmpty() && l.getString("name").toLowerCase().contains(q)) r.put(place(l.getString("id"), true));
		}
		if (r.length() == 0) throw new Fail(404, "Nothing found for " + query);
		return new JSONObject().put("locations", r);
	}

	/** The city closest to the point, within 300 km. */
	JSONObject nearest(double lat, double lng) throws JSONException {
		JSONObject best = null;
		double bestKm = 300;
		for (JSONObject l : places.values()) {
			if (!l.has("lat")) continue;
			double x = Math.toRadians(l.getDouble("lng") - lng) * Math.cos(Math.toRadians((l.getDouble("lat") + lat) / 2));
			double km = 6371 * Math.hypot(x, Math.toRadians(l.getDouble("lat") - lat));
			if (km < bestKm) {
				bestKm = km;
				best = l;
			}
		}
		if (best == null) throw new Fail(404, "No location found near " + lat + ", " + lng);
		JSONObject locations = new JSONObject();
		addPlaceRefs(locations, best.getString("id"));
		return new JSONObject().put("refs", new JSONObject().put("locations", locations))
				.put("location", place(best.getString("id"), true)
						.put("coords", new JSONObject().put("lat", best.getDouble("lat")).put("lng", best.getDouble("lng"))));
	}

	private void addPlaceRefs(JSONObject refs, String id) throws JSONException {
		for (JSONObject l = places.get(id); l != null; l = places.get(l.optString("parentId"))) {
			refs.put(l.getString("id"), new JSONObject().put("name", l.getString("name")).putOpt("parentId", l.optString("parentId", null)));
		}
	}

	// ---- adverts as the app reads them

	JSONObject refs(List<JSONObject> ads) throws JSONException {
		JSONObject locations = new JSONObject(), metro = new JSONObject(), cats = new JSONObject();
		for (JSONObject a : ads) {
			addPlaceRefs(locations, a.getString("locationId"));
			JSONObject s = a.has("metroId") ? station(a.getString("metroId")) : null;
			if (s != null) metro.put(s.getString("id"), new JSONObject().put("name", s.getString("name")));
			for (JSONObject c = categories.get(a.getString("categoryId")); c != null; c = categories.get(c.optString("parentId"))) {
				cats.put(c.getString("id"), new JSONObject().put("name", c.getString("name")));
			}
		}
		return new JSONObject().put("locations", locations).put("metro", metro).put("categories", cats);
	}

	JSONObject wire(JSONObject a, boolean detail) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : PLAIN) if (a.has(k)) o.put(k, a.get(k));
		JSONObject params = a.optJSONObject("params"), label = priceLabel(a.getString("categoryId"), params);
		if (label != null && a.has("price")) {
			o.put("price", new JSONObject().put("title", label.get("title")).put("value", String.valueOf(a.getLong("price")))
					.putOpt("metric", label.optString("postfix", null)));
		}
		JSONArray images = new JSONArray();
		for (int i = 0; a.has("photos") && i < a.getJSONArray("photos").length(); i++) images.put(imageUrls(a.getJSONArray("photos").getString(i)));
		if (images.length() > 0) o.put("images", images);
		o.put("seller", new JSONObject().put("name", a.getString("name")).put("title", a.optBoolean("company") ? "Company" : "Private seller"));
		JSONArray map = new JSONArray();
		for (Iterator<String> i = params == null ? Collections.emptyIterator() : params.keys(); i.hasNext();) {
			String id = i.next();
			map.put(new JSONObject().put("id", id).put("value", params.getString(id)));
		}
		if (map.length() > 0) o.put("params", new JSONObject().put("map", map));
		if (detail) {
			o.put("stats", new JSONObject().put("views", new JSONObject().put("today", a.optInt("today")).put("total", a.optInt("views"))));
			o.put("refs", refs(Collections.singletonList(a)));
		}
		return o;
	}

	JSONObject imageUrls(String id) throws JSONException {
		JSONObject o = new JSONObject();
		for (String size : SIZES) o.put(size, root + "/img/" + id + "/" + size + ".jpg");
		return o;
	}

	private JSONObject page(List<JSONObject> items) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject a : items) r.put(wire(a, false));
		return new JSONObject().put("refs", refs(items)).put("items", r);
	}

	JSONObject detail(String id) throws JSONException {
		JSONObject a = advert(id);
		if (a == null) throw new Fail(404, "No advert " + id);
		a.put("views", a.optInt("views") + 1).put("today", a.optInt("today") + 1);
		return wire(a, true);
	}

	/** GET /items?ids=: every known advert of the list, whatever its status. */
	JSONObject byIds(String ids) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (String id : ids.split(",")) if (advert(id.trim()) != null) found.add(advert(id.trim()));
		return page(found);
	}

	/**
	 * GET /items search. Page 1 starts with up to limitPremium (2) premium adverts, the others
	 * follow limit (5) to a page; lastStamp keeps out what was posted after the first page. Sorted
	 * by price, only adverts with a price are listed.
	 */
	JSONObject search(Map<String, String> q) throws JSONException {
		long stamp = number(q, "lastStamp", 0);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject a : adverts) if ((stamp <= 0 || a.getLong("time") <= stamp) && matches(a, q)) found.add(a);
		Comparator<JSONObject> byDate = Comparator.comparingLong((JSONObject a) -> a.optLong("time")).reversed();
		found.sort("true".equals(q.get("sortByPrice")) ? Comparator.comparingLong((JSONObject a) -> a.optLong("price", Long.MAX_VALUE)).thenComparing(byDate) : byDate);
		long limit = number(q, "limit", 5), premium = number(q, "limitPremium", 2), page = number(q, "page", 1);
		if (limit < 1 || page < 1) throw new Fail(400, "Bad limit or page");
		List<JSONObject> top = new ArrayList<>(), rest = new ArrayList<>();
		for (JSONObject a : found) (top.size() < premium && a.has("services") && a.getJSONArray("services").toString().contains("\"4\"") ? top : rest).add(a);
		List<JSONObject> items = new ArrayList<>(page == 1 ? top : Collections.emptyList());
		items.addAll(rest.subList((int) Math.min((page - 1) * limit, rest.size()), (int) Math.min(page * limit, rest.size())));
		if (items.isEmpty()) throw new Fail(404, "Nothing found");
		return page(items).put("count", found.size()).put("lastStamp", stamp > 0 ? stamp : lastTime);
	}

	private boolean matches(JSONObject a, Map<String, String> q) throws JSONException {
		String loc = q.get("locationId"), metro = q.get("metroId"), owner = a.optBoolean("company") ? "privateOnly" : "companyOnly";
		JSONObject params = a.optJSONObject("params");
		if (!"active".equals(a.optString("status", "active")) || !inCategory(a, q.get("categoryId"))
				|| loc != null && !loc.equals(a.getString("locationId")) && !loc.equals(places.get(a.getString("locationId")).optString("parentId"))
				|| metro != null && !metro.equals(a.optString("metroId")) || "true".equals(q.get(owner))
				|| "true".equals(q.get("withImagesOnly")) && !a.has("photos") || "true".equals(q.get("sortByPrice")) && !a.has("price")
				|| q.containsKey("priceMin") && a.optLong("price", -1) < number(q, "priceMin", 0)
				|| q.containsKey("priceMax") && (!a.has("price") || a.getLong("price") > number(q, "priceMax", 0))
				|| q.containsKey("query") && !hasWords(a.getString("title") + ("true".equals(q.get("byTitle")) ? "" : " " + a.optString("description")), q.get("query"))) {
			return false;
		}
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey();
			if (!k.startsWith("params[") || !k.endsWith("]")) continue;
			String id = k.substring(7, k.length() - 1), base = id.replaceFirst("-(from|to)$", "");
			String v = params == null ? null : params.optString(base, null);
			if (v == null || base.equals(id) && !v.equalsIgnoreCase(e.getValue().trim())) return false;
			if (id.endsWith("-from") && number(v) < number(e.getValue()) || id.endsWith("-to") && number(v) > number(e.getValue())) return false;
		}
		return true;
	}

	private static boolean hasWords(String text, String query) {
		for (String w : query.trim().toLowerCase().split("\\s+")) if (!text.toLowerCase().contains(w)) return false;
		return true;
	}

	static long number(Map<String, String> q, String key, long dflt) {
		return q.containsKey(key) ? number(q.get(key)) : dflt;
	}

	static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "Not a number: " + s);
		}
	}

	/** Suggestions: titles of active adverts (of the category, when given) holding every word typed. */
	JSONObject suggest(String query, String categoryId) throws JSONException {
		Set<String> r = new LinkedHashSet<>();
		for (int i = adverts.size() - 1; i >= 0 && r.size() < 10; i--) {
			JSONObject a = adverts.get(i);
			if ("active".equals(a.optString("status", "active")) && inCategory(a, categoryId) && !query.trim().isEmpty()
					&& hasWords(a.getString("title"), query)) {
				r.add(a.getString("title"));
			}
		}
		if (r.isEmpty()) throw new Fail(404, "No suggestions");
		return new JSONObject().put("query", query).put("result", new JSONArray(r));
	}

	// ---- posting

	boolean mailFree(String mail) {
		return !users.containsKey(mail.trim().toLowerCase());
	}

	/** POST /items/add: checks the account, then every field, then stores the advert. */
	JSONObject add(Map<String, String> q) throws JSONException {
		String mail = q.getOrDefault("email", "").trim().toLowerCase(), password = q.get("password");
		if (users.containsKey(mail) && !users.get(mail).equals(password)) throw new Fail(403, "Wrong e-mail or password");
		JSONObject errors = new JSONObject(), params = new JSONObject(), c = categories.get(q.get("categoryId"));
		String title = q.getOrDefault("title", "").trim(), location = q.get("locationId"), metro = q.get("metroId");
		if (c == null || !c.has("parentId")) errors.put("categoryId", "Choose a category");
		if (location == null || !places.containsKey(location)) errors.put("locationId", "Choose a location");
		else if (metro != null && !String.valueOf(places.get(location).optJSONArray("metro")).contains("\"" + metro + "\"")) errors.put("metroId", "Choose a station of this city");
		if (q.getOrDefault("name", "").trim().isEmpty()) errors.put("name", "Enter your name");
		if (!mail.matches(MAIL)) errors.put("email", "Enter a valid e-mail");
		String phone = q.getOrDefault("phone", "").trim();
		if (phone.length() < 5 || phone.length() > 14) errors.put("phone", "Enter a phone number of 5 to 14 characters");
		if (!users.containsKey(mail) && (password == null || password.length() < 5)) errors.put("password", "The password needs at least 5 characters");
		if (q.containsKey("price") && !q.get("price").trim().matches("\\d{1,12}")) errors.put("price", "Enter a price of up to 12 digits");
		JSONArray photos = new JSONArray();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (e.getKey().startsWith("images[") && !uploads.containsKey(e.getValue())) errors.put("images", "Photo " + e.getValue() + " was not uploaded");
			if (e.getKey().startsWith("images[")) photos.put(e.getValue());
		}
		if (c != null && c.has("parentId")) {
			JSONObject add = c.getJSONObject("properties").getJSONObject("add");
			List<String> named = new ArrayList<>();
			checkParams(c.getJSONObject("params").optJSONArray("add"), q, params, errors, named);
			if (add.getBoolean("title") && title.isEmpty()) errors.put("title", "Enter a title");
			if (!add.getBoolean("title")) title = String.join(", ", named);
			if (photos.length() > add.getInt("photoLimit")) errors.put("images", "At most " + add.getInt("photoLimit") + " photos");
		}
		if (errors.length() > 0) throw new Fail(400, errors);
		users.put(mail, password);
		JSONObject a = new JSONObject().put("categoryId", c.getString("id")).put("locationId", location).put("title", title)
				.put("name", q.get("name").trim()).put("email", mail).put("phone", phone).put("status", "active").put("params", params)
				.putOpt("metroId", metro).put("phoneOnly", "true".equals(q.get("phoneOnly")));
		if (!q.getOrDefault("description", "").trim().isEmpty()) a.put("description", q.get("description").trim());
		if (q.containsKey("price") && priceLabel(c.getString("id"), null) != null) a.put("price", number(q.get("price")));
		if (photos.length() > 0) a.put("photos", photos);
		return wire(store(a), true);
	}

	/** Checks the posted params against the category's, child params of a chosen value included. */
	private void checkParams(JSONArray defs, Map<String, String> q, JSONObject params, JSONObject errors, List<String> named) throws JSONException {
		for (JSONObject d : list(defs)) {
			String id = d.getString("id"), v = q.getOrDefault("params[" + id + "]", "").trim(), title = d.getString("title");
			if (v.isEmpty()) {
				if (d.optBoolean("required")) errors.put(id, "Fill in: " + title);
				continue;
			}
			JSONObject chosen = null;
			for (JSONObject o : list(d.optJSONArray("values"))) if (o.getString("id").equals(v)) chosen = o;
			if (d.getString("type").equals("select") && chosen == null) errors.put(id, "Choose a value: " + title);
			else if (d.getString("type").equals("numeric") && !v.matches("\\d{1,9}")) errors.put(id, "Enter a number: " + title);
			else {
				params.put(id, v);
				if (d.optBoolean("required")) named.add(chosen == null ? v : chosen.getString("title"));
				if (chosen != null) checkParams(chosen.optJSONArray("params"), q, params, errors, named);
			}
		}
	}

	JSONObject feedback(String itemId, Map<String, String> q) throws JSONException {
		if (advert(itemId) == null) throw new Fail(404, "No advert " + itemId);
		JSONObject errors = new JSONObject();
		if (q.getOrDefault("fromName", "").trim().isEmpty()) errors.put("fromName", "Enter your name");
		if (!q.getOrDefault("fromMail", "").trim().matches(MAIL)) errors.put("fromMail", "Enter a valid e-mail");
		String m = q.getOrDefault("message", "").trim();
		if (m.isEmpty() || m.length() > 1000) errors.put("message", "Enter a message of up to 1000 characters");
		if (errors.length() > 0) throw new Fail(400, errors);
		return new JSONObject().put("success", true);
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}
}
