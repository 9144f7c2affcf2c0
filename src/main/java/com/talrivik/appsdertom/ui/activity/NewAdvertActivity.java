/*
 * Runs the screen where a user composes a new advert: a column of filter views drawn from the
 * shared NewAdvertFieldRegistry, a photo grid, and a send button. It loads categories, metro
 * stations and category-specific parameters through ApiService, and each reply comes back to
 * onSuccess or onFailure, which fill the registry fields and rebuild the views. A bit mask of
 * loading flags drives the title-bar spinner while requests are out. Sending validates the form,
 * copies every field into the shared RequestParamsHolder map, checks the email, and hands that map
 * to PasswordActivity. That activity's result either opens the posted advert or lists the rejected
 * fields.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.CategoryParams;
import com.talrivik.appsdertom.model.ObjectKeyedItem;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.ParamFilter;
import com.talrivik.appsdertom.filter.TypedParamFilter;
import com.talrivik.appsdertom.ui.adapter.PhotoGridAdapter;
import com.talrivik.appsdertom.ui.adapter.GridImageItem;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.ui.view.ExpandableHeightGridView;
import com.talrivik.appsdertom.ui.view.FilterView;
import com.talrivik.appsdertom.util.DateFormatter;
import com.talrivik.appsdertom.util.ErrorReporter;
import com.talrivik.appsdertom.util.ImageUtils;
import com.talrivik.appsdertom.util.LocationPreferences;
import com.talrivik.appsdertom.util.StorageUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the request callback, so every ApiService call made with this activity reports back
 * to onSuccess or onFailure with its RequestType.
 */
public class NewAdvertActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback
{

    ScrollView scrollView;
    private Button actionButton;
    protected AvitoActionBar actionBar;

    LinearLayout filtersLayout;
    private ExpandableHeightGridView photoGridView;
    PhotoGridAdapter photoAdapter;

    Uri photoUri;

    /**
     * Declared here for the listener classes that start the category-parameter request. Within
     * this file only the result handling for that request appears.
     */
    protected ApiRequestTask categoryParamsRequest;

    /**
     * Holds the full category list from the last GET_CATEGORIES reply, with both top-level and
     * child categories; the parent and sub-category fields get filtered views of it.
     */
    protected List categories;
    private SavedSearchDatabase dbHelper;
    private ProgressDialog progressDialog;
    private ErrorReporter errorHandler;

    /**
     * Bit mask of requests in flight. This file uses 1 for categories, 16 for category parameters
     * and 256 for metro stations, so each reply clears only its own bit.
     */
    private int loadingFlags;

    /**
     * Set when a field was tapped before its items had loaded. The matching onSuccess branch
     * replays the tap and then clears the flag.
     */
    boolean pendingCategoryClick;
    boolean pendingSubCategoryClick;
    boolean pendingMetroClick;
    /**
     * True between onStop and onStart. A late reply then skips replaying a pending click instead
     * of opening a picker over a hidden screen.
     */
    private boolean stopped;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the platform throws. It
        // enables the spinner that addLoadingFlag toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.new_advert_filters_list);

        actionBar = new AvitoActionBar(this,
                AvitoActionBarConfig.create().withMenu(true).withTitle(getString(R.string.new_advert)));
        actionBar.setListener(new NewAdvertActionBarHandler(this, this, actionBar));

        errorHandler = ErrorReporter.forActivity(this);
        dbHelper = SavedSearchDatabase.getInstance(getApplicationContext());

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        photoGridView = (ExpandableHeightGridView) findViewById(R.id.photo_gridview);
        photoGridView.setExpanded(true);
        photoAdapter = new PhotoGridAdapter(this);
        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnItemClickListener(this);
        photoGridView.setOnItemLongClickListener(photoAdapter);

        // The registry is a singleton that outlives a recreated activity. It is set up and
        // categories are requested only on a fresh start; after a configuration change the
        // existing fields and their values are reused.
        if (savedInstanceState == null)
        {
            NewAdvertFieldRegistry.getInstance().init(getApplicationContext());

            addLoadingFlag(1);
            ApiService.getInstance().getCategories(this, null);
        }

        // Runs on every creation because the listeners hold a reference to this activity instance
        // and must be rebound after recreation. refreshFilterViews then rebuilds the views for the
        // new layout.
        setupListeners();
        refreshFilterViews();
    }

    @Override protected void onStart()
    {
        super.onStart();

        stopped = false;
    }

    @Override protected void onStop()
    {
        stopped = true;

        super.onStop();
    }

    @Override protected void onDestroy()
    {
        dbHelper.close();

        super.onDestroy();

        // Clears the singleton's fields after teardown, so the next new-advert screen starts empty
        // instead of inheriting this one's values.
        NewAdvertFieldRegistry.getInstance().resetFields();
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();

        SlidingMenuAdapter.clearInstance();
    }

    /**
     * Grid positions with no GridImageItem are the add-photo slot and open a photo source. A tap
     * on a selected image only hides its close button.
     */
    @Override public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        GridImageItem gridItem = photoAdapter.getGridItem(position);

        // Hiding the keyboard and moving focus to the grid keeps the soft keyboard off the dialog
        // or picker that follows.
        if (gridItem == null)
        {
            // Hide keyboard
            View view = getCurrentFocus();
            if (view != null)
            {
                final InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
            parent.requestFocus();

            // Show photo options
            boolean hasExternalStorage = StorageUtils.isExternalStorageAvailable();
            boolean hasCamera =
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

            // Three outcomes. With both storage and a camera, a chooser dialog is shown. Without
            // external storage, only a toast appears, even if a camera exists. With storage but no
            // camera, the gallery opens directly under request code 1128, which onActivityResult
            // handles.
            if (hasExternalStorage && hasCamera)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.add_photo);
                builder.setSingleChoiceItems(R.array.add_photo_options, -1,
                        new NewAdvertImageSourceListener(this));
                builder.show();
            }
            else if (!hasExternalStorage)
            {
                Toast.makeText(this, R.string.external_storage_unavailable, Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Intent pickPhotoIntent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhotoIntent.setType("image/*");
                startActivityForResult(pickPhotoIntent, 1128);
            }
        }
        else if (gridItem.isSelected())
        {
            gridItem.hideCloseButton();
        }
    }

    /**
     * Creates an empty JPEG in an album folder under the public Pictures directory. The folder
     * name comes from a string resource, and the file name carries a formatted current timestamp.
     * Returns null if the file cannot be created, so callers must check for null before using it.
     */
    final File createImageFile()
    {
        File pictureDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!pictureDir.exists())
        {
            pictureDir.mkdir();
        }

        File albumDir = new File(pictureDir, getString(R.string.default_photo_album));

        if (!albumDir.exists())
        {
            albumDir.mkdir();
        }

        String timeSuffix = DateFormatter.formatTimestamp(System.currentTimeMillis());
        String fileName = String.format("Avito_%s.jpg", timeSuffix);

        File photoFile = new File(albumDir, fileName);
        try
        {
            photoFile.createNewFile();
        }
        catch (IOException e)
        {
            photoFile = null;
        }

        return photoFile;
    }

    // The progress indicator stays visible while any loading flag is set
    void addLoadingFlag(int flag)
    {
        if (loadingFlags == 0)
        {
            setSupportProgressBarIndeterminateVisibility(true);
        }
        loadingFlags |= flag;
    }

    /**
     * Hides the spinner only when the mask drops to zero. Example: with mask 257, removing 1
     * leaves 256 and the spinner stays on; removing 256 then hides it.
     */
    final void removeLoadingFlag(int flag)
    {
        loadingFlags &= ~flag;
        if (loadingFlags == 0)
        {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
        // The action bar's home button just closes the screen; nothing entered is saved.
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override public void onClick(View view)
    {
        // Clearing focus before validation removes the keyboard, so the error dialog or progress
        // dialog is not covered.
        if (view.getId() == R.id.btn_action)
        {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null)
            {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                currentFocus.clearFocus();
            }

            // On success the progress dialog stays up through the MAILCHECK request. onFailure
            // dismisses it for MAILCHECK, and the 1129 result handling dismisses it after
            // PasswordActivity returns.
            if (validateForm())
            {
                saveParams();

                // Reads the email back from the map saveParams just filled, so it is the value of
                // the field's pair and not the raw field text.
                ApiService.getInstance().checkMail(this,
                        (String) RequestParamsHolder.getInstance().params.get("email"));
                progressDialog = ProgressDialog.show(this, null, getString(R.string.sending), true);
            }
        }
    }

    /**
     * Rebuilds the shared request map from scratch on every send, so values from an earlier
     * attempt cannot linger. Fields whose toPair returns null are skipped. The parentCategoryId
     * pair is dropped, so only the chosen sub-category is sent. Image entries from the photo
     * adapter are added last and replace any field entries with the same keys.
     */
    private void saveParams()
    {
        if (RequestParamsHolder.getInstance().params == null)
        {
            // Creates the map as a TreeMap; MAILCHECK and the 1129 handling later read it by key.
            RequestParamsHolder.getInstance().params = new TreeMap<String, String>();
        }
        RequestParamsHolder.getInstance().params.clear();

        for (BaseFilter filter : NewAdvertFieldRegistry.getInstance().fields)
        {
            Pair<String, String> param = filter.toPair();
            if (param != null && !filter.getKey().equals("parentCategoryId"))
            {
                RequestParamsHolder.getInstance().params.put(param.first, param.second);
            }
        }

        if (photoAdapter.hasImages())
        {
            Map<String, String> imagesParams = photoAdapter.getImagesParams();
            RequestParamsHolder.getInstance().params.putAll(imagesParams);
        }
    }

    /**
     * Attaches click handlers and validators to the fixed registry fields. Each handler is built
     * around this activity so it can call back into it, for example to change the metro field or
     * the price label.
     */
    private void setupListeners()
    {
        NewAdvertFieldRegistry.getInstance().parentCategoryField
                .setClickListener(new NewAdvertParentCategoryClickListener(this));
        NewAdvertFieldRegistry.getInstance().parentCategoryField
                .setValidator(new NewAdvertSubcategoryChangeListener(this));

        NewAdvertFieldRegistry.getInstance().categoryField
                .setClickListener(new NewAdvertSubcategoryClickListener(this));
        NewAdvertFieldRegistry.getInstance().categoryField
                .setValidator(new NewAdvertPriceChangeListener(this));

        NewAdvertFieldRegistry.getInstance().locationField
                .setClickListener(new NewAdvertLocationClickListener(this));
        NewAdvertFieldRegistry.getInstance().locationField
                .setValidator(new NewAdvertMetroChangeListener(this));

        NewAdvertFieldRegistry.getInstance().metroField
                .setClickListener(new NewAdvertMetroClickListener(this));

        String lastSelectedLocation = LocationPreferences.getLocationId(this);
        boolean hasMetro = LocationPreferences.hasMetro(this);
        // Restores the metro field for a remembered location that has a metro. The check on the
        // field's index prevents a second insertion when the registry already holds it, for
        // instance after recreation. The field goes right after location, and its stations are
        // fetched under loading bit 256.
        if (!TextUtils.isEmpty(lastSelectedLocation) && hasMetro
                && !(NewAdvertFieldRegistry.getInstance().fields
                        .indexOf(NewAdvertFieldRegistry.getInstance().metroField) != -1))
        {
            int position =
                    NewAdvertFieldRegistry.getInstance().fields
                            .indexOf(NewAdvertFieldRegistry.getInstance().locationField) + 1;
            NewAdvertFieldRegistry.getInstance().fields.add(position,
                    NewAdvertFieldRegistry.getInstance().metroField);

            addLoadingFlag(256);
            ApiService.getInstance().getLocationMetros(this, lastSelectedLocation, null);
        }

        // Category-specific fields that survived recreation still point at the old activity
        // through their validators, so each ParamFilter among them gets a fresh one.
        if (NewAdvertFieldRegistry.getInstance().pendingFields != null)
        {
            for (BaseFilter filter : NewAdvertFieldRegistry.getInstance().pendingFields)
            {
                if (filter instanceof ParamFilter)
                {
                    filter.setValidator(new NewAdvertParentCategoryListener(this));
                }
            }
        }
    }

    /**
     * Collects every problem instead of stopping at the first, then shows them all in one dialog
     * under a header line and returns false. It returns true only when the list stays empty.
     */
    private boolean validateForm()
    {
        List<String> errorMessages = new LinkedList<String>();

        if (TextUtils.isEmpty(NewAdvertFieldRegistry.getInstance().categoryField.getValue()))
        {
            errorMessages.add(getString(R.string.need_category_and_sub_category_message));
        }

        // The title is required only while the title field is part of the current field list.
        if (NewAdvertFieldRegistry.getInstance().fields
                .contains(NewAdvertFieldRegistry.getInstance().titleField))
        {
            String title = null;
            if (NewAdvertFieldRegistry.getInstance().titleField.hasValue())
            {
                title = NewAdvertFieldRegistry.getInstance().titleField.getValue().trim();
            }

            if (TextUtils.isEmpty(title))
            {
                errorMessages.add(getString(R.string.need_advert_title_message));
            }
        }

        if (TextUtils.isEmpty(NewAdvertFieldRegistry.getInstance().locationField.getValue()))
        {
            errorMessages.add(getString(R.string.need_location_message));
        }

        String name = null;
        if (NewAdvertFieldRegistry.getInstance().nameField.hasValue())
        {
            name = NewAdvertFieldRegistry.getInstance().nameField.getValue().trim();
        }
        if (TextUtils.isEmpty(name))
        {
            errorMessages.add(getString(R.string.need_your_name_message));
        }

        String email = null;
        if (NewAdvertFieldRegistry.getInstance().emailField.hasValue())
        {
            email = NewAdvertFieldRegistry.getInstance().emailField.getValue().trim();
        }
        // An email must be non-empty after trimming and match the platform's email pattern.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            errorMessages.add(getString(R.string.need_proper_email_message));
        }

        String phone = null;
        if (NewAdvertFieldRegistry.getInstance().phoneField.hasValue())
        {
            phone = NewAdvertFieldRegistry.getInstance().phoneField.getValue().trim();
        }
        // The trimmed phone must be 5 to 14 characters long, inclusive. Example: "1234" (4) fails,
        // and "123456789012" (12) passes. Only the length is checked, not the characters.
        if (TextUtils.isEmpty(phone) || phone.length() < 5 || phone.length() > 14)
        {
            errorMessages.add(getString(R.string.need_phone_message));
        }

        // Price is optional, but when present it must parse as a whole number no greater than
        // 999999999999. Example: "12.5" fails parsing, and "1000000000000" is over the limit; both
        // add the price message.
        if (NewAdvertFieldRegistry.getInstance().priceField.hasValue())
        {
            boolean notNum = false;
            long price = -1;
            try
            {
                price = Long.parseLong(NewAdvertFieldRegistry.getInstance().priceField.getValue());
            }
            catch (NumberFormatException ex)
            {
                notNum = true;
            }

            if (notNum || price > 999999999999l)
            {
                errorMessages.add(getString(R.string.need_proper_price_message));
            }
        }

        // Every editable category-specific field must have a value. Its message is the "indicate"
        // prefix followed by the field's label.
        if (NewAdvertFieldRegistry.getInstance().pendingFields != null)
        {
            for (BaseFilter filter : NewAdvertFieldRegistry.getInstance().pendingFields)
            {
                if (filter.isEditable() && !filter.hasValue())
                {
                    errorMessages.add(getString(R.string.indicate) + filter.getLabel());
                }
            }
        }

        // Sending is blocked while any photo is still uploading, because the image entries in the
        // request map would be incomplete.
        if (photoAdapter.hasUnfinishedUploads())
        {
            errorMessages.add(getString(R.string.wait_for_image_loading_message));
        }

        if (!errorMessages.isEmpty())
        {
            StringBuilder message = new StringBuilder(getString(R.string.need_additional_actions_message));
            for (String error : errorMessages)
            {
                message.append("\n").append(error);
            }

            showErrorDialog(message.toString());

            return false;
        }

        return true;
    }

    private void showErrorDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Inserts the metro field right after location, or removes it. The list and the views change
     * only when membership actually changes, so repeated calls with the same flag do nothing.
     */
    protected void setMetroFieldVisible(boolean visible)
    {
        if (NewAdvertFieldRegistry.getInstance().metroField != null)
        {
            if (visible)
            {
                if (!NewAdvertFieldRegistry.getInstance().fields
                        .contains(NewAdvertFieldRegistry.getInstance().metroField))
                {
                    int position =
                            NewAdvertFieldRegistry.getInstance().fields
                                    .indexOf(NewAdvertFieldRegistry.getInstance().locationField) + 1;
                    NewAdvertFieldRegistry.getInstance().fields.add(position,
                            NewAdvertFieldRegistry.getInstance().metroField);
                    refreshFilterViews();
                }
            }
            else
            {
                if (NewAdvertFieldRegistry.getInstance().fields
                        .contains(NewAdvertFieldRegistry.getInstance().metroField))
                {
                    NewAdvertFieldRegistry.getInstance().fields
                            .remove(NewAdvertFieldRegistry.getInstance().metroField);
                    refreshFilterViews();
                }
            }
        }
    }

    /**
     * Walks the registry fields in order and makes the layout child at each position be that
     * field's view. A view not in the layout is inserted at that position. If the view sits
     * further down, the children before it are removed. Example: layout [A, X, B] and fields [A,
     * B]; at position 1, B is found at index 2, so one view (X) is removed, leaving [A, B].
     */
    final void refreshFilterViews()
    {
        int pos = 0;

        for (BaseFilter filter : NewAdvertFieldRegistry.getInstance().getFields())
        {
            FilterView filterView = filter.getView();
            if (filterView == null)
            {
                // A field's view is created lazily the first time it is shown.
                filterView = filter.createView(this);
            }

            View v = filtersLayout.getChildAt(pos);
            if (!filterView.equals(v))
            {
                int index = filtersLayout.indexOfChild(filterView);
                if (index == -1)
                {
                    filtersLayout.addView(filterView, pos);
                }
                else if (index > pos)
                {
                    filtersLayout.removeViews(pos, index - pos);
                }
            }

            pos++;
        }
    }

    /**
     * Sets the price label from the selected category with no parameter match, so the group's own
     * label is used.
     */
    private void loadDefaultFilters()
    {
        applyFilterValue(
                NewAdvertFieldRegistry.getInstance().categoryField.getSelectedCategory(),
                null, null);
    }

    void loadFilters(String paramType, String paramValue)
    {
        applyFilterValue(
                NewAdvertFieldRegistry.getInstance().categoryField.getSelectedCategory(),
                paramType, paramValue);
    }

    /**
     * Adjusts the price field to suit the category. A category whose paramGroup has no label loses
     * the price field. Otherwise the field is present, and its label comes from the group, or from
     * the first group item that matches paramType and paramValue. A null category changes nothing.
     */
    void applyFilterValue(Category category, String paramType, String paramValue)
    {
        if (category != null)
        {
            String value = null;
            if (category.paramGroup.label == null)
            {
                if (NewAdvertFieldRegistry.getInstance().fields
                        .contains(NewAdvertFieldRegistry.getInstance().priceField))
                {
                    NewAdvertFieldRegistry.getInstance().fields
                            .remove(NewAdvertFieldRegistry.getInstance().priceField);
                    refreshFilterViews();
                }
            }
            else
            {
                // A price removed for an earlier category comes back just before location.
                if (!NewAdvertFieldRegistry.getInstance().fields
                        .contains(NewAdvertFieldRegistry.getInstance().priceField))
                {
                    // Inserting at location's current index puts price directly in front of it and
                    // shifts location down by one.
                    NewAdvertFieldRegistry.getInstance().fields.add(NewAdvertFieldRegistry.getInstance().fields
                            .indexOf(NewAdvertFieldRegistry.getInstance().locationField),
                            NewAdvertFieldRegistry.getInstance().priceField);
                    refreshFilterViews();
                }

                value = category.paramGroup.label.format(true);
                if (!TextUtils.isEmpty(paramType) && !TextUtils.isEmpty(paramValue)
                        && category.paramGroup.items != null)
                {
                    for (ObjectKeyedItem paramItem : category.paramGroup.items)
                    {
                        if (paramItem.matches(paramType, paramValue))
                        {
                            value = paramItem.label.format(true);
                            break;
                        }
                    }
                }

                // An empty formatted label keeps the previous price label instead of blanking it.
                if (!TextUtils.isEmpty(value))
                {
                    NewAdvertFieldRegistry.getInstance().priceField.setLabel(value);
                }
            }
        }
    }

    @Override public void onFailure(RequestType type, Exception exception, TreeMap requestParams)
    {
        // Every branch that started with a loading bit clears that same bit, so the spinner cannot
        // stay on after a failed request.
        switch (type)
        {
        case GET_CATEGORIES:
        {
            errorHandler.reportError(exception);
            removeLoadingFlag(1);
            break;
        }

        case GET_LOCATION_METROS:
        {
            // A 404 for metro stations is not reported; any other error is. Either way the metro
            // bit is cleared, and the metro field keeps whatever items it had.
            if (exception instanceof ApiException)
            {
                if (((ApiException) exception).getResponse().code != HttpURLConnection.HTTP_NOT_FOUND)
                {
                    errorHandler.reportError(exception);
                }
            }
            else
            {
                errorHandler.reportError(exception);
            }

            removeLoadingFlag(256);
            break;
        }

        case GET_CATEGORY_PARAMS_ADD:
        {
            if (exception instanceof ApiException)
            {
                // A 404 for category parameters resets pendingFields to null, so the category has
                // no extra fields and validation skips that step. Other errors are reported and
                // leave pendingFields unchanged.
                if (((ApiException) exception).getResponse().code == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    NewAdvertFieldRegistry.getInstance().pendingFields = null;
                }
                else
                {
                    errorHandler.reportError(exception);
                }
            }
            else
            {
                errorHandler.reportError(exception);
            }

            removeLoadingFlag(16);
            break;
        }

        case MAILCHECK:
        {
            errorHandler.reportError(exception);
            // A failed email check ends the send attempt, so the progress dialog from onClick is
            // closed here.
            progressDialog.dismiss();
            break;
        }

        default:
            break;
        }
    }

    @Override public void onSuccess(RequestType type, Object result, TreeMap requestParams)
    {
        switch (type)
        {
        // Top-level categories are those with a null parent. If a parent was already chosen, for
        // example one carried over in the registry, its children fill the sub-category field and
        // the price label is refreshed.
        case GET_CATEGORIES:
        {
            categories = (List<Category>) result;
            if (NewAdvertFieldRegistry.getInstance().parentCategoryField != null)
            {
                NewAdvertFieldRegistry.getInstance().parentCategoryField.setItems(
                        Category.filterByParent((List<Category>) result, null));

                if (!TextUtils
                        .isEmpty(NewAdvertFieldRegistry.getInstance().parentCategoryField.getValue()))
                {
                    NewAdvertFieldRegistry.getInstance().categoryField
                            .setItems(Category.filterByParent((List<Category>) result,
                                    NewAdvertFieldRegistry.getInstance().parentCategoryField.getValue()));
                    loadDefaultFilters();
                }

                // At most one pending click is replayed, and the parent category takes precedence.
                // Its flag is cleared even when the activity is stopped, so the click is dropped
                // instead of replayed later.
                if (pendingCategoryClick)
                {
                    if (!stopped)
                    {
                        NewAdvertFieldRegistry.getInstance().parentCategoryField.getView()
                                .performClick();
                    }
                    pendingCategoryClick = false;
                }
                else if (pendingSubCategoryClick)
                {
                    if (!stopped)
                    {
                        NewAdvertFieldRegistry.getInstance().categoryField.getView()
                                .performClick();
                    }
                    pendingSubCategoryClick = false;
                }
            }

            removeLoadingFlag(1);
            break;
        }

        case GET_LOCATION_METROS:
        {
            // The metro field takes the reply as a raw list. A pending metro tap is then replayed
            // under the same stopped rule as the category fields.
            NewAdvertFieldRegistry.getInstance().metroField.setItems((List) result);

            if (pendingMetroClick)
            {
                if (!stopped)
                {
                    NewAdvertFieldRegistry.getInstance().metroField.getView().performClick();
                }
                pendingMetroClick = false;
            }

            removeLoadingFlag(256);
            break;
        }

        case GET_CATEGORY_PARAMS_ADD:
        {
            List<CategoryParams> categoryParams = (List<CategoryParams>) result;
            // A new list replaces any category-specific fields from before; addFilterItems then
            // fills both it and the main field list.
            NewAdvertFieldRegistry.getInstance().pendingFields = new LinkedList<BaseFilter>();

            addFilterItems(categoryParams, null);

            refreshFilterViews();

            removeLoadingFlag(16);
            break;
        }

        case MAILCHECK:
        {
            // A true result adds the new_password flag. A false result passes the email instead.
            // Both pass the whole request map, and the outcome returns under request code 1129.
            boolean needsPassword = (Boolean) result;

            Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
            if (needsPassword)
            {
                intent.putExtra("new_password", true);
            }
            else
            {
                intent.putExtra("email", (String) RequestParamsHolder.getInstance().params.get("email"));
            }
            intent.putExtra("params_key", RequestParamsHolder.getInstance().params);
            startActivityForResult(intent, 1129);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Turns server parameter descriptions into filters. SELECT types become ParamFilters with
     * range linking and a validator, while CHAR and NUMERIC become TypedParamFilters. Every new
     * filter is appended to pendingFields. Without a parent, each filter goes into the field list
     * at index 2 plus the current pendingFields size, so three parameters land at 2, 3 and 4 in
     * reply order. With a parent, they are attached as its children and inserted together right
     * after it.
     */
    protected void addFilterItems(List<CategoryParams> categoryParams, ParamFilter parentFilter)
    {
        List<BaseFilter> newItems = new ArrayList<BaseFilter>();

        BaseFilter paramFilter;
        for (CategoryParams param : categoryParams)
        {
            switch (param.type)
            {
            case SELECT:
            {
                paramFilter = new ParamFilter(param);
                // Runs before the new filter is appended to pendingFields, so the last pending
                // entry is the filter that came just before it.
                linkRangeFilters(paramFilter);
                paramFilter.setValidator(new NewAdvertCategoryListener(this));
                break;
            }
            case CHAR:
            case NUMERIC:
            {
                paramFilter = new TypedParamFilter(param);
                break;
            }
            default:
                paramFilter = null;
                break;
            }

            if (parentFilter != null)
            {
                parentFilter.addChild(paramFilter);
                newItems.add(paramFilter);
            }
            else
            {
                NewAdvertFieldRegistry.getInstance().fields
                        .add(2 + NewAdvertFieldRegistry.getInstance().pendingFields.size(), paramFilter);
            }
            NewAdvertFieldRegistry.getInstance().pendingFields.add(paramFilter);
        }

        if (parentFilter != null && newItems.size() > 0)
        {
            int position = NewAdvertFieldRegistry.getInstance().fields.indexOf(parentFilter);
            NewAdvertFieldRegistry.getInstance().fields.addAll(position + 1, newItems);
        }
    }

    // Pairs a "-to" filter with the preceding "-from" filter of the same parameter
    private void linkRangeFilters(BaseFilter filter)
    {
        if (NewAdvertFieldRegistry.getInstance().pendingFields != null
                && !NewAdvertFieldRegistry.getInstance().pendingFields.isEmpty())
        {
            if (filter.getKey().contains("-to"))
            {
                String filterKey = new String(filter.getKey()).replace("-to", "");
                BaseFilter lastFilter = NewAdvertFieldRegistry.getInstance().pendingFields.getLast();
                if (lastFilter.getKey().contains(filterKey)
                        && lastFilter.getKey().contains("-from"))
                {
                    lastFilter.setMaxFilter(filter);
                    filter.setMinFilter(lastFilter);
                }
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode)
        {
        // A location pick returns a parent and, optionally, a child. With no child id, the parent
        // id and name are used as the location. applyValue also receives whether the location has
        // a metro.
        case 1123:
        {
            if (resultCode == RESULT_OK)
            {
                boolean hasMetro = intent.getBooleanExtra("locationHasMetro", false);

                String locationId = intent.getStringExtra("locationId");
                String locationName = intent.getStringExtra("locationName");
                String lastParentId = intent.getStringExtra("parentLocationId");
                String lastParentName = intent.getStringExtra("parentLocationName");

                if (TextUtils.isEmpty(locationId))
                {
                    locationId = lastParentId;
                    locationName = lastParentName;
                }

                NewAdvertFieldRegistry.getInstance().locationField
                        .applyValue(lastParentId, lastParentName, locationId, locationName, hasMetro);
            }

            break;
        }

        case 1127:
        {
            if (resultCode == RESULT_OK)
            {
                // A camera capture returns no data here, so the photo is read from photoUri on the
                // activity. onSaveInstanceState keeps that value in case the activity is recreated
                // while the camera is open.
                if (photoUri != null)
                {
                    photoAdapter.addImage(ImageUtils.getPathFromUri(this, photoUri));
                    scrollDownDelayed();
                }
            }
            break;
        }

        case 1128:
        {
            if (resultCode == RESULT_OK)
            {
                // A gallery pick returns the image's content URI in the intent data. It is
                // converted to a file path before being added to the grid.
                Uri pickedUri = intent.getData();
                photoAdapter.addImage(ImageUtils.getPathFromUri(this, pickedUri));
                scrollDownDelayed();
            }
            break;
        }

        case 1129:
        {
            if (resultCode == RESULT_OK)
            {
                // After a successful post, the advert's detail screen opens with the item and
                // category ids returned by PasswordActivity, and this screen finishes.
                Intent nextActivity =
                        new Intent(getApplicationContext(), AdvertDetailsActivity.class);
                nextActivity.putExtra("itemId", intent.getStringExtra("itemId"));
                nextActivity.putExtra("categoryId", intent.getStringExtra("categoryId"));
                nextActivity.putExtra("bake_moves_to_categories", true);
                startActivity(nextActivity);

                Toast.makeText(getApplicationContext(), R.string.advert_successfuly_sent,
                        Toast.LENGTH_LONG).show();

                finish();

                // The analytics event records the category name and, as the string "true" or
                // "false", whether the sent map held image entries.
                Map<String, String> flurryParams = new HashMap<String, String>();
                flurryParams.put("category",
                        NewAdvertFieldRegistry.getInstance().categoryField.getSelectedCategory().name);
                flurryParams.put("With photo", hasImageParams(RequestParamsHolder.getInstance().params));

                FlurryAgent.logEvent("AdPosted", flurryParams);
            }
            else
            {
                // Result code 2 means the server rejected some keys. For each key in
                // bad_request_keys, the message text is read from an extra stored under that same
                // key.
                if (resultCode == 2)
                {
                    StringBuilder message = new StringBuilder(getString(R.string.check_following_data));
                    String[] badKeys = intent.getStringArrayExtra("bad_request_keys");
                    for (String key : badKeys)
                    {
                        String caption = null;

                        // The caption comes from the category-specific fields; a key with no
                        // matching filter, or a category without such fields, gets no caption.
                        if (NewAdvertFieldRegistry.getInstance().pendingFields != null)
                        {
                            for (BaseFilter filter : NewAdvertFieldRegistry.getInstance().pendingFields)
                            {
                                if (key.equals(filter.getKey()))
                                {
                                    caption = filter.getLabel();
                                    break;
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(caption))
                        {
                            if (message.length() > 0)
                            {
                                message.append("\n");
                            }
                            message.append("* ").append(intent.getStringExtra(key)).append(" \"")
                                    .append(caption).append("\"");
                        }
                        else if (key.equals("price"))
                        {
                            message.append("\n").append("* ").append(intent.getStringExtra(key));
                        }
                    }

                    showErrorDialog(message.toString());
                }
            }

            // Whatever PasswordActivity returned, the send attempt is over, so the progress dialog
            // from onClick is closed if still open.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            break;
        }
        }
    }

    /**
     * Returns the text "true" as soon as any key contains "images[a", and "false" otherwise,
     * including for an empty map.
     */
    private String hasImageParams(Map<String, String> params)
    {
        boolean result = false;
        for (String key : params.keySet())
        {
            result = key.contains("images[a");
            if (result)
            {
                break;
            }
        }

        return String.valueOf(result);
    }

    private void scrollDownDelayed()
    {
        // The 100 ms delay lets the grid lay out the newly added image before the view scrolls.
        scrollView.postDelayed(new NewAdvertScrollToEnd(this), 100);
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Removing the saved view hierarchy before super keeps the framework from pushing old
        // widget state onto filter views that onCreate has already rebuilt from the registry.
        savedInstanceState.remove("android:viewHierarchyState");

        super.onRestoreInstanceState(savedInstanceState);

        photoAdapter.restoreState(savedInstanceState);

        // Reads back the pending camera URI; getParcelable yields null when none was saved.
        photoUri = savedInstanceState.getParcelable("photo_uri");
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        photoAdapter.saveState(outState);

        // Saved only while a camera capture is pending, that is, while photoUri is set.
        if (photoUri != null)
        {
            outState.putParcelable("photo_uri", photoUri);
        }
    }
}
