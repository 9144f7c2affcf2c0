/*
 * Shows the user's own adverts stored in the local database, then refreshes them from the API.
 * Each onStart loads the MY_ADVERTS rows into the list at once, then asks the server for the same
 * adverts by a comma-joined id list, bypassing the cache. On success the list is rebuilt from the
 * database's filter over the server items. A click opens the advert's details only when its status
 * is null or ACTIVE; other statuses show a toast. The database handle is closed in onDestroy.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.ui.adapter.AdvertListAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.LocationPreferences;

import java.util.List;
import java.util.TreeMap;

public class MyAdvertsActivity extends TrackedListActivity implements ResponseCallback {

    protected AvitoActionBar actionBar;

    private SavedSearchDatabase advertDatabase;

    private AdvertListAdapter advertAdapter;

    private ErrorReporter errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The indeterminate progress feature has to be requested before setContentView, or it
        // cannot be enabled later.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.favorites_list);

        // The spinner stays hidden until loadAdverts actually starts a refresh request.
        setSupportProgressBarIndeterminateVisibility(false);

        actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create()
                .withTitle(getString(R.string.my_adverts)));

        ((TextView) findViewById(android.R.id.empty)).setText(R.string.no_my_adverts_message);

        advertDatabase = SavedSearchDatabase.getInstance(getApplicationContext());

        errorHandler = ErrorReporter.forActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen shows the database contents again and
        // refreshes them.
        loadAdverts();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the database before the superclass tears the activity down.
        advertDatabase.close();
        super.onDestroy();
    }

    private void loadAdverts() {
        List<Advert> itemList = advertDatabase.getAdverts(AdvertType.MY_ADVERTS);
        // Both location flags are read from preferences each time, so the adapter follows the
        // current location settings.
        advertAdapter = new AdvertListAdapter(itemList,
                LocationPreferences.isParentLocationOnly(this),
                LocationPreferences.hasMetro(this));
        setListAdapter(advertAdapter);

        StringBuilder ids = new StringBuilder();
        // Joins ids with commas and no trailing separator, for example 12, 34 and 56 give
        // "12,34,56".
        for (Advert advert : itemList) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(advert.id);
        }
        // With no stored adverts no request is made and the spinner stays hidden, leaving the
        // empty-view message visible.
        if (ids.length() > 0) {
            setSupportProgressBarIndeterminateVisibility(true);
            ApiService.getInstance().getItemsByIds(this,
                    ids.toString(), CacheControl.NO_CACHE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Other items return false without calling the superclass.
                processed = false;
                break;
        }
        return processed;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Advert advert = (Advert) getListAdapter().getItem(position);
        // A null status is treated like ACTIVE, so the advert opens.
        if (advert.status != null && !advert.status.equals(AdStatus.ACTIVE)) {
            String message = getString(R.string.advert_is_in_status_template,
                    getString(advert.status.getLabelRes()));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), AdvertDetailsActivity.class);
            intent.putExtra("itemId", advert.id);
            intent.putExtra("categoryId", advert.categoryId);
            startActivity(intent);
        }
    }

    @Override
    public void onFailure(RequestType requestType, Exception exception, TreeMap data) {
        switch (requestType) {
            case GET_ITEMS_BY_IDS:
                setSupportProgressBarIndeterminateVisibility(false);
                // On failure the list loaded from the database stays on screen, and only the
                // spinner is turned off.
                errorHandler.reportError(exception);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result, TreeMap data) {
        switch (requestType) {
            case GET_ITEMS_BY_IDS:
                List<Advert> itemList = ((ItemPage) result).items;
                // filterAdverts combines the stored MY_ADVERTS set with the server items, and the
                // result replaces the adapter built in loadAdverts.
                advertAdapter = new AdvertListAdapter(advertDatabase.filterAdverts(AdvertType.MY_ADVERTS, itemList),
                        LocationPreferences.isParentLocationOnly(this),
                        LocationPreferences.hasMetro(this));
                setListAdapter(advertAdapter);
                setSupportProgressBarIndeterminateVisibility(false);
                break;
            default:
                break;
        }
    }

}
