/*
 * Checks every stored saved search against the server for newer results and reports which searches
 * have them. For each search the query string is reparsed, limited to one non-premium item,
 * fetched without cache and awaited, and the top advert is compared with the search's stored
 * cursor. The collected ids go to the application's UpdateResultReceiver with code 100, even when
 * none were found.
 */
package com.talrivik.appsdertom.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.util.ListUtils;
import com.talrivik.appsdertom.util.SearchParamsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class UpdateSavedSearchService extends IntentService {

    public UpdateSavedSearchService() {
        super("UpdateSavedSearchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SavedSearchDatabase dbHelper = SavedSearchDatabase.getInstance(AvitoApp.getInstance());
        List<Long> ids = new ArrayList<Long>();
        List<SearchParams> list = dbHelper.getSavedSearches();
        if (list.size() > 0) {
            for (SearchParams sp: list) {
                TreeMap<String, String> params = SearchParamsUtils.parseQueryMap(sp.queryString);
                // One item is enough, because only the first advert of the result is compared with
                // the cursor.
                params.put("limit", "1");
                params.put("limitPremium", "0");
                ApiRequestTask task = ApiService.getInstance().getItems(null, params, CacheControl.NO_CACHE);

                try {
                    // Blocks this worker thread until the request finishes; IntentService runs
                    // onHandleIntent off the main thread, so waiting here does not freeze the UI.
                    Pair<Exception, Object> result = (Pair<Exception, Object>) task.get();
                    if (result.first == null) {
                        ItemPage page = (ItemPage) result.second;
                        Advert adv = page.items.isEmpty() ? null : page.items.get(0);

                        if (adv != null && sp != null) {
                            boolean toAdd = false;
                            // For price sorting a cheaper top advert counts as new, e.g. cursor
                            // 5000 and top price 4500 adds the search; otherwise a higher id
                            // counts, e.g. cursor 812 and top id 815 adds it.
                            if (sp.isSortByPrice()) {
                                long topPrice = adv.priceInfo.getValue();
                                if (topPrice < sp.cursor) {
                                    toAdd = true;
                                }
                            } else {
                                long topId = adv.parseIdAsLong();
                                if (topId > sp.cursor) {
                                    toAdd = true;
                                }
                            }

                            if (toAdd) {
                                // The search is reported by its id, not by its cursor.
                                ids.add(sp.id);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // A failed fetch only skips this search; the loop goes on with the next one.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }

        dbHelper.close();

        Bundle bundle = new Bundle();
        bundle.putLongArray("updated_lists_id", ListUtils.toLongArray(ids));
        AvitoApp.getInstance().getUpdateResultReceiver().send(100, bundle);
    }
}
