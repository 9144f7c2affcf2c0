/*
 * Single shared client that turns each API call into a started request task. Each endpoint method
 * except uploadImage creates an ApiRequestBuilder with a RequestType and a path, may add query
 * parameters in a TreeMap and a CacheControl, builds the task and hands it to track. track starts
 * the task and, when the callback is an Activity, keeps a weak reference to it so that cancelAll
 * can cancel it later. init installs the disk HTTP cache through HttpCache. That install is
 * separate from the per-request CacheControl given to the builder.
 */
package com.talrivik.appsdertom.api;

import android.app.Activity;
import android.content.Context;

import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.cache.HttpCache;
import com.talrivik.appsdertom.api.error.RequestUtils;
import com.talrivik.appsdertom.api.request.ApiRequestBuilder;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.ImageUploadRequest;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ApiService {

    /**
     * Created eagerly when the class loads. With the private constructor, getInstance always
     * returns this one object, so screenRequests and httpCache are shared by every caller.
     */
    private static final ApiService instance = new ApiService();

    private HttpCache httpCache = new HttpCache();

    /**
     * Requests started for a screen, i.e. with an Activity as callback; cancelAll cancels them.
     * Photo uploads and the update service's requests are not kept, so they outlive a pause.
     */
    private final List<WeakReference<ApiRequestTask>> screenRequests = new ArrayList<>();

    private ApiService() {
    }

    public static final ApiService getInstance() {
        return instance;
    }

    /**
     * The boolean from install is discarded. With a null context, install sets up nothing and
     * returns false.
     */
    public void init(Context ctx) {
        httpCache.install(ctx);
    }

    /**
     * Starts the task first, then records it only when the callback is an Activity. Tasks for
     * other callbacks run untracked. Entries leave the list only through cancelAll, so finished
     * tasks stay listed until then.
     */
    private ApiRequestTask track(ApiRequestTask task, ResponseCallback responseCallback) {
        task.executeInParallel();
        if (responseCallback instanceof Activity) {
            // The weak reference lets a finished task be garbage-collected even though the list
            // still holds an entry for it.
            screenRequests.add(new WeakReference<>(task));
        }
        return task;
    }

    /**
     * Called on every screen's pause (AvitoApp.getRequestManager). A cancelled request reports
     * nothing to its callback.
     */
    public void cancelAll() {
        for (WeakReference<ApiRequestTask> ref : screenRequests) {
            // Entries whose task has already been collected return null here and are skipped.
            ApiRequestTask task = ref.get();
            if (task != null) {
                task.cancel(true);
            }
        }
        // Clearing after the loop drops every entry, whether cancelled or already collected, so
        // the next screen's requests start a fresh list.
        screenRequests.clear();
    }

    // GET /categories
    public ApiRequestTask getCategories(ResponseCallback responseCallback, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_CATEGORIES, "/categories");
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /suggest
    public ApiRequestTask getSuggests(ResponseCallback responseCallback, String query, String categoryId, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_SUGGESTS, "/suggest");
        builder.withCacheControl(cacheControl);
        // A TreeMap iterates its keys in sorted order, so categoryId comes before query whatever
        // the insertion order.
        TreeMap<String, String> params = new TreeMap<>();
        // Only the query goes through RequestUtils.urlEncode. categoryId is put as given, and the
        // key is left out entirely when it is null.
        params.put("query", RequestUtils.urlEncode(query));
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }

    // GET /locations/top/children
    public ApiRequestTask getTopLocations(ResponseCallback responseCallback, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_TOP_LOCATIONS,
                "/locations/top/children");
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /locations/{location_id}/children
    public ApiRequestTask getChildLocations(ResponseCallback responseCallback, String locationId, CacheControl cacheControl) {
        // String.format inserts locationId as it is, so "42" gives "/locations/42/children". A
        // null id becomes the text "null" in the path.
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_CHILDREN_LOCATIONS,
                String.format("/locations/%s/children", locationId));
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /locations/{location_id}/metro
    public ApiRequestTask getLocationMetros(ResponseCallback responseCallback, String locationId,
            CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_LOCATION_METROS,
                String.format("/locations/%s/metro", locationId));
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /categories/{category_id}/params/add
    public ApiRequestTask getCategoryParamsAdd(ResponseCallback responseCallback, String categoryId, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_CATEGORY_PARAMS_ADD,
                String.format("/categories/%s/params/add", categoryId));
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /categories/{category_id}/params/search
    public ApiRequestTask getCategoryParamsSearch(ResponseCallback responseCallback, String categoryId, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_CATEGORY_PARAMS_SEARCH,
                String.format("/categories/%s/params/search", categoryId));
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /items?{params}
    public ApiRequestTask getItems(ResponseCallback responseCallback, TreeMap<String, String> params, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_ITEMS, "/items");
        // A null map is replaced by an empty one so that includeRefs can always be added.
        if (params == null) {
            params = new TreeMap<>();
        }
        // This writes into the caller's own map. After the call the caller sees includeRefs=true
        // in it, and any value it had set for that key is overwritten.
        params.put("includeRefs", "true");
        builder.withParams(params);
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /items?ids={id_1,id_2,id_3,...}
    public ApiRequestTask getItemsByIds(ResponseCallback responseCallback, String ids, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_ITEMS_BY_IDS, "/items");

        TreeMap<String, String> params = new TreeMap<>();
        params.put("includeRefs", "true");
        // ids is one pre-joined string such as "1,2,3". No splitting or encoding happens here.
        params.put("ids", ids);
        builder.withParams(params);
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // GET /items/{item_id}
    public ApiRequestTask getItemById(ResponseCallback responseCallback, String id, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.GET_ITEM_BY_ID,
                String.format("/items/%s", id));

        TreeMap<String, String> params = new TreeMap<>();
        params.put("includeRefs", "true");
        // Unlike the list calls, the single-item request also sends reducedParams=true.
        params.put("reducedParams", "true");
        builder.withParams(params);
        builder.withCacheControl(cacheControl);
        
        return track(builder.build(), responseCallback);
    }

    public ImageUploadRequest uploadImage(ResponseCallback responseCallback, String imgPath) {
    	return (ImageUploadRequest) new ImageUploadRequest(responseCallback, imgPath).executeInParallel();
    }
    
    // GET /locations/nearest
    public ApiRequestTask getNearestLocation(ResponseCallback responseCallback,
            String lat, String lng, CacheControl cacheControl) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback,
                RequestType.GET_NEAREST_LOCATION, "/locations/nearest");

        TreeMap<String, String> params = new TreeMap<>();
        // lat and lng are passed as the strings given, with no formatting or range check here.
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("includeRefs", "true");
        builder.withParams(params);
        builder.withCacheControl(cacheControl);

        return track(builder.build(), responseCallback);
    }

    // POST /items/{item_id}/feedback
    public ApiRequestTask postItemFeedback(ResponseCallback responseCallback, String itemId,
            String fromName, String fromMail, String message, boolean copy) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.POST_ITEM_FEEDBACK,
                String.format("/items/%s/feedback", itemId));

        TreeMap<String, String> params = new TreeMap<>();
        params.put("fromName", fromName);
        params.put("fromMail", fromMail);
        params.put("message", message);
        // When copy is false, the key is omitted rather than sent as "false".
        if (copy) {
            params.put("copy", "true");
        }
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }

    // POST /items/add
    public ApiRequestTask postNewAdvert(ResponseCallback responseCallback, TreeMap<String, String> params) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.POST_NEW_ADVERT, "/items/add");
        // The caller's map is used unchanged, so no includeRefs or other key is added, unlike in
        // getItems.
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }

    // /mailcheck
    public ApiRequestTask checkMail(ResponseCallback responseCallback, String mail) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.MAILCHECK, "/mailcheck");

        TreeMap<String, String> params = new TreeMap<>();
        // checkMail and recoverPassword both send the address under the key email, and neither
        // encodes it here.
        params.put("email", mail);
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }

    // /recover
    public ApiRequestTask recoverPassword(ResponseCallback responseCallback, String mail) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.RECOVER_PASSWORD, "/recover");

        TreeMap<String, String> params = new TreeMap<>();
        params.put("email", mail);
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }

    // /locations/search
    public ApiRequestTask searchLocations(ResponseCallback responseCallback, String query) {
        ApiRequestBuilder builder = new ApiRequestBuilder(responseCallback, RequestType.SEARCH_LOCATIONS, "/locations/search");

        TreeMap<String, String> params = new TreeMap<>();
        // The query goes in as given, without the RequestUtils.urlEncode step that getSuggests
        // applies.
        params.put("query", query);
        builder.withParams(params);

        return track(builder.build(), responseCallback);
    }
}
