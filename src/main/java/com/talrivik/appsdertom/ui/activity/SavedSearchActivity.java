/*
 * Lists saved searches from SavedSearchDatabase and keeps the sliding menu's search count and
 * update flag in step with them. The list is rebuilt each time the activity starts and after each
 * delete. While the activity is resumed, it is the listener of the app's update result receiver
 * and redraws the list when an update finishes. A long press opens a context menu for deleting an
 * entry. A tap marks the search viewed and opens AdvertListActivity with the saved query as
 * extras.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.service.UpdateCallback;
import com.talrivik.appsdertom.ui.adapter.SavedSearchAdapter;
import com.talrivik.appsdertom.ui.adapter.SavedSearchFavorites;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.SearchParamsUtils;

import java.util.List;

public class SavedSearchActivity extends TrackedListActivity implements UpdateCallback
{
	protected AvitoActionBar actionBar;

	/**
	 * Shared database handle, closed in onDestroy.
	 */
	private SavedSearchDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_search_list);
		actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create().withMenu(true)
				.withTitle(getString(R.string.saved_searches)));
		actionBar.setListener(new SavedSearchActionBarListener(this, this, actionBar));
		database = SavedSearchDatabase.getInstance(getApplicationContext());
		registerForContextMenu(getListView());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Rebuilding here means the list reflects changes made elsewhere whenever the screen
		// becomes visible again.
		reloadList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set in onResume and cleared in onPause, so update callbacks arrive only
		// while the screen is in the foreground.
		AvitoApp.getInstance().getUpdateResultReceiver().setListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AvitoApp.getInstance().getUpdateResultReceiver().clearListener();
	}

	private void reloadList() {
		List<SearchParams> searchParams = database.getSavedSearches();
		setListAdapter(new SavedSearchAdapter(searchParams));
		// The menu count equals the number of saved searches just loaded.
		SlidingMenuAdapter.getInstance(this).setSavedSearchesCount(searchParams.size());
		// The flag is shown when at least one saved search id is marked as updated.
		SlidingMenuAdapter.getInstance(this).setFlagShown(SavedSearchFavorites.getInstance().getUpdatedIds().size() > 0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.item_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.delete_favorite_item:
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int position = info.position;
				// The adapter's row id is used both as the database key and as the id in the
				// updated set.
				long rowId = getListAdapter().getItemId(position);
				database.deleteSavedSearch(rowId);
				// Removing the deleted id keeps it out of the flag check that reloadList runs
				// next.
				SavedSearchFavorites.getInstance().getUpdatedIds().remove(Long.valueOf(rowId));
				this.reloadList();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The database is closed before the superclass tears down the activity.
		database.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		SlidingMenuAdapter.clearInstance();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		// Handle item selection
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		SearchParams params = (SearchParams) getListAdapter().getItem(position);
		// Marking the search viewed comes before the flag is recomputed, so opening the last
		// updated search hides the flag.
		SavedSearchFavorites.getInstance().markViewed(params.id);
		SlidingMenuAdapter.getInstance(this).setFlagShown(SavedSearchFavorites.getInstance().getUpdatedIds().size() > 0);
		Intent intent = new Intent(getApplicationContext(), AdvertListActivity.class);
		// The extras are the parsed query string plus the readable description and the saved
		// search id.
		intent.putExtras(SearchParamsUtils.parseBundle(params.queryString));
		intent.putExtra("humanReadableDesc", params.humanReadable);
		intent.putExtra("saved_search_id", params.id);

		startActivity(intent);
	}

	@Override
	public void onUpdateFinished()
	{
		((SavedSearchAdapter)getListAdapter()).notifyDataSetChanged();
	}
}
