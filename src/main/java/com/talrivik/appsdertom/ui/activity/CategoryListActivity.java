/*
 * Shows a two-level category list and opens the advert list for the chosen category, carrying the
 * choice in one reusable intent. Categories come from a shared adapter or, if none exists yet,
 * from an asynchronous API call answered through onSuccess/onFailure, which also handle search
 * suggestions and a nearest-location lookup. On a first start with no saved location, a location
 * fix is requested, and its coordinates become a nearest-location query whose answer is offered in
 * a dialog. Picking a top category narrows the list and stores it as the parent in
 * advertListIntent. Back, home and returned results widen the list again, and the intent's extras
 * and action bar state survive instance-state saves.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Address;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.LocationNode;
import com.talrivik.appsdertom.model.Suggest;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.ui.adapter.CategoryAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.LocationCallback;
import com.talrivik.appsdertom.util.LocationHelper;
import com.talrivik.appsdertom.util.LocationPreferences;
import com.talrivik.appsdertom.util.SuggestionsHolder;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CategoryListActivity extends TrackedListActivity implements ResponseCallback,
    LocationCallback {

  /**
   * Log tag, used when a suggestion request finds nothing.
   */
  private String tag = CategoryListActivity.class.getSimpleName();
  View progressView;
  SearchView searchView;
  MenuItem searchMenuItem;
  CategoryAdapter categoryAdapter;
  SuggestionsHolder suggestionsHelper;
  private LocationHelper locationDetector;
  private ErrorReporter errorHandler;
  /**
   * Reused for every advert-list launch; its extras hold the current parent category, picked
   * category and query, so every path that changes the selection must add or remove the matching
   * extras.
   */
  Intent advertListIntent;
  AvitoActionBar actionBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.categories_list);

    // Starts with logo and menu and no title; the title is switched on only when a top category is
    // selected.
    actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create().withMenu(true).withLogo(true));
    actionBar.setListener(new CategoryActionBarListener(this, this, actionBar));

    errorHandler = ErrorReporter.forActivity(this);

    advertListIntent = new Intent(this, AdvertListActivity.class);

    // Detection runs only when no location id is saved and LocationPreferences reports a first
    // start; otherwise locationDetector stays null, which is why onStop checks it.
    if (TextUtils.isEmpty(LocationPreferences.getLocationId(this)) && LocationPreferences
        .checkFirstAppStart(this)) {
      locationDetector = new LocationHelper(this);
      // This activity is passed as the callback, so a fix arrives in onLocationFound.
      locationDetector.request(this, LocationPreferences.canUseGps(this), true);
    }

    progressView = findViewById(R.id.progress);

    // A shared adapter already built in this process is reused, so the category request is made
    // only when none exists; until the response arrives, the progress view takes the place of the
    // list.
    categoryAdapter = CategoryAdapter.getInstance();
    if (categoryAdapter == null) {
      // Load top level categories
      ApiService.getInstance().getCategories(this, null);

      progressView.setVisibility(View.VISIBLE);
      getListView().setVisibility(View.GONE);
    } else {
      setListAdapter(categoryAdapter);
      progressView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLocationFound(Location location) {
    // Coordinates are sent as decimal strings, e.g. 55.75 becomes "55.75"; the answer comes back
    // to onSuccess as GET_NEAREST_LOCATION.
    String latitude = String.valueOf(location.getLatitude());
    String longitude = String.valueOf(location.getLongitude());
    ApiService.getInstance().getNearestLocation(this, latitude, longitude, null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1123:
        // Only a confirmed result is stored, and the five extras are saved together as the user's
        // location.
        if (resultCode == RESULT_OK) {
          LocationPreferences.saveLocation(this, data.getStringExtra("parentLocationId"),
              data.getStringExtra("parentLocationName"), data.getStringExtra("locationId"),
              data.getStringExtra("locationName"), data.getBooleanExtra("locationHasMetro", false));
        }
        break;
      case 1124:
        // Retries detection with the helper created in onCreate.
        locationDetector.retryLocation();
        break;

      // Result of the advert list started from onListItemClick; its parentCategoryId extra tells
      // which top category the user left it with.
      case 1131:
        String parentCategoryId = data.getStringExtra("parentCategoryId");
        // Check whether user selected new category
        if (!TextUtils.isEmpty(parentCategoryId)) {
          // Update category hierarchy view
          if (categoryAdapter != null && !TextUtils
              .isEmpty(categoryAdapter.getSelectedCategory())) {
            String currentCategory = categoryAdapter.getSelectedCategory();
            // The hierarchy is rebuilt only when a parent is already selected and the returned one
            // differs from it; at the top level a returned parent is ignored.
            if (!parentCategoryId.equals(currentCategory)) {
              categoryAdapter.setSelectedCategory(parentCategoryId);
              // Update Action Bar
              actionBar.getConfig().withTitleEnabled(true).withLogo(false);
              actionBar.setTitle(data.getStringExtra("parentCategoryName"), true);
              // Update Advert list intent
              advertListIntent.putExtra("parentCategoryId", parentCategoryId);
              advertListIntent.putExtra("parentCategoryName",
                  data.getStringExtra("parentCategoryName"));
            }
          }
        } else {
          // Remove category hierarchy view
          categoryAdapter.setSelectedCategory(null);
          // Update Action Bar
          actionBar.getConfig().withTitleEnabled(false).withLogo(true);
          actionBar.setTitle(null, false);

          // Update Advert list intent
          advertListIntent.removeExtra("parentCategoryId");
          advertListIntent.removeExtra("parentCategoryName");
        }
        // The query from the last search is dropped, so the next launch starts from categories
        // alone.
        advertListIntent.removeExtra("query");
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    getSupportMenuInflater().inflate(R.menu.categories_list, menu);
    searchMenuItem = menu.findItem(R.id.menu_search);
    setupSearchView();
    return true;
  }

  private void setupSearchView() {
    // Needs searchMenuItem, so it runs only from onCreateOptionsMenu after the menu is inflated.
    searchView = (SearchView)searchMenuItem.getActionView();
    // Check intent to show search box automatically
    Intent intent = getIntent();
    // A caller can ask for the search box to open at once through the open_search_box extra; the
    // home icon is made transparent while it is expanded.
    if (intent.getBooleanExtra("open_search_box", false)) {
      // Remove our home icon
      getSupportActionBar().setIcon(android.R.color.transparent);
      // Expand search box
      searchMenuItem.expandActionView();
    }
    SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName())); // Setup searchview
    // Set search listeners
    searchView.setOnQueryTextListener(new CategorySearchListener(this));
    searchView.setOnSuggestionListener(new CategorySuggestionListener(this));
    // Prepare suggestions adapter
    suggestionsHelper = new SuggestionsHolder(getApplicationContext());
    searchView.setSuggestionsAdapter(suggestionsHelper.getAdapter());

    searchView.setOnQueryTextFocusChangeListener(new CategorySearchFocusListener(this));
    searchMenuItem.setOnActionExpandListener(new CategorySearchMenuListener(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home acts as back only while subcategories are shown; at the top level it is still
        // consumed but does nothing.
        if (categoryAdapter != null && categoryAdapter.hasSubcategories()) {
          onBackPressed();
        }
        consumed = true;
        break;
    }
    return consumed;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Clear all extras from previous pick
    advertListIntent.removeExtra("categoryId");
    advertListIntent.removeExtra("categoryName");
    advertListIntent.removeExtra("query");
    // Clear previous search query
    if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
      searchView.setQuery(null, false);
      if (searchMenuItem != null)
        searchMenuItem.collapseActionView();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops location updates while the screen is not visible; the helper exists only after a first
    // start without a saved location.
    if (locationDetector != null)
      locationDetector.stopUpdates();
  }

  @Override
  public void onSuccess(RequestType request, Object data, TreeMap params) {
    switch (request) {
      case GET_CATEGORIES:
        // Builds the shared adapter from the top-level list, then shows the list in place of the
        // progress view.
        categoryAdapter = CategoryAdapter.create((List<Category>)data);
        setListAdapter(categoryAdapter);

        progressView.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        break;
      case GET_SUGGESTS:
        Suggest suggestions = (Suggest)data;
        // The holder returns a cursor adapter for the new suggestions, which is set on the search
        // view on each response.
        CursorAdapter suggestionAdapter = suggestionsHelper.setSuggestions(suggestions.suggestions);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        break;
      case GET_NEAREST_LOCATION:
        showNearestLocationDialog((Address)data);
        break;

      default:
        break;
    }
  }

  private void showNearestLocationDialog(Address address) {
    // The dialog appears only while the activity is resumed; an answer that arrives after the user
    // has left is dropped.
    if (isActivityResumed()) {
      AlertDialog.Builder messageBox = new AlertDialog.Builder(this);

      // A null address means nothing was found (onFailure passes null on HTTP 404). In that case
      // yes opens the picker; with a found address yes saves it and no opens the picker.
      boolean found = address != null;
      LocationPickerClickListener pickLocation = new LocationPickerClickListener(this);
      if (found) {
        String locationId = address.location.id;
        String locationName = address.location.getName();
        boolean hasMetro = address.location.hasMetro;
        // Parent id and name are looked up in the catalog JSON returned with the address, so the
        // saved location carries both levels.
        String parentLocationId = LocationNode.lookupParentId(address.catalogJson, locationId);
        String parentLocationName = LocationNode.lookupName(address.catalogJson, parentLocationId);

        messageBox.setMessage(String.format(getString(R.string.your_location), locationName));
        messageBox.setPositiveButton(R.string.yes,
            new LocationSelectClickListener(this, parentLocationId, parentLocationName, locationId,
                locationName, hasMetro));
        messageBox.setNegativeButton(R.string.no, pickLocation);
      } else {
        messageBox.setMessage(R.string.no_found_location_message);
        messageBox.setNegativeButton(R.string.no, null);
        messageBox.setPositiveButton(R.string.yes, pickLocation);
      }
      messageBox.create().show();
    }
  }


  @Override
  public void onFailure(RequestType request, Exception error, TreeMap params) {
    switch (request) {
      case GET_CATEGORIES:
        // Reports the error and removes the progress view.
        errorHandler.reportError(error);
        progressView.setVisibility(View.GONE);
        break;

      case GET_SUGGESTS:
        // Not critical for the user
        if (error instanceof ApiException) {
          if (((ApiException)error).getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
            Log.i(tag, "No suggestions");
          } else {
            errorHandler.handleError(error, false);
          }
        } else {
          errorHandler.handleError(error, false);
        }
        // Clear suggestions
        searchView.getSuggestionsAdapter().changeCursor(null);
        break;

      case GET_NEAREST_LOCATION:
        if (error instanceof ApiException) {
          // A 404 counts as no location found and shows the dialog with a null address instead of
          // reporting an error.
          if (((ApiException)error).getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
            showNearestLocationDialog(null);
            break;
          }
        }
        errorHandler.handleError(error, false);
        break;

      default:
        break;
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Clear search focus,if it is active
    View focusedView = getCurrentFocus();
    if (focusedView != null) {
      focusedView.clearFocus();
    }
    Category category = categoryAdapter.getCategory(position);
    // Show adverts if user picked final category
    if (categoryAdapter.hasSubcategories() || category == null) {
      if (category != null) {
        advertListIntent.putExtra("categoryId", category.id);
        advertListIntent.putExtra("categoryName", category.name);
      } else {
        // Clear last category id/name
        advertListIntent.removeExtra("categoryId");
        advertListIntent.removeExtra("categoryName");
      }
      // Collapse search box
      if (searchMenuItem.isActionViewExpanded()) {
        searchMenuItem.collapseActionView();
      }
      // Request code 1131 routes the result back to the matching case in onActivityResult.
      startActivityForResult(advertListIntent, 1131);
    } else {
      // Update action bar title
      actionBar.getConfig().withTitleEnabled(true).withLogo(false);
      actionBar.setTitle(category.name, true);

      // Update intent to have top category id
      advertListIntent.putExtra("parentCategoryId", category.id);
      advertListIntent.putExtra("parentCategoryName", category.name);
      // Update category hierarchy - add selected on top
      categoryAdapter.setSelectedCategory(category.id);
    }
  }


  @Override
  public void onBackPressed() {
    // Back first leaves an open top category, and finishes only from the top level, clearing the
    // shared sliding menu adapter.
    if (categoryAdapter != null && categoryAdapter.hasSubcategories()) {
      // Update category hierarchy - remove top category
      categoryAdapter.setSelectedCategory(null);
      // Update action bar title
      actionBar.getConfig().withTitleEnabled(false).withLogo(true);
      actionBar.setTitle(null, false);

      // Update intent
      advertListIntent.removeExtra("parentCategoryId");
      advertListIntent.removeExtra("parentCategoryName");
    } else {
      finish();
      SlidingMenuAdapter.clearInstance();
    }
  }

  @Override
  public boolean onSearchRequested() {
    // Search goes through the action bar search view
    return false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Extras are copied flat into the state bundle along with a list of their keys, because that
    // bundle also holds the superclass's and the action bar's entries.
    if(advertListIntent!=null && advertListIntent.getExtras()!=null){
      Bundle intentExtras=advertListIntent.getExtras();
      ArrayList<String> keyStrings=new ArrayList<String>(intentExtras.keySet());
      outState.putAll(advertListIntent.getExtras());
      outState.putStringArrayList("saved_intent_keys", keyStrings);
    }
    outState.putParcelable("actionbar_config", actionBar.getConfig());
    outState.putString("actionbar_title", actionBar.getTitle().toString());
  }
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if(savedInstanceState.containsKey("saved_intent_keys")) {
      // All saved entries go into the intent, then any key not in the saved list is removed, so
      // only the former extras remain. Example: saved keys parentCategoryId and parentCategoryName
      // keep those two and drop actionbar_config, actionbar_title and the rest.
      advertListIntent.putExtras(savedInstanceState);
      ArrayList<String> currentKeys=new ArrayList<String>(advertListIntent.getExtras().keySet());
      ArrayList<String> keysToKeep=savedInstanceState.getStringArrayList("saved_intent_keys");
      for(String key:currentKeys){
        if(!keysToKeep.contains(key)){
          advertListIntent.removeExtra(key);
        }
      }
    }

    AvitoActionBarConfig savedConfig = savedInstanceState.getParcelable("actionbar_config");
    // Copies each flag of the saved config onto the live one, then sets the title with home-back
    // as saved.
    actionBar.getConfig().withLogo(savedConfig.isLogoShown()).withMenu(savedConfig.isMenuShown())
        .withTitleEnabled(savedConfig.isTitleEnabled())
        .setHomeBackEnabled(savedConfig.isHomeBackEnabled());
    actionBar.setTitle(savedInstanceState.getString("actionbar_title"),
        savedConfig.isHomeBackEnabled());
  }
}
