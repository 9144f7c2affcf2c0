/*
 * Holds the search form's filters as one shared instance: init builds every filter from a Bundle
 * of query values and puts most of them into filters in display order, and the listener classes
 * reach the same objects through getInstance() to add, remove or reorder them. Fields such as
 * allCategories and selectedFilters carry data between the click and validation listeners. init
 * must run before resetFilters or any listener touches filters.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.BooleanFilter;
import com.talrivik.appsdertom.filter.MetroFilter;
import com.talrivik.appsdertom.filter.OwnerFilter;
import com.talrivik.appsdertom.filter.RegionFilter;
import com.talrivik.appsdertom.filter.SortFilter;
import com.talrivik.appsdertom.filter.TextFilter;
import com.talrivik.appsdertom.filter.ToggleFilter;

import java.util.LinkedList;
import java.util.List;

class SearchFilterState {
    public static SearchFilterState instance;
    /**
     * List order is screen order: the subcategory listener inserts categoryFilter at index 1,
     * right after parentCategoryFilter, and the category listener reinserts the price filters just
     * before locationFilter.
     */
    public List<BaseFilter> filters;
    /**
     * Null until categories are loaded; the click listeners request them while it is null and
     * otherwise filter it by parent.
     */
    public List allCategories;

    public RegionFilter parentCategoryFilter;
    public RegionFilter categoryFilter;
    public TextFilter priceMinFilter;
    public TextFilter priceMaxFilter;
    public ToggleFilter locationFilter;
    public MetroFilter metroFilter;
    public OwnerFilter ownerFilter;
    public SortFilter sortFilter;
    public BooleanFilter withImagesFilter;
    public BooleanFilter byTitleFilter;
    /**
     * Filters added for the chosen category's parameters; null when there are none, which is how
     * the listeners skip removal.
     */
    public LinkedList<BaseFilter> selectedFilters;

    private SearchFilterState() {

    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static SearchFilterState getInstance() {
        if(instance == null) {
            synchronized (SearchFilterState.class) {
                if(instance == null) {
                    instance = new SearchFilterState();
                }
            }
        }

        return instance;
    }

    public void init(Context context, Bundle query) {
        // Each call starts a fresh list, so filters from an earlier init drop out of it.
        filters = new LinkedList();

        String parentCategoryId = query.getString("parentCategoryId");
        String parentCategoryName = query.getString("parentCategoryName");

        parentCategoryFilter = new RegionFilter("parentCategoryId", null, parentCategoryId, parentCategoryName);
        parentCategoryFilter.setLabel(context.getString(R.string.category));
        parentCategoryFilter.setHint(context.getString(R.string.all_categories));
        filters.add(parentCategoryFilter);

        String categoryId = query.getString("categoryId");
        String categoryName = query.getString("categoryName");
        categoryFilter = new RegionFilter("categoryId", null);
        categoryFilter.setLabel(context.getString(R.string.subcategory));
        categoryFilter.setHint(context.getString(R.string.all_subcategories));
        if(!TextUtils.isEmpty(categoryId)) {
            categoryFilter.setValueWithLabel(categoryId, categoryName);

        }

        // Hide category filter when parent category is not specified
        if(!TextUtils.isEmpty(parentCategoryId)) {
            filters.add(categoryFilter);
        }

        String minPrice = query.getString("priceMin");
        priceMinFilter = new TextFilter("priceMin", minPrice);
        priceMinFilter.setLabelAndSuffix(context.getString(R.string.price), context.getString(R.string.price_min_postfix));
        priceMinFilter.setUnit(context.getString(R.string.currency_postfix));
        priceMinFilter.setInputType(InputType.TYPE_CLASS_NUMBER);
        priceMinFilter.setValueGravity(Gravity.RIGHT);
        priceMinFilter.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        filters.add(priceMinFilter);

        String maxPrice = query.getString("priceMax");
        priceMaxFilter = new TextFilter("priceMax", maxPrice);
        priceMaxFilter.setLabelAndSuffix(context.getString(R.string.price), context.getString(R.string.price_max_postfix));
        priceMaxFilter.setUnit(context.getString(R.string.currency_postfix));
        priceMaxFilter.setInputType(InputType.TYPE_CLASS_NUMBER);
        priceMaxFilter.setValueGravity(Gravity.RIGHT);
        priceMaxFilter.setImeOptions(EditorInfo.IME_ACTION_DONE);
        filters.add(priceMaxFilter);

        // Add location filter
        locationFilter = new ToggleFilter("locationId", null);
        locationFilter.setLabel(context.getString(R.string.location));
        locationFilter.setHint(context.getString(R.string.whole_russia));

        String location = query.getString("locationId");
        String locationName = query.getString("locationName");
        String parentLocation = query.getString("parentLocationId");
        String parentLocationName = query.getString("parentLocationName");
        // A missing locationHasMetro key counts as no metro.
        boolean hasMetros = query.getBoolean("locationHasMetro", false);
        locationFilter.applyValue(parentLocation, parentLocationName, location, locationName, hasMetros);
        filters.add(locationFilter);

        // Add metro filter
        metroFilter = new MetroFilter("metroId", null, null, null);
        metroFilter.setLabel(context.getString(R.string.metro));
        metroFilter.setHint(context.getString(R.string.not_chosen));

        String metro = query.getString("metroId");
        String metroName = query.getString("metroName");
        metroFilter.setValueWithLabel(metro, metroName);

        // Only key presence matters; when both privateOnly and companyOnly are present,
        // privateOnly wins.
        String owner = "allOwners";
        if(query.containsKey("privateOnly")) {
            owner = "privateOnly";
        } else if(query.containsKey("companyOnly")) {
            owner = "companyOnly";
        }

        ownerFilter = new OwnerFilter(owner);
        ownerFilter.setLabel(context.getString(R.string.owner));
        filters.add(ownerFilter);

        if(query.containsKey("sortByPrice")) {
            sortFilter = new SortFilter("sortByPrice");
        } else {
            sortFilter = new SortFilter();
        }

        sortFilter.setLabel(context.getString(R.string.sort_by));
        filters.add(sortFilter);

        // Presence of the key turns the option on, whatever value it holds.
        boolean withImagesOnly = query.containsKey("withImagesOnly");
        withImagesFilter = new BooleanFilter("withImagesOnly", withImagesOnly);
        withImagesFilter.setLabel(context.getString(R.string.with_photo));
        filters.add(withImagesFilter);

        boolean byTitle = query.containsKey("byTitle");
        byTitleFilter = new BooleanFilter("byTitle", byTitle);
        byTitleFilter.setLabel(context.getString(R.string.search_by_title));
        filters.add(byTitleFilter);
    }

    /**
     * Only views of filters currently in the list are detached, so metroFilter is skipped unless
     * something else added it.
     */
    public void resetFilters() {
        // Detach the view of each filter
        for(BaseFilter filter: filters) {
            filter.detachView();
        }
    }
}
