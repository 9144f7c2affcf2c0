/*
 * Shows a paged list of adverts for a search described by the extras Bundle and lets the user
 * refine, re-query, save the search or open an advert. The extras Bundle is the shared search
 * state: onCreate fills it, falling back to the stored location. buildSearchParams and
 * buildSearchQuery write the typed query into it, the filter activity replaces it, and
 * onBackPressed hands it back to the caller. ApiService reports back through onSuccess and
 * onFailure. The first GET_ITEMS page creates the AdvertListAdapter, and later pages, requested
 * through the LoadMoreListener callback requestPage, are appended to it. Action bar config and
 * title are saved and restored across recreation.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.model.Price;
import com.talrivik.appsdertom.model.Suggest;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.ui.adapter.AdvertListAdapter;
import com.talrivik.appsdertom.ui.adapter.LoadMoreListener;
import com.talrivik.appsdertom.ui.adapter.PendingFooterAdapter;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.LocationMatcher;
import com.talrivik.appsdertom.util.LocationPreferences;
import com.talrivik.appsdertom.util.SearchParamsUtils;
import com.talrivik.appsdertom.util.SuggestionsHolder;
import com.flurry.android.FlurryAgent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * On this Activity user can see adverts list and search them
 */
public class AdvertListActivity extends TrackedListActivity implements View.OnClickListener, ResponseCallback, LoadMoreListener {

    /**
     * Tag for the Log calls in onFailure.
     */
    private static final String logTag = AdvertListActivity.class.getSimpleName();

    AvitoActionBar actionBar;
    View progressView;
    View contentView;

    private ImageView saveButton;
    private Button clarifyButton;

    SuggestionsHolder suggestionsHolder;

    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * True while the action bar title shows the search query instead of a category name. It is set
     * in setupSearchView when extras carry a query. updateTitle then leaves the title alone, and
     * buildSearchParams reads the query back from the title.
     */
    boolean actionBarQueryActive = false;

    private SavedSearchDatabase savedSearchStore;

    /**
     * The adapter actually installed on the list: it wraps the advert adapter, adds the pending
     * footer and is given this activity as its LoadMoreListener.
     */
    private PendingFooterAdapter listAdapterWrapper;
    private ErrorReporter errorReporter;

    /**
     * Null until the first GET_ITEMS page arrives. onActivityResult sets it back to null so the
     * next response builds a fresh adapter instead of appending.
     */
    AdvertListAdapter advertAdapter;

    /**
     * Current search state, passed to the filter screen, serialised for saving and returned on
     * back.
     */
    private Bundle extras;

    String categoryId;


    /**
     * Activity life cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adverts_list);
        actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create());

        errorReporter = ErrorReporter.forActivity(this);
        savedSearchStore = SavedSearchDatabase.getInstance(getApplicationContext());

        progressView = findViewById(R.id.progress);
        contentView = findViewById(R.id.adverts_list_content);

        clarifyButton = (Button) findViewById(R.id.btn_clarify);
        clarifyButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // Get initial parameters from intent
        extras = getIntent().getExtras();
        // Started without extras, an empty Bundle keeps every later getString call returning null
        // instead of failing on a null Bundle.
        if (extras == null) {
            extras = new Bundle();
        }

        categoryId = extras.getString("categoryId");

        // Fall back to the stored location
        if (TextUtils.isEmpty(extras.getString("locationId"))) {
            // Searches opened from a saved search (saved_search_id extra) do not get the stored
            // location; they run with only what their extras carry.
            if (!getIntent().hasExtra("saved_search_id")) {
                String locationId = LocationPreferences.getLocationId(this);
                if (!TextUtils.isEmpty(locationId)) {
                    // All location fields are copied together, so later code sees the same shape
                    // as a chosen location; locationHasMetro is read again in onSuccess.
                    extras.putString("locationId", locationId);
                    extras.putString("locationName", LocationPreferences.getLocationName(this));
                    extras.putString("parentLocationId", LocationPreferences.getParentLocationId(this));
                    extras.putString("parentLocationName", LocationPreferences.getParentLocationName(this));
                    extras.putBoolean("locationHasMetro", LocationPreferences.hasMetro(this));
                }
            }
        }

        // actionBarQueryActive is still false here, so the updateTitle call below replaces this
        // title with the category name; setupSearchView puts the query back as title when the menu
        // is built.
        if (extras.containsKey("query")) {
            String query = extras.getString("query");
            actionBar.getConfig().withTitleEnabled(true);
            actionBar.setTitle(query);
        }
        updateTitle();

        // Only a fresh start sends the first request; after recreation no request is made here.
        if (savedInstanceState == null) {
            // Progress stays visible until the first GET_ITEMS success or failure swaps it for the
            // content view.
            progressView.setVisibility(View.VISIBLE);
            // Without restoring state perform search as is
            ApiService.getInstance().getItems(this, buildSearchParams(), null);
        }
    }


    /**
     * Update title
     */
    final void updateTitle() {
        // Title priority is categoryName, then parentCategoryName, then the all_categories string.
        // For example, an empty categoryName and a parentCategoryName of "Cars" gives "Cars".
        if (!actionBarQueryActive) {
            String title = extras.getString("categoryName");
            if (TextUtils.isEmpty(title)) {
                title = extras.getString("parentCategoryName");
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.all_categories);
            }

            actionBar.getConfig().withTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }


    /**
     * Return search params for current request
     *
     * @return - parameters for current get request
     */
    final TreeMap buildSearchParams() {
        // Syncs "query" in extras before conversion. With the search view expanded, non-blank text
        // becomes the query, stored untrimmed, and blank text such as "  " removes it. With the
        // view collapsed but a query title active, the title is the query. Because extras is
        // changed in place, the result also affects saving and the Bundle returned on back.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString().trim())) {
                String query = searchView.getQuery().toString();
                extras.putString("query", query);
            } else {
                extras.remove("query");
            }
        } else if (actionBarQueryActive) {
            String query = actionBar.getTitle().toString();
            extras.putString("query", query);
        }

        // requestPage adds paging keys on top of this map.
        return SearchParamsUtils.toQueryMap(extras);
    }


    /**
     * Action bar callbacks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        switch (itemId) {
            // Home goes through onBackPressed so the current extras are returned as the result,
            // just as with the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Setup widgets
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.adverts_list, menu);
        setupSearchView(menu.findItem(R.id.menu_search));
        return true;
    }


    private void setupSearchView(MenuItem menuItem) {
        // Kept so buildSearchParams can check whether the search view is expanded.
        searchMenuItem = menuItem;

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menuItem.getActionView();
        // A query-started screen gets its query back as title and marks it active, so later
        // updateTitle calls keep it.
        if (extras.containsKey("query")) {
            actionBar.setTitle(extras.getString("query"));
            actionBarQueryActive = true;
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new AdvertListQueryListener(this));
        searchView.setOnKeyListener(new AdvertListKeyListener(this));
        searchView.setOnSuggestionListener(new AdvertListSuggestionListener(this));

        // The GET_SUGGESTS branch of onSuccess uses this holder, so it is only available once the
        // options menu has been built.
        suggestionsHolder = new SuggestionsHolder(getApplicationContext());
        searchView.setSuggestionsAdapter(suggestionsHolder.getAdapter());

        menuItem.setOnActionExpandListener(new AdvertListMenuExpandListener(this));
        searchView.setOnQueryTextFocusChangeListener(new AdvertListFocusListener(this));
    }


    /**
     * Adapter callbacks
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (adapter == null) {
            super.setListAdapter(null);
        } else {
            // An adapter that is already a PendingFooterAdapter is used as is, so wrapping never
            // nests.
            listAdapterWrapper = (adapter instanceof PendingFooterAdapter)
                    ? (PendingFooterAdapter) adapter
                    : new PendingFooterAdapter(adapter, this);

            super.setListAdapter(listAdapterWrapper);
        }
    }


    @Override
    public ListAdapter getListAdapter() {
        // Returns the inner adapter, so callers such as onListItemClick index adverts directly
        // without the footer.
        return listAdapterWrapper != null ? listAdapterWrapper.getWrapped() : null;
    }


    /**
     * Network responses
     */
    @Override
    public void onSuccess(RequestType requestType, Object response, TreeMap params) {

        switch (requestType) {
            // Each suggestions response gets a new cursor adapter from the holder, which replaces
            // the one on the search view.
            case GET_SUGGESTS:
                Suggest suggest = (Suggest) response;
                CursorAdapter suggestCursorAdapter = suggestionsHolder.setSuggestions(suggest.suggestions);
                searchView.setSuggestionsAdapter(suggestCursorAdapter);
                break;
            case GET_ITEMS:
                ItemPage currentPage = (ItemPage) response;

                // First page: the adapter is built with the location flags from extras and the
                // progress view gives way to the content.
                if (advertAdapter == null) {
                    boolean hasMetro = extras.getBoolean("locationHasMetro", false);
                    boolean matchesDefaultLocation = LocationMatcher.matchesLocation(extras);
                    advertAdapter = new AdvertListAdapter(currentPage, matchesDefaultLocation, hasMetro);
                    setListAdapter(advertAdapter);
                    progressView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);

                    // For a saved search with results, the first advert's key becomes the stored
                    // cursor. That key is its price value when sorting by price and its id
                    // otherwise. For example, with sortByPrice set and a first price of 1500, the
                    // cursor becomes 1500. -1 remains only when sorting by price and the first
                    // advert has no price, and then nothing is stored.
                    if (getIntent().hasExtra("saved_search_id") && !advertAdapter.isEmpty()) {
                        long savedSearchId = getIntent().getLongExtra("saved_search_id", 0);
                        long sortKey = -1L;
                        Advert first = advertAdapter.getAdvert(0);

                        if (extras.containsKey("sortByPrice")) {
                            if (first.priceInfo != null) {
                                sortKey = first.priceInfo.getValue();
                            }
                        } else {
                            sortKey = first.parseIdAsLong();
                        }

                        if (sortKey != -1L) {
                            savedSearchStore.updateCursor(savedSearchId, sortKey);
                        }
                    }
                } else {
                    // Later pages are appended, and the wrapper's load request is reset so it can
                    // ask for the next page.
                    advertAdapter.appendPage(currentPage);
                    listAdapterWrapper.resetLoadRequest();
                }
                // The footer is shown again after every successful page.
                listAdapterWrapper.setPendingVisible(true);

                // Analytics category; a fixed string is logged when extras have no category name.
                String category = SearchParamsUtils.getCategoryName(extras);
                if (TextUtils.isEmpty(category)) {
                    category = "\u2013\u00ed\u2014\u00c5\u2013\u00b5 \u2013\u222b\u2013\u221e\u2014\u00c7\u2013\u00b5\u2013\u2265\u2013\u00e6\u2014\u00c4\u2013\u220f\u2013\u220f";
                }
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("category", category);
                // Success always logs "Not found" as false; onFailure logs true only for a 404
                // with no adverts shown.
                eventParams.put("Not found", "false");

                FlurryAgent.logEvent("ViewSearchResults", eventParams);

                break;
            default:
                break;
        }
    }


    @Override
    public void onFailure(RequestType requestType, Exception error, TreeMap params) {
        switch (requestType) {
            case GET_SUGGESTS:
                // A 404 on suggestions means there are none and is only logged; other errors go to
                // handleError with false. In every case the suggestion cursor is cleared.
                if (error instanceof ApiException) {
                    ApiException exception = (ApiException) error;

                    if (exception.getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.i(logTag, "No suggestions");
                    } else {
                        errorReporter.handleError(error, false);
                    }
                } else {
                    errorReporter.handleError(error, false);
                }

                searchView.getSuggestionsAdapter().changeCursor(null);
                break;
            case GET_ITEMS:
                if (error instanceof ApiException) {
                    ApiException exception = (ApiException) error;
                    // A 404 on items with nothing shown yet removes the adapter and logs a
                    // not-found event. A 404 while adverts are already listed changes nothing in
                    // the list. Other errors are reported.
                    if (exception.getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
                        if (advertAdapter == null || advertAdapter.isEmpty()) {
                            setListAdapter(null);

                            Map<String, String> eventParams = new HashMap<String, String>();

                            String category = SearchParamsUtils.getCategoryName(extras);
                            if (TextUtils.isEmpty(category)) {
                                category = "\u2013\u00ed\u2014\u00c5\u2013\u00b5 \u2013\u222b\u2013\u221e\u2014\u00c7\u2013\u00b5\u2013\u2265\u2013\u00e6\u2014\u00c4\u2013\u220f\u2013\u220f";
                            }
                            eventParams.put("category", category);
                            eventParams.put("Not found", "true");

                            FlurryAgent.logEvent("ViewSearchResults", eventParams);
                        }
                    } else {
                        errorReporter.reportError(error);
                    }
                } else {
                    errorReporter.reportError(error);
                }

                // The wrapper exists only once an adapter has been set; the footer is hidden and
                // its load request reset.
                if (listAdapterWrapper != null) {
                    listAdapterWrapper.resetLoadRequest();
                    listAdapterWrapper.setPendingVisible(false);
                }
                // Progress is hidden on every item failure so the screen does not stay in the
                // loading state.
                progressView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Drops the search view's focus before leaving the screen.
        if (searchView.hasFocus()) {
            searchView.clearFocus();
        }

        // Positions map straight onto adverts because getListAdapter returns the unwrapped adapter
        // and the footer comes after the last advert.
        Advert selectedAdvert = (Advert) getListAdapter().getItem(position);
        Intent intent = new Intent(getApplicationContext(), AdvertDetailsActivity.class);
        intent.putExtra("itemId", selectedAdvert.id);
        intent.putExtra("categoryId", selectedAdvert.categoryId);
        FlurryAgent.logEvent("ShowFullDescription");
        startActivity(intent);
    }


    /**
     * Load more callback
     */
    @Override
    public void requestPage(int nextPage) {
        // Paging parameters are added on top of the current search parameters. lastStamp carries
        // the adapter's last stamp.
        TreeMap params = buildSearchParams();
        params.put("page", String.valueOf(nextPage));
        // advertAdapter is set whenever the wrapper asks for a page, since the wrapper is created
        // from it.
        params.put("lastStamp", String.valueOf(advertAdapter.getLastStamp()));
        ApiService.getInstance().getItems(this, params, null);
    }


    /**
     * Click (clarify and save) callback
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clarify:
                if (searchView.hasFocus()) {
                    searchView.clearFocus();
                }

                Intent intent = new Intent(getApplicationContext(), SearchFilterActivity.class);
                // The filter screen gets the full current extras; its answer comes back in
                // onActivityResult under request code 1125.
                intent.putExtras(extras);
                FlurryAgent.logEvent("OpenSearchFilter");
                startActivityForResult(intent, 1125);
                break;
            case R.id.btn_save:
                // buildSearchQuery also copies typed text into extras, so the serialised key
                // includes it.
                String query = buildSearchQuery();

                // Duplicates are found by the serialised search string; a duplicate only shows a
                // toast and saves nothing.
                if (savedSearchStore.exists(query)) {
                    Toast.makeText(getApplicationContext(), R.string.search_already_exist_message, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Create model
                    SearchParams newSearch = new SearchParams();
                    newSearch.queryString = query;

                    // Title priority: the query, then categoryName, then parentCategoryName, then
                    // the all_categories string.
                    if (extras.containsKey("query")) {
                        newSearch.title = extras.getString("query");
                    } else if (!TextUtils.isEmpty(extras.getString("categoryName"))) {
                        newSearch.title = extras.getString("categoryName");
                    } else if (!TextUtils.isEmpty(extras.getString("parentCategoryName"))) {
                        newSearch.title = extras.getString("parentCategoryName");
                    } else {
                        newSearch.title = getString(R.string.all_categories);
                    }

                    StringBuilder sb = new StringBuilder();
                    // The description joins parts with ", ". The category comes first, but only
                    // when the title is not already a category name, then the location name, then
                    // humanReadableDesc. For example, query "bike", categoryName "Sport",
                    // locationName "City" and no description give "Sport, City".
                    if (!newSearch.title.equals(extras.getString("parentCategoryName")) && !newSearch.title.equals(extras.getString("categoryName"))) {
                        String c = extras.getString("categoryName");
                        if (TextUtils.isEmpty(c)) {
                            c = extras.getString("parentCategoryName");
                        }
                        if (!TextUtils.isEmpty(c)) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(c);
                        }
                    }

                    String location = extras.getString("locationName");
                    if (!TextUtils.isEmpty(location)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(location);
                    }
                    newSearch.humanReadable = extras.getString("humanReadableDesc");
                    if (!TextUtils.isEmpty(newSearch.humanReadable)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(newSearch.humanReadable);
                    }
                    newSearch.description = sb.toString();

                    // Set cursor
                    if (advertAdapter != null && !advertAdapter.isEmpty()) {
                        // Same cursor rule as in onSuccess, but it checks the serialised query for
                        // sortByPrice and parses the price or id strings. A value that cannot be
                        // parsed leaves the cursor unset.
                        if (query.contains("sortByPrice")) {
                            try {
                                Price firstPrice = advertAdapter.getAdvert(0).priceInfo;
                                if (firstPrice != null) {
                                    newSearch.cursor = Long.parseLong(firstPrice.value);
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        } else {
                            try {
                                newSearch.cursor = Long.parseLong(advertAdapter.getAdvert(0).id);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }

                    // Save and show message
                    if (savedSearchStore.save(newSearch)) {
                        Toast.makeText(getApplicationContext(), R.string.search_saved_succesfuly, Toast.LENGTH_LONG).show();
                        FlurryAgent.logEvent("SaveSearchResults");
                        SlidingMenuAdapter.getInstance(this).incrementSavedSearches();
                    }
                }

                break;
            default:
                break;
        }
    }

    private String buildSearchQuery() {
        // Unlike buildSearchParams, this only adds non-blank text and never removes an existing
        // query, whether or not the view is expanded.
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString().trim())) {
            String query = searchView.getQuery().toString();
            extras.putString("query", query);
        }

        return SearchParamsUtils.bundleToString(extras);
    }


    /**
     * Search filter result callback
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1125:
                if (resultCode == RESULT_OK) {
                    // The filter's result replaces the whole search state, including location and
                    // query keys.
                    extras = data.getExtras();
                    updateTitle();

                    contentView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);

                    // Falls back to the parent category when the filter left no subcategory.
                    categoryId = extras.getString("categoryId");
                    if (TextUtils.isEmpty(categoryId)) {
                        categoryId = extras.getString("parentCategoryId");
                    }

                    // Cleared so onSuccess builds a new adapter for the new search instead of
                    // appending to the old list.
                    advertAdapter = null;
                    ApiService.getInstance().getItems(this, buildSearchParams(), null);
                }
                break;
        }
    }


    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the platform search dialog from opening; searching runs only
        // through the action bar SearchView.
        return false;
    }


    /**
     * On back pressed callback
     */
    @Override
    public void onBackPressed() {
        // The caller always receives the current extras with RESULT_OK, so changes made on this
        // screen carry back.
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Save action bar state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only action bar config and title are saved; onRestoreInstanceState reapplies them.
        outState.putParcelable("actionbar_config", actionBar.getConfig());
        outState.putString("actionbar_title", actionBar.getTitle().toString());
    }

    /**
     * Restore action bar state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AvitoActionBarConfig lastConfig = savedInstanceState.getParcelable("actionbar_config");
        // Each flag of the saved config is copied onto the live config instead of replacing the
        // config object.
        actionBar.getConfig().withLogo(lastConfig.isLogoShown())
                .withMenu(lastConfig.isMenuShown())
                .withTitleEnabled(lastConfig.isTitleEnabled())
                .setHomeBackEnabled(lastConfig.isHomeBackEnabled());
        // The title is restored together with the saved home-back flag.
        actionBar.setTitle(savedInstanceState.getString("actionbar_title"), lastConfig.isHomeBackEnabled());
    }
}
