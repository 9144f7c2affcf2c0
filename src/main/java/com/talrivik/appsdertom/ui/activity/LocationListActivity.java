/*
 * Lets the user pick a location from a list loaded through the API, narrow it by text search, or
 * find the nearest location from the device position. onCreate picks the mode and the current
 * selection, then requests top-level locations. onSuccess and onFailure receive every API answer
 * and branch on RequestType to fill the adapter or show errors. A list click either opens a
 * parent's children or finishes with the choice stored in resultIntent, and back leaves the child
 * level first. The find-location menu item starts LocationHelper, which calls onLocationFound,
 * which requests the nearest location; its answer opens a confirmation dialog.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Address;
import com.talrivik.appsdertom.model.LocationNode;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.ui.adapter.LocationListAdapter;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.LocationCallback;
import com.talrivik.appsdertom.util.LocationHelper;
import com.talrivik.appsdertom.util.LocationPreferences;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as both the API ResponseCallback and the LocationCallback, so each reply comes back into
 * this activity.
 */
public class LocationListActivity extends TrackedListActivity
        implements ResponseCallback, LocationCallback {

    private static final String TAG = LocationListActivity.class.getSimpleName();

    protected AvitoActionBar actionBar;
    /**
     * Holds the latest list request, started in onCreate or by a click on a parent row, so onStop
     * and onBackPressed can cancel it while it is unfinished.
     */
    protected ApiRequestTask request;

    LocationListAdapter locationAdapter;

    View progressView;
    View listContent;

    EditText searchView;

    private String parentLocationId;
    private String locationId;

    /**
     * Read from the save_location_byitself extra. When true, the selection comes from and goes to
     * preferences, the action bar gets a menu and listener, and leaving opens
     * CategoryListActivity.
     */
    boolean saveLocationByItself;

    private ErrorReporter errorHandler;

    /**
     * Kept so it can be disabled while detection runs and enabled again when the nearest-location
     * request fails.
     */
    MenuItem findLocationItem;
    /**
     * Reset to false on each find request. While true, a successful nearest result only dismisses
     * the progress dialog and shows no prompt.
     */
    protected boolean nearestPromptSuppressed;
    LocationHelper locationDetector;
    private ProgressDialog progressDialog;

    /**
     * Collects extras as the user moves down the levels: parent id and name on descent, then
     * location id, name and metro flag on the final pick.
     */
    Intent resultIntent;
    
    private SharedPreferences preferences;
    /**
     * True between onStop and onStart. showNearestLocationDialog returns early while it is set, so
     * a late nearest-location answer opens no dialog on a stopped activity.
     */
    private boolean paused;
    private boolean locationHighlight;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.region_list, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_list);

        saveLocationByItself = getIntent().getBooleanExtra("save_location_byitself", false);

        AvitoActionBarConfig config = AvitoActionBarConfig.create()
                .withTitle(getString(R.string.region_choose));
        if (saveLocationByItself) {
            config.withMenu(true);
        }
        actionBar = new AvitoActionBar(this, config);
        if (saveLocationByItself) {
            actionBar.setListener(new LocationActionBarListener(this, this, actionBar));
        }

        errorHandler = ErrorReporter.forActivity(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // In save mode the current selection is taken from the default shared preferences, not
        // from the caller.
        if (saveLocationByItself) {
            parentLocationId = preferences.getString("parentLocationId", null);
            locationId = preferences.getString("locationId", null);
        } else {
            parentLocationId = getIntent().getStringExtra("parentLocationId");
            locationId = getIntent().getStringExtra("locationId");
            // When the caller passes the same id as both parent and location, only the parent
            // counts as selected. For example, parent "7" with location "7" leaves locationId
            // null.
            if (parentLocationId != null && locationId != null && locationId.equals(parentLocationId)) {
                locationId = null;
            }
        }

        // Both extras default to true when the caller omits them.
        locationHighlight = getIntent().getBooleanExtra("locationHighlight", true);
        locationAdapter = new LocationListAdapter(getIntent().getBooleanExtra("showWholeLocations", true));
        locationAdapter.setSelection(locationHighlight, parentLocationId, locationId);

        resultIntent = new Intent();

        progressView = findViewById(R.id.progress);
        listContent = findViewById(R.id.list_content);
        // The list stays hidden behind the progress view until the top-locations callback arrives,
        // whether it succeeds or fails.
        progressView.setVisibility(View.VISIBLE);
        listContent.setVisibility(View.GONE);
        request = ApiService.getInstance().getTopLocations(this, null);

        searchView = (EditText) findViewById(R.id.search_view);
        // LocationTextWatcher handles typing, and the IME search key goes to
        // LocationEditorActionListener.
        searchView.addTextChangedListener(new LocationTextWatcher(this));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnEditorActionListener(new LocationEditorActionListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates and cancels an unfinished list request, so no callback changes
        // the UI while the activity is not visible.
        if (locationDetector != null) {
            locationDetector.stopUpdates();
        }
        paused = true;
        if (request != null && !request.isFinished()) {
            request.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_find_location:
                findLocationItem = item;
                nearestPromptSuppressed = false;
                // A second tap while the detector is still waiting does nothing, so no second
                // progress dialog or request is stacked.
                if (locationDetector != null && locationDetector.isWaitingForUpdates()) {
                    break;
                }
                if (locationDetector == null) {
                    locationDetector = new LocationHelper(this);
                }
                // The progress dialog is shown only when request reports that it is waiting for a
                // fix. It can be cancelled, and LocationDetectionCancelListener handles the
                // cancel.
                boolean waitingForLocation = locationDetector.request(this, LocationPreferences.canUseGps(this), true);
                if (waitingForLocation) {
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.detecting),
                            true, true, new LocationDetectionCancelListener(this));
                    findLocationItem.setEnabled(false);
                }
                break;
            default:
                // Menu items not handled here are passed to the superclass, and its answer becomes
                // the return value.
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void onFailure(RequestType requestType, Exception exception, TreeMap data) {
        switch (requestType) {
            case GET_TOP_LOCATIONS:
            case GET_CHILDREN_LOCATIONS:
                // A failed list load still shows the list area, with the adapter's items set to
                // null and the default title restored.
                errorHandler.reportError(exception);
                progressView.setVisibility(View.GONE);
                listContent.setVisibility(View.VISIBLE);
                locationAdapter.setItems(null);
                actionBar.setTitle(getString(R.string.region_choose), false);
                break;
            case GET_NEAREST_LOCATION:
                if (exception instanceof ApiException) {
                    // A 404 from the nearest-location call means no match, so the user gets the
                    // "not found" dialog instead of an error report. Other failures are reported.
                    // Either way the menu item is re-enabled and the progress dialog closed.
                    if (((ApiException) exception).getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
                        showNearestLocationDialog(null);
                    } else {
                        errorHandler.reportError(exception);
                    }
                } else {
                    errorHandler.reportError(exception);
                }
                findLocationItem.setEnabled(true);
                progressDialog.dismiss();
                break;
            case SEARCH_LOCATIONS:
                if (exception instanceof ApiException) {
                    // A 404 on search shows an empty list, and the empty view reads the template
                    // filled with the current query. For a query of "abc" the template's
                    // placeholder becomes "abc".
                    if (((ApiException) exception).getResponse().code == HttpURLConnection.HTTP_NOT_FOUND) {
                        String text = String.format(
                                getString(R.string.no_found_location_template),
                                searchView.getText());
                        ((TextView) getListView().getEmptyView()).setText(text);
                        List<LocationNode> list = new ArrayList<LocationNode>();
                        setListAdapter(locationAdapter.setFilteredItems(list));
                    } else {
                        errorHandler.reportError(exception);
                    }
                } else {
                    errorHandler.reportError(exception);
                }
                progressView.setVisibility(View.GONE);
                listContent.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result, TreeMap data) {
        switch (requestType) {
            case GET_TOP_LOCATIONS:
                List<LocationNode> topLocations = (List<LocationNode>) result;
                if (topLocations != null) {
                    locationAdapter.setRegions(topLocations);
                    // The full list is installed only when no search results are active, so a
                    // search answered before the top list is not overwritten.
                    if (!locationAdapter.hasFilteredItems()) {
                        setListAdapter(locationAdapter);
                    }
                } else {
                    // A null result is only logged, and the progress view is still replaced by the
                    // list below.
                    Log.e(TAG, "topLocations == null");
                }
                progressView.setVisibility(View.GONE);
                listContent.setVisibility(View.VISIBLE);
                break;
            case GET_CHILDREN_LOCATIONS:
                // Results that arrive after onBackPressed has left the child level are dropped.
                if (locationAdapter.isChildLevel()) {
                    List<LocationNode> list = (List<LocationNode>) result;
                    setListAdapter(locationAdapter.setItems(list));
                    progressView.setVisibility(View.GONE);
                    listContent.setVisibility(View.VISIBLE);
                }
                break;
            case GET_NEAREST_LOCATION:
                // The dialog is dismissed before the prompt opens, so the two never overlap.
                progressDialog.dismiss();
                if (!nearestPromptSuppressed) {
                    showNearestLocationDialog((Address) result);
                }
                break;
            case SEARCH_LOCATIONS:
                List<LocationNode> list = (List<LocationNode>) result;
                // setFilteredItems returns the adapter that is shown, so search results replace
                // whatever list was displayed.
                setListAdapter(locationAdapter.setFilteredItems(list));
                progressView.setVisibility(View.GONE);
                listContent.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showNearestLocationDialog(Address address) {
        if (paused) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (address != null) {
            String nLocationId = address.location.id;
            String nLocationName = address.location.getName();
            boolean nLocationHasMetro = address.location.hasMetro;
            // The parent id and name come from the address's catalogJson, looked up by the found
            // location's id and then by the parent id.
            String nParentLocationId = LocationNode.lookupParentId(address.catalogJson, nLocationId);
            String nParentLocationName = LocationNode.lookupName(address.catalogJson, nParentLocationId);

            builder.setMessage(String.format(
                    getString(R.string.your_location), nLocationName));
            // With an address, Yes confirms the found location through
            // LocationConfirmClickListener and No just closes the dialog.
            builder.setPositiveButton(R.string.yes, new LocationConfirmClickListener(
                    this, nLocationId, nLocationName, nLocationHasMetro, nParentLocationId, nParentLocationName));
            builder.setNegativeButton(R.string.no, null);
        } else {
            // With no address, No runs LocationDoneClickListener and Yes only closes the dialog.
            builder.setMessage(R.string.no_found_location_message);
            builder.setNegativeButton(R.string.no, new LocationDoneClickListener(this));
            builder.setPositiveButton(R.string.yes, null);
        }
        Dialog dialog = builder.create();
        // Both dialog variants share one dismiss listener.
        dialog.setOnDismissListener(new LocationDismissListener(this));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request code 1124 the detector retries whatever the result code is. Other
            // request codes are ignored.
            case 1124:
                if (locationDetector != null) {
                    locationDetector.retryLocation();
                }
                break;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Hides the soft keyboard before acting on the click, so it does not stay over the next
        // screen or the child list.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        LocationNode select = (LocationNode) getListAdapter().getItem(position);
        // No item or a final location: return the selection
        if (select == null || !select.hasChildren) {
            // With a null item the result still goes out as RESULT_OK, carrying only the parent
            // extras stored during an earlier descent, if any.
            if (select != null) {
                if (select.parent != null) {
                    resultIntent.putExtra("parentLocationId", select.parent.id);
                    resultIntent.putExtra("parentLocationName", select.parent.getName());
                }
                resultIntent.putExtra("locationId", select.id);
                resultIntent.putExtra("locationName", select.getName());
                resultIntent.putExtra("locationHasMetro", select.hasMetro);
            }
            setResult(RESULT_OK, resultIntent);
            if (saveLocationByItself) {
                SlidingMenuAdapter.getInstance(this).setSelectedPosition(0);
                // Saves from resultIntent's extras, so a parent stored during descent is used when
                // the chosen node has no parent of its own. The metro flag defaults to false when
                // it is missing.
                LocationPreferences.saveLocation(this,
                        resultIntent.getStringExtra("parentLocationId"),
                        resultIntent.getStringExtra("parentLocationName"),
                        resultIntent.getStringExtra("locationId"),
                        resultIntent.getStringExtra("locationName"),
                        resultIntent.getBooleanExtra("locationHasMetro", false));
                Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            if (select.hasChildren) {
                // Opening a parent from search results clears the query, so the search does not
                // stay active over the child level.
                if (locationAdapter.hasFilteredItems()) {
                    searchView.setText(null);
                }
                actionBar.setTitle(select.getName(), true);
                // openRegion switches the adapter to the child level, which isChildLevel checks
                // when the child list arrives. The list is hidden behind the progress view until
                // then.
                locationAdapter.openRegion(select.id);
                getListView().setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);

                request = ApiService.getInstance().getChildLocations(this, select.id, null);

                // Stored now, so a later pick of a child returns this node as its parent.
                resultIntent.putExtra("parentLocationId", select.id);
                resultIntent.putExtra("parentLocationName", select.getName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a child level returns to the top list instead of leaving the activity.
        if (locationAdapter != null && locationAdapter.isChildLevel()) {
            setListAdapter(locationAdapter.clear());
            actionBar.getConfig().withTitleEnabled(true);
            actionBar.setTitle(getString(R.string.region_choose), false);
            getListView().setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            // Cancels a child request that is still running. Its result would be dropped anyway,
            // because the adapter is no longer at child level.
            if (request != null && !request.isFinished()) {
                request.cancel(true);
            }
            // Removes the parent extras so a later top-level pick does not report a stale parent.
            resultIntent.removeExtra("parentLocationId");
            resultIntent.removeExtra("parentLocationName");
        } else {
            super.onBackPressed();
            // In save mode, leaving clears the sliding menu singleton and opens
            // CategoryListActivity. The result is then set to RESULT_CANCELED.
            if (saveLocationByItself) {
                SlidingMenuAdapter.clearInstance();
                Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onLocationFound(Location location) {
        LocationCancelListener cancelListener = new LocationCancelListener(this);
        // Reuses the detection dialog if it is still showing and only swaps its cancel listener.
        // Otherwise it opens a new dialog, for example when request returned false and no dialog
        // was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setOnCancelListener(cancelListener);
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.detecting),
                    true, true, cancelListener);
        }
        // Coordinates go out as decimal strings, for example 55.75 becomes "55.75". The answer
        // comes back as GET_NEAREST_LOCATION in onSuccess or onFailure.
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        ApiService.getInstance().getNearestLocation(this, latitude, longitude, null);
    }
}
