/*
 * Backs a single shared three-row side menu (search, saved searches, favorites) whose rows show
 * counters and a new-adverts flag. The constructor reads favorite adverts and saved searches from
 * the local database. It counts the favorites and sends one request by ids to refresh them, then
 * loads the saved searches into a queue. As the response callback, each saved-search response or
 * failure pulls the next queued search through requestNextAdvert, which maps each request id to
 * its search. Every counter or flag change calls notifyDataSetChanged so that getView rebuilds the
 * rows.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.ui.view.SlidingMenuItemView;
import com.talrivik.appsdertom.util.SearchParamsUtils;

import java.util.List;
import java.util.TreeMap;

public final class SlidingMenuAdapter extends BaseAdapter implements ResponseCallback {
	private SavedSearchDatabase database;

	/**
	 * Index of the row that getView last saw checked in a ListView; callers read it to re-check
	 * the same row, and resetSelection sets it to INVALID_POSITION.
	 */
	private int selectedPosition = 0;

	/**
	 * Shown as a label on the saved searches row only while it is positive.
	 */
	private int savedSearchesCount;
	/**
	 * Shown as a label on the favorites row only while it is positive; increment and decrement
	 * change it without re-reading the database.
	 */
	private int favoritesCount;

	/**
	 * Controls the flag on the saved searches row; setting the saved search count to zero clears
	 * it.
	 */
	private boolean flagShown;

	/**
	 * Keyed by the id of the task returned from getItems, so onSuccess can find which saved search
	 * a response belongs to.
	 */
	private SparseArray requestsById;

	private List<SearchParams> searchesWithNewAdverts;

	/**
	 * Saved searches still waiting to be checked; requestNextAdvert takes them from the head one
	 * at a time, so only one check is in flight.
	 */
	private List<SearchParams> queue;

	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built adapter.
	 */
	private static volatile SlidingMenuAdapter instance;

	@Override
	public int getCount() {
		// Fixed at three rows, matching cases 0 to 2 in getView.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object and are told apart by position only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		final View slidingMenuItem;

		// Copies the ListView's checked state into selectedPosition while rows are drawn.
		if (parent instanceof ListView) {
			boolean isChecked = ((ListView) parent).isItemChecked(position);
			if (isChecked) {
				this.selectedPosition = position;
			}
		}

		// No convertView is reused; every call builds a fresh view, so a row always reflects the
		// current counters and flag.
		switch (position) {
			case 0:
				slidingMenuItem = new SlidingMenuItemView(context);
				((SlidingMenuItemView) slidingMenuItem).setItem(R.string.search, R.drawable.ic_search_states);

				break;
			case 1:
				slidingMenuItem = new SlidingMenuItemView(context);
				((SlidingMenuItemView) slidingMenuItem).setItem(R.string.saved_searches, R.drawable.ic_unsave_search_states);

				if (savedSearchesCount > 0) {
					((SlidingMenuItemView) slidingMenuItem).getLabelView().setVisibility(View.VISIBLE);
					((SlidingMenuItemView) slidingMenuItem).getLabelView().setText(String.valueOf(savedSearchesCount));
				}

				((SlidingMenuItemView) slidingMenuItem).getFlagView().setVisibility(flagShown ? View.VISIBLE : View.INVISIBLE);

				break;
			case 2:
				slidingMenuItem = new SlidingMenuItemView(context);
				((SlidingMenuItemView) slidingMenuItem).setItem(R.string.favorites, R.drawable.ic_favorite_states);

				if (favoritesCount > 0) {
					((SlidingMenuItemView) slidingMenuItem).getLabelView().setVisibility(View.VISIBLE);
					((SlidingMenuItemView) slidingMenuItem).getLabelView().setText(String.valueOf(favoritesCount));
				}

				break;
			// Any position outside 0 to 2 gets an item view with no text or icon set.
			default:
				slidingMenuItem = new SlidingMenuItemView(context);
				break;
		}

		return slidingMenuItem;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Double-checked locking on the volatile instance. The context is only passed on first
	 * creation, and the constructor opens the database with AvitoApp.getAppContext() instead.
	 */
	public static SlidingMenuAdapter getInstance(Context context) {
		if (instance == null) {
			synchronized (SlidingMenuAdapter.class) {
				if (instance == null) {
					instance = new SlidingMenuAdapter(context);
				}
			}
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	private SlidingMenuAdapter(Context context) {
		Log.i("SlidingMenuHolder", "SlidingMenuHolder()");
		/*
			Update favorite adverts and saved searches notification count
		 */
		this.database = SavedSearchDatabase.getInstance(AvitoApp.getAppContext());
		List<Advert> favoriteAdverts = this.database.getAdverts(AdvertType.FAVORITE_ADVERTS);

		// With no favorites, no refresh request is sent and the counter stays at its initial zero.
		if (favoriteAdverts.size() > 0) {
			updateFavorites(favoriteAdverts);

			// Joins the ids with commas, e.g. adverts 5, 9 and 12 give "5,9,12".
			StringBuilder builder = new StringBuilder();
			for (Advert advert : favoriteAdverts) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(advert.id);
			}

			Log.i("SlidingMenuHolder", "updating favorite advs started");
			// The reply arrives in onSuccess as GET_ITEMS_BY_IDS and recounts favorites from the
			// server's current statuses.
			ApiService.getInstance().getItemsByIds(this, builder.toString(), CacheControl.NO_CACHE);
		}

		queue = database.getSavedSearches();
		if (!queue.isEmpty()) {
			setSavedSearchesCount(queue.size());
		}

		// Closed once both reads are done; the later request chain works only from the in-memory
		// queue.
		this.database.close();
	}

	@Override
	public void onFailure(RequestType requestType, Exception exception, TreeMap params) {
		switch (requestType) {
			case GET_ITEMS:
				// A failed check still advances the queue, so one failure does not stop the
				// remaining saved searches from being checked.
				requestNextAdvert();
				break;
			case GET_ITEMS_BY_IDS:
				// Do nothing
				break;
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object response, TreeMap params) {
		switch (requestType) {
			case GET_ITEMS:
				/*
					Compare the cursor stored for the saved search with the newest advert from response
				 */
				int requestId = Integer.parseInt((String) params.get("async_request_id"));
				SearchParams searchParams = (SearchParams) requestsById.get(requestId);

				if (!((ItemPage) response).items.isEmpty()) {
					// A cursor of -1 means none is stored, so any non-empty result counts as new.
					if (searchParams.cursor == -1) {
						setFlagShown(true);
						searchesWithNewAdverts.add(searchParams);
					} else {
						Advert advert = ((ItemPage) response).items.get(0);
						if (advert != null && searchParams != null) {
							boolean newAds = false;
							// Under price sort, a top advert cheaper than the cursor counts as
							// new. Otherwise an id above the cursor does: with cursor 1000, a top
							// advert id 1005 counts as new, while id 998 does not.
							if (searchParams.isSortByPrice()) {
								long price = advert.priceInfo.getValue();
								if (price < searchParams.cursor) {
									newAds = true;
								}

							} else {
								if (advert.parseIdAsLong() > searchParams.cursor) {
									newAds = true;
								}
							}
							if (newAds) {
								setFlagShown(true);
								searchesWithNewAdverts.add(searchParams);
							}
						}
					}
				}

				requestNextAdvert();
				break;
			case GET_ITEMS_BY_IDS:
				/*
					Response contains favorite adverts
				 */
				updateFavorites(((ItemPage) response).items);
				break;
		}
	}

	private void requestNextAdvert() {
		if (!queue.isEmpty()) {
			SearchParams params = queue.get(0);
			/*
				Load latest advert of the saved search
			 */
			TreeMap<String, String> queryParams = SearchParamsUtils.parseQueryMap(params.queryString);
			// Asks for only the top advert, which is all that the cursor comparison needs.
			queryParams.put("limit", "1");
			queryParams.put("limitPremium", "0");

			ApiRequestTask requestTask = ApiService.getInstance().getItems(this, queryParams, CacheControl.NO_CACHE);

			// Removed after the request is sent, so the next call takes the following search.
			queue.remove(params);

			/*
				Put request into collection for further search
			 */
			requestsById.append(requestTask.getRequestId(), params);
		}
	}

	public void updateFavorites(List<Advert> favoriteAdverts) {
		int count = 0;
		for (Advert advert: favoriteAdverts) {
			// A null status counts as active; only a non-null status other than ACTIVE is skipped.
			// For example, statuses ACTIVE, null and another status give a count of 2.
			if (advert.status != null && !advert.status.equals(AdStatus.ACTIVE)) {
				continue;
			}
			count++;
		}

		this.favoritesCount = count;

		notifyDataSetChanged();
	}

	public void incrementFavorites() {
		this.favoritesCount++;

		notifyDataSetChanged();
	}

	public void decrementFavorites() {
		this.favoritesCount--;

		notifyDataSetChanged();
	}

	public void setSavedSearchesCount(int savedSearchesCount) {
		this.savedSearchesCount = savedSearchesCount;

		// No saved searches means no row can have new adverts, so the flag is dropped before the
		// redraw.
		if (this.savedSearchesCount == 0) {
			flagShown = false;
		}

		notifyDataSetChanged();
	}

	public void incrementSavedSearches() {
		this.savedSearchesCount++;

		notifyDataSetChanged();
	}

	public void setFlagShown(boolean flagShown) {
		// Skips notifyDataSetChanged when the value is unchanged, avoiding a redraw.
		if (this.flagShown != flagShown) {
			this.flagShown = flagShown;

			// Notify only when changes occur
			notifyDataSetChanged();
		}
	}

	public void resetSelection() {
		// No row is selected until getView sees a checked row.
		selectedPosition = ListView.INVALID_POSITION;
	}

	/**
	 * Does not notify; the value takes effect the next time a menu list reads getSelectedPosition.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
