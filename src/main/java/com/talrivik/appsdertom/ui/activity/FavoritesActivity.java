/*
 * Lists the adverts saved as favorites in a local database and refreshes them from the API on
 * every start. loadFavorites first shows the stored copies, joins their ids with commas and, when
 * there is at least one, asks the API for current data without cache. onSuccess then rebuilds the
 * list from the returned items run through the store's filter. Both steps also push the favorites
 * to the shared sliding menu adapter. A context menu deletes an entry and reloads, and tapping an
 * entry opens its details only when its status is absent or active.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.ui.adapter.AdvertListAdapter;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;

import java.util.List;
import java.util.TreeMap;

public class FavoritesActivity extends TrackedListActivity implements ResponseCallback {

  protected AvitoActionBar actionBar;
  private ErrorReporter errorHandler;
  private SavedSearchDatabase favoritesStore;
  private AdvertListAdapter favoritesAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView; the spinner is then hidden until
    // a refresh starts.
    requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.favorites_list);
    setSupportProgressBarIndeterminateVisibility(false);

    actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create().withMenu(true)
        .withTitle(getString(R.string.favorites)));
    actionBar.setListener(new FavoritesActionBarListener(this, this, actionBar));

    ((TextView)findViewById(android.R.id.empty)).setText(R.string.no_favorites_message);

    // Opened here and closed in onDestroy.
    favoritesStore = SavedSearchDatabase.getInstance(getApplicationContext());

    errorHandler = ErrorReporter.forActivity(this);

    // A long press on a row opens item_context_menu, which is handled in onContextItemSelected.
    registerForContextMenu(getListView());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloading on each start picks up changes made while this screen was hidden.
    loadFavorites();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    favoritesStore.close();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Leaving this screen clears the shared sliding menu adapter instance.
    SlidingMenuAdapter.clearInstance();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.item_context_menu, menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean consumed = false;
    if (item.getItemId() == R.id.delete_favorite_item) {
      // The row position maps to the advert in the current adapter; after it is removed from the
      // store, the whole list is reloaded and refreshed.
      int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
      String advertId = ((Advert)getListAdapter().getItem(position)).id;
      favoritesStore.remove(AdvertType.FAVORITE_ADVERTS, advertId);
      loadFavorites();
      consumed = true;
    } else {
      // Other items are passed to the superclass option handler.
      consumed = super.onOptionsItemSelected(item);
    }
    return consumed;
  }

  private void loadFavorites() {
    List<Advert> favorites = favoritesStore.getAdverts(AdvertType.FAVORITE_ADVERTS);
    // Ids are comma-joined, e.g. ids 12, 34 and 56 give "12,34,56"; with no favorites the string
    // stays empty and no request is made.
    StringBuilder idsBuilder = new StringBuilder();
    for (Advert advert : favorites) {
      if (idsBuilder.length() > 0) {
        idsBuilder.append(",");
      }
      idsBuilder.append(advert.id);
    }
    if (idsBuilder.length() > 0) {
      setSupportProgressBarIndeterminateVisibility(true);
      ApiService.getInstance().getItemsByIds(this, idsBuilder.toString(), CacheControl.NO_CACHE);
    }
    // Update list view
    favoritesAdapter = new AdvertListAdapter(favorites, true, false);
    setListAdapter(favoritesAdapter);

    // Update sliding menu
    SlidingMenuAdapter.getInstance(this).updateFavorites(favorites);
  }

  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    boolean consumed = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        consumed = true;
        break;
    }
    return consumed;
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Advert advert = (Advert)getListAdapter().getItem(position);
    // A null status counts as active; any other status shows a toast naming the status instead of
    // opening the details.
    if (advert.status == null || advert.status.equals(AdStatus.ACTIVE)) {
      Intent intent = new Intent(getApplicationContext(), AdvertDetailsActivity.class);
      intent.putExtra("itemId", advert.id);
      intent.putExtra("categoryId", advert.categoryId);
      startActivity(intent);
    } else {
      Toast.makeText(this,
              getString(R.string.advert_is_in_status_template, getString(advert.status.getLabelRes())),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onFailure(RequestType request, Exception error, TreeMap params) {
    // Only the ids request is handled; after a failure the stored list stays on screen.
    if (request == RequestType.GET_ITEMS_BY_IDS) {
      setSupportProgressBarIndeterminateVisibility(false);
      errorHandler.reportError(error);
    }
  }

  @Override
  public void onSuccess(RequestType request, Object data, TreeMap params) {
    if (request == RequestType.GET_ITEMS_BY_IDS) {
      List<Advert> updatedFavorites = ((ItemPage)data).items;
      // Show the refreshed favorites
      favoritesAdapter =
              new AdvertListAdapter(favoritesStore.filterAdverts(AdvertType.FAVORITE_ADVERTS,
                      updatedFavorites), true, false);
      setListAdapter(favoritesAdapter);
      setSupportProgressBarIndeterminateVisibility(false);

      // Update sliding menu
      SlidingMenuAdapter.getInstance(this).updateFavorites(updatedFavorites);
    }
  }
}
