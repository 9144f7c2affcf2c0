/*
 * Converts JSON response bodies from the server into model objects. parseResponse picks one
 * private parser per RequestType, and parseError reads error bodies on a separate path. Each
 * parser builds new objects from an org.json tree: get* calls mark required keys and throw
 * JSONException when one is missing, while opt* calls mark optional keys and fall back to a
 * default. Shared helpers keep response shapes consistent: parseItem serves single and listed
 * adverts, parseLocation serves every location response, and parsePriceValue serves category price
 * labels. The class keeps no mutable state, so one instance can parse any number of bodies.
 */
package com.talrivik.appsdertom.response;

import android.text.TextUtils;

import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Address;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.Attribute;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.CategoryParams;
import com.talrivik.appsdertom.model.Contact;
import com.talrivik.appsdertom.model.FlagKeyedItem;
import com.talrivik.appsdertom.model.ImageUrls;
import com.talrivik.appsdertom.model.ItemGroup;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.model.ItemParam;
import com.talrivik.appsdertom.model.Label;
import com.talrivik.appsdertom.model.LocationNode;
import com.talrivik.appsdertom.model.ObjectKeyedItem;
import com.talrivik.appsdertom.model.Options;
import com.talrivik.appsdertom.model.ParamGroup;
import com.talrivik.appsdertom.model.ParamType;
import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.model.PersonName;
import com.talrivik.appsdertom.model.Price;
import com.talrivik.appsdertom.model.ServerError;
import com.talrivik.appsdertom.model.ServiceInfo;
import com.talrivik.appsdertom.model.Shipment;
import com.talrivik.appsdertom.model.Station;
import com.talrivik.appsdertom.model.Suggest;
import com.talrivik.appsdertom.model.Toggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Разбиратель HTTP-ответов.
 */
public class ResponseParser {

	/**
	 * Key names used only by parseError to walk the error object.
	 */
	private static final String ERROR_TAG = "error";
	private static final String CODE_TAG = "code";
	private static final String MESSAGE_TAG = "message";
	private static final String MESSAGES_TAG = "messages";
	private static final String PARAMS_TAG = "params";

	/**
	 * Получить {@code новый} экземпляр.
	 */
	public static ResponseParser getInstance() {
		// Each call returns a separate parser; with no mutable fields, any instance behaves the
		// same as any other.
		return new ResponseParser();
	}

	private ResponseParser() {
	}

	/**
	 * Turns an error body into a ServerError. A body that parses as JSON must hold an "error"
	 * object with a numeric "code" string, or an exception is thrown; Integer.parseInt throws
	 * NumberFormatException rather than JSONException for a non-numeric code. Example:
	 * {"error":{"code":"400","messages":{"email":"invalid"}}} gives code 400, retryable true and
	 * fieldErrors {email=invalid}.
	 */
	public ServerError parseError(final String responseBody) throws JSONException {
		JSONObject container;
		final ServerError error = new ServerError();
		/* a body that is not JSON is kept as the error detail */
		try {
			container = new JSONObject(responseBody);
		} catch (JSONException e) {
			error.detail = responseBody;
			return error;
		}
		// Once the body is JSON, the "error" object is required; its absence throws instead of
		// falling back to detail.
		final JSONObject errorObject = container.getJSONObject(ERROR_TAG);
		error.code = Integer.parseInt(errorObject.getString(CODE_TAG));
		/* fill request-related errors */
		JSONObject messagesObject = errorObject.optJSONObject(MESSAGES_TAG);
		// Only the "messages" form of the error marks it retryable; an object under "message"
		// leaves retryable at its default.
		if (messagesObject != null) {
			error.retryable = true;
		} else {
			/* run-time errors */
			messagesObject = errorObject.optJSONObject(MESSAGE_TAG);
		}

		// When neither "messages" nor "message" holds an object, "message" is read as plain text
		// and must be present.
		if (messagesObject == null) {
			error.message = errorObject.getString(MESSAGE_TAG);
		} else {
			// The field-error map is created only on the object path, so it stays unset for
			// plain-text errors.
			error.fieldErrors = new HashMap<String, String>();
			/* fill validation errors */
			try {
				// Validation errors are first looked for under a nested "params" object; if that
				// key is missing or not an object, getJSONObject throws and the catch reads the
				// keys of the messages object directly.
				final JSONObject paramsObject = messagesObject.getJSONObject(PARAMS_TAG);
				final JSONArray paramNames = paramsObject.names();
				// An empty params object has no names and no field errors.
				for (int i = 0; paramNames != null && i < paramNames.length(); ++i) {
					final String name = paramNames.getString(i);
					error.fieldErrors.put(name, paramsObject.getString(name));
				}
			} catch (JSONException e) {
				// Fallback shape: the messages object itself maps field names to texts, as in
				// {"email":"invalid"}.
				final JSONArray messageNames = messagesObject.names();
				for (int i = 0; i < messageNames.length(); ++i) {
					final String name = messageNames.getString(i);
					error.fieldErrors.put(name, messagesObject.getString(name));
				}
			}
		}
		return error;
	}

	/**
	 * Returns an untyped result whose real class depends on requestType: a List of Category,
	 * ServiceInfo, Shipment, Contact, LocationNode, Station or CategoryParams, or a Suggest,
	 * ItemPage, Advert, Address, Boolean or String. The caller must cast to match the request it
	 * sent.
	 */
	public Object parseResponse(final RequestType requestType, final String responseBody)
			throws JSONException {
		final Object result;
		switch (requestType) {
			case GET_CATEGORIES:
				result = parseCategories(responseBody);
				break;

			case GET_SERVICES:
				result = parseServices(responseBody);
				break;

			case GET_PACKAGES:
				result = parsePackages(responseBody);
				break;

			// Service prices and package prices share one body shape, an object keyed by id.
			case GET_SERVICES_PRICES:
			case GET_PACKAGES_PRICES:
				result = parsePackagePrices(responseBody);
				break;

			case GET_SUGGESTS:
				result = parseSuggests(responseBody);
				break;

			case GET_TOP_LOCATIONS:
			case GET_CHILDREN_LOCATIONS:
				result = parseLocations(responseBody);
				break;

			case GET_LOCATION_METROS:
				result = parseMetros(responseBody);
				break;

			case GET_CATEGORY_PARAMS_ADD:
			case GET_CATEGORY_PARAMS_SEARCH:
				result = parseCategoryParams(responseBody);
				break;

			case GET_ITEMS:
			case GET_ITEMS_BY_IDS:
				result = parseItems(responseBody);
				break;

			// A single-advert body and the reply to a new advert are both read as one advert
			// object, not as a page.
			case GET_ITEM_BY_ID:
			case POST_NEW_ADVERT:
				result = parseItem(new JSONObject(responseBody));
				break;

			case GET_NEAREST_LOCATION:
				result = parseNearestLocation(responseBody);
				break;

			case MAILCHECK:
				result = parseAvailable(responseBody);
				break;

			case IMAGE_UPLOAD:
				result = parseFirstKey(responseBody);
				break;

			// Both requests only report success, so they share the boolean reader.
			case POST_ITEM_FEEDBACK:
			case RECOVER_PASSWORD:
				result = parseSuccess(responseBody);
				break;

			case SEARCH_LOCATIONS:
				result = parseLocationResult(responseBody);
				break;

			default:
				// Any RequestType without a case here fails at run time, so a new request type
				// needs an entry in this switch.
				throw new IllegalArgumentException("Unknown request type " + requestType);
		}
		return result;
	}

	/**
	 * A missing "available" key yields FALSE, so callers cannot tell an absent key from a negative
	 * answer.
	 */
	private Boolean parseAvailable(final String responseBody) throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		return Boolean.valueOf(json.optBoolean("available", false));
	}

	/**
	 * The upload reply carries its result as the name of the first key, not as a value; the value
	 * under that key is ignored.
	 */
	private String parseFirstKey(final String responseBody) throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		final JSONArray names = json.names();
		return names.getString(0);
	}

	/**
	 * A missing "success" key yields FALSE.
	 */
	private Boolean parseSuccess(final String responseBody) throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		return Boolean.valueOf(json.optBoolean("success", false));
	}

	/**
	 * Both "location" and its "coords" object are required, while "refs" is optional. Missing
	 * "lat" or "lng" become NaN through optDouble, not 0.
	 */
	private Address parseNearestLocation(final String responseBody) throws JSONException  {
		final JSONObject json = new JSONObject(responseBody);
		final Address result = new Address();
		result.catalogJson = json.optString("refs", null);
		final JSONObject locationObject = json.getJSONObject("location");
		result.location = parseLocation(locationObject);
		final JSONObject coords = locationObject.getJSONObject("coords");
		result.latitude = coords.optDouble("lat");
		result.longitude = coords.optDouble("lng");
		return result;
	}

	/**
	 * Same location parsing as parseLocations, except that the array sits under a "locations" key
	 * instead of being the whole body.
	 */
	private List parseLocationResult(final String responseBody) throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		final JSONArray locationsArray = json.getJSONArray("locations");
		final List locations = new ArrayList();
		for (int i = 0; i < locationsArray.length(); ++i) {
			final JSONObject locationObject = locationsArray.getJSONObject(i);
			final LocationNode location = parseLocation(locationObject);
			locations.add(location);
		}
		return locations;
	}

	private ItemPage parseItems(final String responseBody) throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		final ItemPage result = new ItemPage();
		// The catalogue JSON is read before the items because the name lookups inside the loop
		// depend on it.
		result.catalogJson = json.optString("refs", null);
        // Missing "count" or "lastStamp" default to 0.
        result.count = json.optLong("count");
        result.lastStamp = json.optLong("lastStamp");
		final JSONArray itemsArray = json.getJSONArray("items");
		result.items = new ArrayList<Advert>();
		for (int i = 0; i < itemsArray.length(); ++i) {
			final JSONObject itemObject = itemsArray.getJSONObject(i);
			// Each element goes through the same parser as a single advert, so both paths require
			// the same keys.
			final Advert ad = parseItem(itemObject);
			// Names are filled in only when the catalogue JSON is present. The second lookup also
			// needs a non-empty metro id.
			if (!TextUtils.isEmpty(result.catalogJson)){
				ad.locationName = LocationNode.lookupName(result.catalogJson, ad.locationId);
				if (!TextUtils.isEmpty(ad.metroId)){
					ad.metroName = Station.lookupMetroName(result.catalogJson, ad.metroId);
				}
			}
			result.items.add(ad);
		}
		// Without "options", locationVisible and metroVisible keep the defaults of ItemPage. When
		// "options" is present, both flags are required.
		final JSONObject options = json.optJSONObject("options");
		if (options != null) {
			result.locationVisible = options.getBoolean("isLocationVisible");
			result.metroVisible = options.getBoolean("isMetroVisible");
		}
		return result;
	}

	/**
	 * Builds one advert. "locationId", "categoryId" and "title" are required, and every other
	 * block is read only when its key exists. Fields for absent blocks stay at the defaults of
	 * Advert, while optString fields become null.
	 */
	private Advert parseItem(final JSONObject json) throws JSONException {
		final Advert result = new Advert();
		result.locationId = json.getString("locationId");
		result.categoryId = json.getString("categoryId");
		// A missing "time" gives timestamp 0.
		result.timestamp = json.optLong("time");
		result.title = json.getString("title");
		// Once "coord" is present, both "lat" and "lng" are required. They are kept as strings,
		// unlike the doubles in parseNearestLocation.
		if (json.has("coord")) {
            final JSONObject coord = json.getJSONObject("coord");
            result.latitude = coord.getString("lat");
            result.longitude = coord.getString("lng");
        }
        result.address = json.optString("address", null);
        result.metroId = json.optString("metroId", null);
        result.metroType = json.optString("metroType", null);
        result.userType = json.optString("userType", null);
        // parseImages also sets imageCount on this advert, which can exceed the size of the
        // returned list.
        if (json.has("images")) {
			result.images = parseImages(result, json);
		}
		// Service ids keep the order of the JSON array.
		if (json.has("services")) {
			final JSONArray services = json.getJSONArray("services");
			result.services = new ArrayList<String>(services.length());
			for (int i = 0; i < services.length(); ++i) {
				result.services.add(services.getString(i));
			}
		}
        if (json.has("price")) {
            result.priceInfo = parsePrice(json.getJSONObject("price"));
        }
		result.id = json.optString("id", null);
		result.catalogJson = json.optString("refs", null);
        // When a seller block is present, "name" and "title" are required; "postfix" is optional
        // and becomes lastName.
        if (json.has("seller")) {
			final JSONObject seller  = json.getJSONObject("seller");
			final PersonName person = new PersonName();
			person.firstName = seller.getString("name");
			person.title = seller.getString("title");
			person.lastName = seller.optString("postfix", null);
			result.seller = person;
		}
        result.phone = json.optString("phone", null);
        result.phoneOnly = json.optBoolean("phoneOnly", false);
        result.description = json.optString("description", null);
		// The advert's own params block goes through parseParams, which accepts two shapes of
		// "map".
		if (json.has("params")) {
			result.params = parseParams(json.getJSONObject("params"));
		}
		// View counts sit two levels deep under stats.views, and both "today" and "total" are
		// required and kept as strings.
		if (json.has("stats")) {
			final JSONObject stats = json.getJSONObject("stats")
					.getJSONObject("views");
			final Attribute attribute = new Attribute();
			attribute.today = stats.getString("today");
			attribute.total = stats.getString("total");
			result.stats = attribute;
		}
        // null is passed when "status" is absent, so the result for that case is whatever
        // AdStatus.parse returns for null.
        result.status = AdStatus.parse(json.optString("status", null));
		return result;
	}

	/**
	 * Reads "map" either as an array of {id, value} objects or as an object keyed by position. In
	 * the object form, a TreeMap sorts entries by the integer value of each key. Example: keys
	 * "2", "10", "1" produce the order 1, 2, 10, not string order. A non-numeric key throws
	 * NumberFormatException.
	 */
	private ItemGroup parseParams(final JSONObject json) throws JSONException {
		final ItemGroup result = new ItemGroup();
		result.items = new ArrayList<ItemParam>();
		try {
			final JSONArray params = json.getJSONArray("map");
			for (int i = 0; i < params.length(); i++) {
				final JSONObject item = params.getJSONObject(i);
				final ItemParam param = new ItemParam();
				param.id = item.getString("id");
				param.value = item.getString("value");
				result.items.add(param);
			}
		} catch (JSONException e) {
			/* the map may come as an object keyed by position */
			final TreeMap<Integer, ItemParam> params = new TreeMap<>();
			// If an element of an array-shaped map is malformed, this call throws as well, because
			// "map" is not an object, so the error still reaches the caller.
			final JSONObject paramGroup = json.getJSONObject("map");
			final Iterator<String> keyIterator = paramGroup.keys();
			while (keyIterator.hasNext()) {
				final String key = keyIterator.next();
				final JSONObject object = paramGroup.getJSONObject(key);
				final ItemParam param = new ItemParam();
				param.id = object.getString("id");
				param.value = object.getString("value");
				params.put(Integer.valueOf(key), param);
			}
			result.items.addAll(params.values());
		}
		// The group's name comes from the "description" key and is null when that key is absent.
		result.name = json.optString("description", null);
		return result;
	}

	/**
	 * "title" is either a plain string or an object with required "full" and "short" entries. In
	 * the string form shortTitle stays unset. "value" is always required, and "value_old" and
	 * "metric" are optional.
	 */
	private Price parsePrice(final JSONObject json) throws JSONException {
		final Price price = new Price();
		if (json.optJSONObject("title") == null) {
			price.title = json.getString("title");
		} else {
			final JSONObject title = json.getJSONObject("title");
			price.title = title.getString("full");
			price.shortTitle = title.getString("short");
		}
		price.value = json.getString("value");
		if (json.has("value_old")) {
			price.oldValue = json.getString("value_old");
		}
		price.currency = json.optString("metric", null);
		return price;
	}

	/**
	 * Two image shapes are accepted. An array gives one ImageUrls per element, and imageCount
	 * equals the list size. An object gives only its "main" set, while imageCount comes from
	 * "count". Example: {"main":{...},"count":5} returns one entry with imageCount 5.
	 */
	private List parseImages(final Advert item, final JSONObject advertObject)
			throws JSONException {
		final List result = new ArrayList();
		final JSONArray imagesArray = advertObject.optJSONArray("images");
		// A non-array "images" value falls through to the object form, where "main" and "count"
		// are required.
		if(imagesArray != null) {
			for(int i = 0; i < imagesArray.length(); i++) {
				final JSONObject imageObject = (JSONObject) imagesArray.get(i);	
				final ImageUrls p = parseImageUrls(imageObject);
				result.add(p);
			}
			item.imageCount = result.size();
			return result;
		}
		final JSONObject imagesObject = advertObject.getJSONObject("images");
		result.add(parseImageUrls(imagesObject.getJSONObject("main")));
		item.imageCount = imagesObject.getInt("count");
		return result;
	}

	/**
	 * All five size keys are required; a missing one throws, so one incomplete image set fails the
	 * whole advert.
	 */
	private ImageUrls parseImageUrls(final JSONObject imageObject)
			throws JSONException {
		final ImageUrls photos = new ImageUrls();
		photos.thumbnail = imageObject.getString("100x75");
		photos.medium = imageObject.getString("140x105");
		photos.small = imageObject.getString("240x180");
		photos.normal = imageObject.getString("432x324");
		photos.large = imageObject.getString("640x480");
		return photos;
	}

	/**
	 * The body is a top-level array of parameter descriptions, parsed in order.
	 */
	private List parseCategoryParams(final String responseBody)
			throws JSONException {
		final JSONArray categoryParamsArray = new JSONArray(responseBody);
		final List categoryParams = new ArrayList(categoryParamsArray.length());
		for (int i = 0; i < categoryParamsArray.length(); ++i) {
			final JSONObject categoryParamObject = categoryParamsArray.getJSONObject(i);
			final CategoryParams categoryParam = parseCategoryParam(categoryParamObject);
			categoryParams.add(categoryParam);
		}
		return categoryParams;
	}

	/**
	 * Parses one parameter and, recursively, the parameters nested under each value's "params", so
	 * the resulting tree is as deep as the JSON. "required" defaults to false, and values and
	 * children stay unset when their keys are absent.
	 */
	private CategoryParams parseCategoryParam(
			final JSONObject categoryParamObject)
			throws JSONException {
		final CategoryParams categoryParam = new CategoryParams();
		categoryParam.id = categoryParamObject.getString("id");
		categoryParam.title = categoryParamObject.getString("title");
		// The type string is mapped by ParamType.parse; a missing "type" key throws before that
		// call.
		categoryParam.type = ParamType.parse(categoryParamObject.getString("type"));
		categoryParam.required = categoryParamObject.optBoolean("required", false);
		if (categoryParamObject.has("values")) {
			final JSONArray valuesArray = categoryParamObject
					.getJSONArray("values");
			categoryParam.values = new ArrayList<ParamValue>(valuesArray.length());
			for (int i = 0; i < valuesArray.length(); ++i) {
				final JSONObject valuesObject = valuesArray.getJSONObject(i);
				final ParamValue value = new ParamValue();
				value.id = valuesObject.getString("id");
				value.label = valuesObject.getString("title");
				if (valuesObject.has("params")) {
					final JSONArray paramsArray = valuesObject
							.getJSONArray("params");
					value.children = new ArrayList<CategoryParams>(paramsArray.length());
					for (int j = 0; j < paramsArray.length(); ++j) {
						final JSONObject childParamObject = paramsArray
								.getJSONObject(j);
						final CategoryParams child = parseCategoryParam(childParamObject);
						value.children.add(child);
					}
				}
				categoryParam.values.add(value);
			}
		}
		return categoryParam;
	}

	/**
	 * Each element needs both "id" and "name".
	 */
	private List parseMetros(final String responseBody) throws JSONException {
		final JSONArray metrosArray = new JSONArray(responseBody);
		final List metros = new ArrayList(metrosArray.length());
		for (int i = 0; i < metrosArray.length(); ++i) {
			final JSONObject metroObject = metrosArray.getJSONObject(i);
			final Station metro = new Station();
			metro.id = metroObject.getString("id");
			metro.name = metroObject.getString("name");

			metros.add(metro);
		}
		return metros;
	}

	private List parseLocations(final String responseBody)
			throws JSONException {
		final JSONArray locationsArray = new JSONArray(responseBody);
		final List locations = new ArrayList(locationsArray.length());
		for (int i = 0; i < locationsArray.length(); ++i) {
			final JSONObject listObject = locationsArray.getJSONObject(i);
			final LocationNode location = parseLocation(listObject);
			locations.add(location);
		}
		return locations;
	}

	/**
	 * Recursive through "parent", so a chain of ancestors becomes linked LocationNode objects.
	 */
	private LocationNode parseLocation(
			final JSONObject locationObject) throws JSONException {
		// Builds one location node; "id" and a "names" object are required, while the flags
		// default to false.
		final LocationNode location = new LocationNode();
		location.id = locationObject.getString("id");
		final JSONObject names = locationObject.getJSONObject("names");
		location.names = new HashMap<>();
		// An empty "names" object would give null names here, so at least one name entry is
		// expected.
		final JSONArray nameKeys = names.names();
		for (int i = 0; i < nameKeys.length(); ++i) {
			// Name keys are read as integers and then looked up again by their decimal form, so
			// keys must be plain decimals like "1". A key that is not a number throws.
			final int key = nameKeys.getInt(i);
			location.names.put(key, names.getString(String.valueOf(key)));
		}
		location.hasChildren = locationObject.optBoolean("hasChildren", false);
		location.hasMetro = locationObject.optBoolean("hasMetro", false);
		// A parent object is parsed with this same method, so a nested chain such as city → region
		// → country becomes linked nodes. Recursion ends at the first node without "parent".
		final JSONObject parent = locationObject.optJSONObject("parent");
		if (parent != null) {
			location.parent = parseLocation(parent);
		}
		return location;
	}

	/**
	 * Both "query" and the "result" array are required; suggestions keep the array order.
	 */
	private Suggest parseSuggests(final String responseBody)
			throws JSONException {
		final JSONObject json = new JSONObject(responseBody);
		final Suggest suggest = new Suggest();
		suggest.query = json.getString("query");
		final JSONArray result = json.getJSONArray("result");
		suggest.suggestions = new ArrayList<>();
		for (int i = 0; i < result.length(); ++i) {
			suggest.suggestions.add(result.getString(i));
		}
		return suggest;
	}

	/**
	 * The body is an object keyed by service id, and each value becomes a Contact whose id is that
	 * key.
	 */
	private List parsePackagePrices(final String responseBody)
			throws JSONException {
		final JSONObject servicesObject = new JSONObject(responseBody);
		final JSONArray serviceNames = servicesObject.names();
		// An empty object has no names: no service is priced.
		if (serviceNames == null) {
			return new ArrayList();
		}
		final List services = new ArrayList(serviceNames.length());
		for (int i = 0; i < serviceNames.length(); ++i) {
			final String serviceId = serviceNames.getString(i);
			final JSONObject serviceObject = servicesObject.getJSONObject(serviceId);
			final Contact serviceInfo = parsePackagePrice(serviceId, serviceObject);
			services.add(serviceInfo);
		}
		return services;
	}

	/**
	 * "payment" is required. The "default" block is optional, and its price may be missing and
	 * become null. The "sms" block is also optional, but once present all four of its fields are
	 * required.
	 */
	private Contact parsePackagePrice(final String id,
			final JSONObject serviceObject) throws JSONException {
		final Contact service = new Contact();
		service.id = id;
		final JSONObject paymentObject = serviceObject.getJSONObject("payment");
		if (paymentObject.has("default")) {
			final JSONObject defaultObj = paymentObject.getJSONObject("default");
			service.defaultPrice = defaultObj.optString("price", null);
		}
		if (paymentObject.has("sms")) {
			final JSONObject smsObj = paymentObject.getJSONObject("sms");
			service.smsPrice = smsObj.getString("price");
			service.smsPhone = smsObj.getString("phone");
			service.smsPrefix = smsObj.getString("prefix");
			service.smsQuantity = smsObj.getString("quantity");
		}
		return service;
	}

	private List parsePackages(final String responseBody)
			throws JSONException {
		final JSONArray packagesArray = new JSONArray(responseBody);
		final List packages = new ArrayList(packagesArray.length());
		for (int i = 0; i < packagesArray.length(); ++i) {
			final JSONObject packageObject = packagesArray.getJSONObject(i);
			final Shipment servicePackage = parsePackage(packageObject);
			packages.add(servicePackage);
		}
		return packages;
	}

	/**
	 * "code", "name" and "description" are all required.
	 */
	private Shipment parsePackage(final JSONObject packageObject)
			throws JSONException {
		final Shipment servicePackage = new Shipment();
		servicePackage.code = packageObject.getString("code");
		servicePackage.name = packageObject.getString("name");
		servicePackage.description = packageObject.getString("description");
		return servicePackage;
	}

	private List parseServices(final String responseBody)
			throws JSONException {
		final JSONArray servicesArray = new JSONArray(responseBody);
		final List services = new ArrayList(servicesArray.length());
		for (int i = 0; i < servicesArray.length(); ++i) {
			final JSONObject serviceObject = servicesArray.getJSONObject(i);
			final ServiceInfo service = parseService(serviceObject);
			services.add(service);
		}
		return services;
	}

	/**
	 * The "name" object must carry both "short" and "full" titles.
	 */
	private ServiceInfo parseService(final JSONObject serviceObject)
			throws JSONException {
		final ServiceInfo service = new ServiceInfo();
		service.id = serviceObject.getString("id");
		final JSONObject titles = serviceObject.getJSONObject("name");
		service.shortName = titles.getString("short");
		service.fullName = titles.getString("full");
		service.description = serviceObject.getString("description");
		return service;
	}

	private List parseCategories(final String responseBody)
			throws JSONException {
		final JSONArray categoriesArray = new JSONArray(responseBody);
		final List categories = new ArrayList(categoriesArray.length());
		for (int i = 0; i < categoriesArray.length(); ++i) {
			final JSONObject listObject = categoriesArray.getJSONObject(i);
			final Category category = parseCategory(listObject);
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Builds a category. Only "id" and "name" are required at the top level, and parentId is null
	 * for root categories. If "properties" is present, its "global", "add" and "search" objects
	 * are all required, and the paramGroup, flags and options fields are filled only in that case.
	 */
	private Category parseCategory(final JSONObject catObj)
			throws JSONException {
		final Category category = new Category();
		category.id = catObj.getString("id");
		category.name = catObj.getString("name");
		category.parentId = catObj.optString("parentId", null);

		final JSONObject props = catObj.optJSONObject("properties");
		if (props != null) {
			final JSONObject global = props.getJSONObject("global");
			category.paramGroup = new ParamGroup();
			// The first element of the price array is the default label, and each later element
			// overrides it for a paramId/valueId pair. Example: three elements give a label from
			// index 0 and two items from indices 1 and 2. A single element leaves items unset.
			final JSONArray priceGroup = global.optJSONArray("price");
			if (priceGroup != null) {
				category.paramGroup.label = parsePriceValue(priceGroup.getJSONObject(0)
						.getJSONObject("value"));
				if (priceGroup.length() > 1) {
					category.paramGroup.items = new LinkedList<ObjectKeyedItem>();
					for (int i = 1; i < priceGroup.length(); i++) {
						final ObjectKeyedItem chunk = new ObjectKeyedItem();
						final JSONObject value = priceGroup.getJSONObject(i);
						chunk.paramId = value.getString("paramId");
						chunk.valueId = value.getString("valueId");
						chunk.label = parsePriceValue(value.getJSONObject("value"));
						category.paramGroup.items.add(chunk);
					}
				}
			}

			// "title" and "photoLimit" under "add" are both required.
			final JSONObject add = props.getJSONObject("add");
			category.flags = new Toggle();
			category.flags.hasTitle = add.getBoolean("title");
			category.flags.photoLimit = add.getInt("photoLimit");
			
			final JSONObject search = props.getJSONObject("search");
			category.options = new Options();
			category.options.searchByGeo = search.getBoolean("searchByGeo");
			category.options.searchByPrice = search.getBoolean("searchByPrice");
			
			// "searchByMetro" is either a plain boolean or an array that follows the same
			// default-then-overrides pattern as the price array, where index 0 supplies the
			// default flag.
			final JSONArray metros = search.optJSONArray("searchByMetro");
			if (metros == null) {
				category.options.searchByMetro = search.getBoolean("searchByMetro");
			} else {
				category.options.searchByMetro = metros.getJSONObject(0).getBoolean("value");
				if (metros.length() > 1) {
					category.options.metroOverrides = new LinkedList<>();
					for (int i = 1; i < metros.length(); i++) {
						final FlagKeyedItem flag = new FlagKeyedItem();
						final JSONObject value = metros.getJSONObject(i);
						flag.paramId = value.getString("paramId");
						flag.valueId = value.getString("valueId");
						flag.searchByMetro = value.getBoolean("value");
						category.options.metroOverrides.add(flag);
					}
				}
			}
		}
		return category;
	}

	/**
	 * The label title is either a plain string stored as text, or an object whose "short" becomes
	 * text and "full" becomes fallback. An optional "postfix" becomes the suffix.
	 */
	private Label parsePriceValue (final JSONObject labelObj)
			throws JSONException {
		final Label result = new Label();
		final JSONObject titles = labelObj.optJSONObject("title");
		if (titles == null) {
			result.text = labelObj.getString("title");
		} else {
			result.text = titles.getString("short");
			result.fallback = titles.getString("full");
		}
		result.suffix = labelObj.optString("postfix", null);
		return result;
	}
}
