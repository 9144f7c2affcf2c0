/*
 * Hosts the search-refinement screen: a vertical list of filter views built from the shared
 * SearchFilterState singleton, which outlives re-creation and is reset in onDestroy. Startup
 * requests either the categories or the search parameters of an already chosen category, plus
 * metro stations when the incoming location has them. Their results come back through
 * onSuccess/onFailure, which fill filters, insert parameter filters and replay deferred clicks.
 * loadingFlags counts the outstanding requests so the title-bar spinner stays on until the last
 * one finishes. Pressing the action button serialises every filter into the extras bundle, adds a
 * readable summary and returns it as RESULT_OK.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.CategoryParams;
import com.talrivik.appsdertom.model.FlagKeyedItem;
import com.talrivik.appsdertom.model.ObjectKeyedItem;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.ParamFilter;
import com.talrivik.appsdertom.filter.ParamSource;
import com.talrivik.appsdertom.filter.TypedParamFilter;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;
import com.talrivik.appsdertom.ui.view.AvitoActionBar.AvitoActionBarConfig;
import com.talrivik.appsdertom.ui.view.FilterView;
import com.talrivik.appsdertom.util.ErrorReporter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Экран уточнения параметров поиска объявлений.
 */
public class SearchFilterActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    /**
     * Progress bits are distinct (1, 16, 256), so they combine in loadingFlags. Adding PARAMS then
     * METRO gives 272; clearing PARAMS leaves 256 and the spinner stays on until METRO clears to
     * 0.
     */
    static final int FLAG_PROGRESS_CATEGORIES = 1;
    static final int FLAG_PROGRESS_METRO = 1 << 8;
    static final int FLAG_PROGRESS_PARAMS = 1 << 4;

    protected AvitoActionBar actionBar;

    LinearLayout filtersLayout;

    /**
     * Set by the click listeners when a filter is tapped before its data has loaded; onSuccess
     * replays the click once the data arrives and then resets the flag.
     */
    boolean pendingCategoryClick, pendingParentClick, pendingMetroClick;

    ApiRequestTask pendingRequest;

    /**
     * Incoming intent extras, never null after onCreate. They hold cached parameter values keyed
     * by getCachedKey(), and buildFilterResult later reuses the same bundle as the result.
     */
    Bundle extras;
    private int loadingFlags;
    /**
     * True between onStop and onStart; deferred clicks are not replayed while the screen is not
     * visible, so no picker opens over another activity.
     */
    private boolean stopped;
    private ErrorReporter errorReporter;
    private Button actionButton;

    SearchFilterState filterState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The indeterminate-progress feature must be requested before setContentView, otherwise
        // the window rejects it.
        super.onCreate(savedInstanceState);
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.filters_list);

        actionBar = new AvitoActionBar(this, AvitoActionBarConfig.create()
                .withTitle(getString(R.string.clarify)));
        errorReporter = ErrorReporter.forActivity(this);

        filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        extras = getIntent().getExtras();
        if (extras == null){
        	extras = new Bundle();
        }
        // Filter state lives in a singleton, so after re-creation (savedInstanceState non-null)
        // the existing filters are reused and no requests are repeated.
        filterState = SearchFilterState.getInstance();
        if (savedInstanceState == null) {
            filterState.init(this, extras);

            // The parameters can be fetched directly only when the category filter is shown and
            // already has a value; otherwise the category tree has to be loaded first.
            if ((filterState.filters.indexOf(filterState.categoryFilter)!=-1)&&(filterState.categoryFilter.hasValue())){
            	addLoadingFlag(FLAG_PROGRESS_PARAMS);
            	pendingRequest = ApiService.getInstance().getCategoryParamsSearch(this,
                        filterState.categoryFilter.getValue(), null);
            } else {
            	addLoadingFlag(FLAG_PROGRESS_CATEGORIES);
            	ApiService.getInstance().getCategories(this, null);
            }
        }
        // Listeners are attached again on every creation because the activity instance, which the
        // listeners wrap, is new each time.
        registerObservers();
        refreshFilterViews();
    }

    private void registerObservers() {
        SearchFilterState.getInstance().parentCategoryFilter.setClickListener(new SearchFilterCategoryClickListener(this));
        SearchFilterState.getInstance().parentCategoryFilter.setValidator(new SearchFilterTagListener(this));

        SearchFilterState.getInstance().categoryFilter.setClickListener(new SearchFilterSubcategoryClickListener(this));
        SearchFilterState.getInstance().categoryFilter.setValidator(new SearchFilterQueryListener(this));

        SearchFilterState.getInstance().locationFilter.setClickListener(new SearchFilterLocationClickListener(this));
        SearchFilterState.getInstance().locationFilter.setValidator(new SearchFilterSearchListener(this));

        SearchFilterState.getInstance().metroFilter.setClickListener(new SearchFilterMetroClickListener(this));

        // The metro filter is inserted only when the location came with a metro flag and it is not
        // already in the list, so re-creation does not add it twice.
        String locationId = extras.getString("locationId");
        boolean locationHasMetro = extras.getBoolean("locationHasMetro", false);
        if (!TextUtils.isEmpty(locationId) && locationHasMetro
                && filterState.filters.indexOf(filterState.metroFilter)==-1){
            // Placed at the location filter's index plus one, directly after the location, and its
            // stations are fetched at the same time.
            SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(SearchFilterState.getInstance().locationFilter) + 1,
                    SearchFilterState.getInstance().metroFilter);

            addLoadingFlag(FLAG_PROGRESS_METRO);
            ApiService.getInstance().getLocationMetros(this, locationId, null);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }


    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton is cleared when the screen goes away, so the next opening starts from the
        // intent extras again.
        SearchFilterState.getInstance().resetFilters();
    }


    /**
     * Добавляет указанный флаг в состояние прогресса, и если
     * раньше не было включено состояние прогресса, то включает его.
     *
     * @param mask маска добавляемым флагов
     */
    void addLoadingFlag(int mask) {
        if (loadingFlags == 0) {
            setSupportProgressBarIndeterminateVisibility(true);
        }
        loadingFlags |= mask;
    }

    /**
     * Удаляет указанный флаг из состояния прогресса, и если
     * больше нет флагов состояния прогресса, то выключает его.
     *
     * @param mask маска удаляемых флагов
     */
    final void clearLoadingFlag(int mask) {
        loadingFlags &= ~mask;
        if (loadingFlags == 0) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Removes the cached value of each given filter from extras so that createParamViews will not
     * restore it. Every filter passed in must implement ParamSource, otherwise the cast throws
     * ClassCastException.
     */
    protected void removeExtrasFor(List<BaseFilter> filters) {

    	 for (BaseFilter f : filters){
    		 ParamSource t = (ParamSource)f;
    		 String key = t.getParam().getCachedKey();
    		 extras.remove(key);
    	 }
    }

    protected void setMetroFilterVisible(boolean visible){
        // Inserting directly after the location filter keeps location and metro next to each
        // other. Views are refreshed only when the list actually changed.
        if (SearchFilterState.getInstance().metroFilter != null) {
            if (visible) {
            	if (!SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().metroFilter)) {
            		SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(SearchFilterState
                            .getInstance().locationFilter) + 1, SearchFilterState.getInstance().metroFilter);
                    refreshFilterViews();
                }
            } else {
                if (SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().metroFilter)) {
                	SearchFilterState.getInstance().filters.remove(SearchFilterState.getInstance().metroFilter);
                    refreshFilterViews();
                }
            }
        }
    }

    /**
     * Обновляет страницу поиска в соответствии с текущими настройками фильтров.
     */
    final void refreshFilterViews() {
        // Aligns the layout children with the filter list position by position. A view missing
        // from the layout is inserted at pos. A view found further down has every child between
        // pos and its old index removed, which moves it up to pos. Example: list [A,C], layout
        // [A,B,C]: at pos 1, C is found at index 2, so one view (B) is removed.
        int pos = 0;
        for (BaseFilter filter : SearchFilterState.getInstance().filters) {
            FilterView v = filter.getView();
            if (v == null) {
                // A view is created lazily on first display, and the filter keeps it through
                // getView().
                v = filter.createView(this);
            }
            if (!(v.equals(filtersLayout.getChildAt(pos)))) {
                int oldPos = filtersLayout.indexOfChild(v);
                if (oldPos == -1)
                    filtersLayout.addView(v, pos);
                else if (oldPos > pos)
                    filtersLayout.removeViews(pos, oldPos - pos);
            }
            ++pos;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
            	// Собираем введенную информацию и передаем ее по месту вызова
                Intent intent = new Intent().putExtras(buildFilterResult());
                // The caller receives the result through onActivityResult; the bundle is the
                // activity's own extras, rewritten by buildFilterResult.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Выбор местоположения
            case 1123:
                if (resultCode == RESULT_OK) {
                    String locationId = data.getStringExtra("locationId");
                    String locationName = data.getStringExtra("locationName");
                    String parentLocationId = data.getStringExtra("parentLocationId");
                    String parentLocationName = data.getStringExtra("parentLocationName");
                    boolean hasMetro = data.getBooleanExtra("locationHasMetro", false);
                    // The metro flag travels with the location, and applyParamSet later reads it
                    // via hasMetro() when it decides whether the metro filter is shown.
                    SearchFilterState.getInstance().locationFilter.applyValue(parentLocationId, parentLocationName, locationId, locationName, hasMetro);
                }
                break;
        }
    }

    /**
     * Applies the category's price and metro rules with no parameter/option pair, so only the
     * category-wide defaults take effect.
     */
    private void applyDefaultCategoryParams() {
        applyParamSet(SearchFilterState.getInstance().categoryFilter.getSelectedCategory(), null, null);
    }

    void applyCategoryParams(String paramId, String option) {
        applyParamSet(SearchFilterState.getInstance().categoryFilter.getSelectedCategory(), paramId, option);
    }

    /**
     * Price filters and metro visibility depend on the category. A null category changes nothing.
     */
    void applyParamSet(Category category, String paramId, String option) {
        if (category != null) {
            if (category.options.searchByPrice) {

                if (!SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().priceMinFilter)) {
                	// Each insertion goes at the current index of the location filter, so priceMin
                	// lands just before location and priceMax between them, giving priceMin,
                	// priceMax, location.
                	SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(
                    		SearchFilterState.getInstance().locationFilter), SearchFilterState.getInstance().priceMinFilter);
                	SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(
                    		SearchFilterState.getInstance().locationFilter), SearchFilterState.getInstance().priceMaxFilter);
                    refreshFilterViews();
                }

                // The label starts from the group's default label and is replaced by the label of
                // the first item matching the selected parameter and option, if one is given and
                // matches.
                String priceLabel = null;

                if (category.paramGroup.label != null) {
                    priceLabel = category.paramGroup.label.format(true);
                }

                if (!TextUtils.isEmpty(paramId) && !TextUtils.isEmpty(option) && category.paramGroup.items != null) {
                    for (ObjectKeyedItem i : category.paramGroup.items) {
                        if (i.matches(paramId, option)) {
                        	priceLabel = i.label.format(true);
                            break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(priceLabel)) {
                	 SearchFilterState.getInstance().priceMinFilter.setLabel(priceLabel);
                	 SearchFilterState.getInstance().priceMaxFilter.setLabel(priceLabel);
                }
            } else {
                // Both price filters are added and removed together, so checking priceMin is
                // enough.
                if (filterState.filters.contains(filterState.priceMinFilter)) {
                    filterState.filters.remove(filterState.priceMinFilter);
                    filterState.filters.remove(filterState.priceMaxFilter);
                    refreshFilterViews();
                }
            }

            // By default metro is shown only when a location with metro is chosen and the category
            // allows metro search.
            boolean showMetro = filterState.locationFilter.hasValue()
                    && filterState.locationFilter.hasMetro() && category.options.searchByMetro;
            // The first override matching the parameter and option replaces the default outright,
            // in either direction.
            if (filterState.locationFilter.hasMetro() && category.options.metroOverrides != null) {
                for (FlagKeyedItem item : category.options.metroOverrides) {
                    if (item.matches(paramId, option)) {
                        showMetro = item.searchByMetro;
                        break;
                    }
                }
            }
            setMetroFilterVisible(showMetro);
        }
    }

    /**
     * Обработчик выбора пунктов меню.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            /**
             * Кнопка "Назад"
             */
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType type, Object response, TreeMap params) {
        switch (type) {
        	// Получение категорий
            case GET_CATEGORIES:
            	// The full list is kept in the singleton so subcategory lists can be derived later
            	// without another request.
            	filterState.allCategories = (List) response;
                if (filterState.parentCategoryFilter != null) {
                	// Фильтруем все категории по родителю
                	filterState.parentCategoryFilter.setItems(
                            Category.filterByParent(filterState.allCategories, null));
                	// Имеются ли аргументы для поиска по родительской категории?
                    if (!TextUtils.isEmpty(filterState.parentCategoryFilter.getValue())) {
                    	filterState.categoryFilter.setItems(Category.filterByParent(
                    			filterState.allCategories, filterState.parentCategoryFilter.getValue()));
                        // Пытаемся выбрать категорию, если уже сохранены настройки с предыдущего поиска
                    	applyDefaultCategoryParams();
                    }

                    // A deferred parent click takes precedence: if both flags are set, only the
                    // parent click is replayed and pendingCategoryClick stays set.
                    if (pendingParentClick) {
                        if (!stopped) {
                        	filterState.parentCategoryFilter.getView().performClick();
                        }
                        pendingParentClick = false;
                    } else if (pendingCategoryClick) {
                        if (!stopped) {
                        	filterState.categoryFilter.getView().performClick();
                        }
                        pendingCategoryClick = false;
                    }
                }
                // The flag is cleared after the replay and also in onFailure, so the spinner is
                // never left on for this request.
                clearLoadingFlag(FLAG_PROGRESS_CATEGORIES);
                break;
            case GET_LOCATION_METROS:
            	filterState.metroFilter.setItems((List) response);
                if (pendingMetroClick) {
                    if (!stopped) {
                    	filterState.metroFilter.getView().performClick();
                    }
                    pendingMetroClick = false;
                }
                clearLoadingFlag(FLAG_PROGRESS_METRO);
                break;
            case GET_CATEGORY_PARAMS_SEARCH:
                List<CategoryParams> categoryParams = (List<CategoryParams>) response;
                // A fresh list is required before createParamViews, which uses its size for
                // insertion positions and whose linkRangeFilter reads its last element.
                filterState.selectedFilters = new LinkedList<BaseFilter>();
                createParamViews(categoryParams, null);
                refreshFilterViews();
                clearLoadingFlag(FLAG_PROGRESS_PARAMS);
                break;
        }
    }

    /**
     * With no parentFilter, parameters are inserted from index 2 in arrival order: the first at 2,
     * the next at 3, and so on. With a parentFilter they become its children and are placed right
     * after it.
     */
    protected void createParamViews(List<CategoryParams> categoryParams, ParamFilter parentFilter){
         // Children are collected and inserted in one block after the loop, since the parent's
         // index stays fixed while they are collected.
         List<BaseFilter> childFilters = new ArrayList<BaseFilter>();
         for (CategoryParams p : categoryParams) {
             BaseFilter filter = null;
             String cachedValue = extras.getString(p.getCachedKey());
             switch (p.type) {
                 case SELECT:
                	 filter = new ParamFilter(p);
                     // Linking runs before the new filter is appended to selectedFilters, so
                     // getLast() there is the previous parameter.
                     linkRangeFilter(filter);
                     ((ParamFilter) filter).setValidator(new SearchFilterParamListener(this));
                     break;
                 case CHAR:
                 case NUMERIC:
                     filter = new TypedParamFilter(p, cachedValue);
                     break;
             }
             if (parentFilter != null) {
            	 parentFilter.addChild(filter);
                 childFilters.add(filter);
             } else {
            	 // Example: with selectedFilters empty the first goes to index 2; after it is
            	 // appended the size is 1, so the next goes to 3.
            	 filterState.filters.add(filterState.selectedFilters.size() + 2,filter);
             }
             filterState.selectedFilters.add(filter);
             // For CHAR/NUMERIC the cached value is passed to the constructor and is also set
             // here; SELECT filters get it only here.
             if (!TextUtils.isEmpty(cachedValue)) {
                 filter.setValue(cachedValue);
             }
         }
         if (parentFilter != null && childFilters.size() > 0) {
             int pos = filterState.filters.indexOf(parentFilter);
             filterState.filters.addAll(pos + 1, childFilters);
         }
     }

    @Override
    public void onFailure(RequestType type, Exception e, TreeMap params) {
        switch (type) {
            case GET_CATEGORIES:
            	errorReporter.reportError(e);
            	clearLoadingFlag(FLAG_PROGRESS_CATEGORIES);
                break;
            case GET_LOCATION_METROS:
                if (e instanceof ApiException) {
                    ApiException ae = (ApiException) e;
                    // Ответ 404 ошибкой не считается
                    if (ae.getResponse().code != HttpURLConnection.HTTP_NOT_FOUND){
                        errorReporter.reportError(e);
                    }
                } else {
                    errorReporter.reportError(e);
                }
                clearLoadingFlag(FLAG_PROGRESS_METRO);
                break;
            case GET_CATEGORY_PARAMS_SEARCH:
                if (e instanceof ApiException) {
                    ApiException ae = (ApiException) e;
                    if (ae.getResponse().code == HttpURLConnection.HTTP_NOT_FOUND){
                        // A 404 means the category has no search parameters: selectedFilters
                        // becomes null, which linkRangeFilter checks for.
                        filterState.selectedFilters = null;
                    } else {
                        errorReporter.reportError(e);
                    }
                } else {
                	errorReporter.reportError(e);
                }
                // Every branch clears its own progress flag whether the error was reported or not.
                clearLoadingFlag(FLAG_PROGRESS_PARAMS);
                break;
        }
    }

    /**
     * Производит связку фильтров в диапазон.
     *
     * Если ключ фильтра содержит "-to", а ключ последнего выбранного фильтра содержит
     * тот же ключ и "-from", то у последнего фильтра в maxFilter помещается данный фильтр,
     * а у данного в minFilter последний.
     *
     * @param filter связываемый фильтр
     */
    private void linkRangeFilter(BaseFilter filter) {
        // Only the parameter immediately before is compared. Example: "area-to" becomes "area"; a
        // previous key "area-from" contains both "area" and "-from", so the two filters are linked
        // as a range.
        if (filterState.selectedFilters != null && !filterState.selectedFilters.isEmpty()) {
            if (filter.getKey().contains("-to")) {
            	String key = new String(filter.getKey());
            	key = key.replace("-to", "");
                BaseFilter last = filterState.selectedFilters.getLast();
                String lastKey = last.getKey();
                if (lastKey.contains(key) && lastKey.contains("-from")) {
                    // Запоминаем фильтры друг у друга
                	 last.setMaxFilter(filter);
                	 filter.setMinFilter(last);
                    
                }
            }
        }
    }

    /**
     * Rebuilds extras from scratch: each filter's key/value pair, a comma-separated summary under
     * "humanReadableDesc", and display names for category, location and metro. Incoming cached
     * values not produced by a current filter are dropped.
     */
    private Bundle buildFilterResult() {
    	// Clearing first leaves only the values of filters that are shown now.
    	extras.clear();
        StringBuilder result = new StringBuilder();
        Set<BaseFilter> processedFilters = new HashSet<BaseFilter>();
        for (BaseFilter f : filterState.filters) {
            Pair<String, String> pair = f.toPair();
            if (pair != null) {
            	// A value is written to extras even when its filter is skipped in the summary
            	// below, so the paired "-to" value is still returned.
            	extras.putString(pair.first, pair.second);
                // Сборка человеко-понятной строки результата
                // Путь до категории и местоположение исключаются
                if (!pair.first.equals("categoryId")
                        && !pair.first.equals("parentCategoryId")
                        && !pair.first.equals("locationId")) {

                    // Пропускаем, если такой фильтр уже обработан
                    if (processedFilters.contains(f)) {
                        continue;
                    }

                    // Поиск сцепок фильтров в виде ...-from/...-to,
                    // а также цены от-до
                    if (f.getKey() != null
                            && f.getKey().contains("-from")) {
                        if (result.length() > 0) {
                        	result.append(", ");
                        }
                        String baseKey = new String(f.getKey());
                        baseKey = baseKey.replace("-from", "");
                        boolean found = false;
                        // Example: "area-from" and "area-to" with values give "<from label> - <to
                        // display value>"; without a valued "-to" the text becomes the minimum
                        // postfix and the from value.
                        for (BaseFilter otherFilter : filterState.filters) {
                            if (otherFilter.hasValue() && otherFilter.getKey().contains(baseKey)
                                    && otherFilter.getKey().contains("-to")) {
                            	result.append(f.getValueLabel()).append(" - ")
                                        .append(otherFilter.getDisplayValue());
                                processedFilters.add(otherFilter);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                        	result.append(getString(R.string.min_postfix)).append(" ")
                                    .append(f.getDisplayValue());
                        }
                    } else if (f.getKey() != null
                            && (f.getKey().contains("-to") || f.getKey().equals(
                            "priceMax"))) {
                        if (result.length() > 0) {
                        	result.append(", ");
                        }
                        result.append(getString(R.string.max_postfix)).append(" ")
                                .append(f.getDisplayValue());
                    } else if (f.getKey() != null && f.getKey().equals("priceMin")) {
                        if (result.length() > 0) {
                        	result.append(", ");
                        }
                        // Price is paired the same way with fixed keys: priceMin with priceMax,
                        // and the matched priceMax is marked processed.
                        boolean found = false;
                        for (BaseFilter otherFilter : filterState.filters) {
                            if (otherFilter.hasValue()
                                    && otherFilter.getKey().equals("priceMax")) {
                            	result.append(f.getValueLabel()).append(" - ")
                                        .append(otherFilter.getDisplayValue());
                                processedFilters.add(otherFilter);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                        	result.append(getString(R.string.min_postfix)).append(" ")
                                    .append(f.getDisplayValue());
                        }
                    } else {
                        if (result.length() > 0) {
                        	result.append(", ");
                        }
                        result.append(f.getDisplayValue());
                    }
                }
            }
        }
        if (result.length() > 0) {
        	extras.putString("humanReadableDesc", result.toString());
        }
        // Names are added next to the ids so the caller can show the selection without another
        // lookup; the location also carries its metro flag and parent for the next opening.
        if (filterState.parentCategoryFilter.hasValue()) {
        	extras.putString("parentCategoryName",
        			filterState.parentCategoryFilter.getValueLabel());
        }
        if (filterState.categoryFilter.hasValue()) {
        	extras.putString("categoryName",
        			filterState.categoryFilter.getValueLabel());
        }
        if (filterState.locationFilter.hasValue()) {
        	extras.putString("locationName",
        			filterState.locationFilter.getValueLabel());
        	extras.putBoolean("locationHasMetro",
        			filterState.locationFilter.hasMetro());
        	extras.putString("parentLocationId",
        			filterState.locationFilter.getParentLocationId());
        	extras.putString("parentLocationName",
        			filterState.locationFilter.getParentLocationName());
        }
        if (filterState.metroFilter.hasValue()) {
        	extras.putString("metroName", filterState.metroFilter.getValueLabel());
        }
        return extras;
    }

}
