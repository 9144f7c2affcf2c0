/*
 * Backs a location chooser that shows either a list of regions or, when set, a separate list of
 * search results. In region mode an optional leading null row stands for the "all" choice; search
 * results never get it. The mode field and openedRegionId decide that row's label and whether it
 * is highlighted, while setSelection drives the highlighting of all rows.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.LocationNode;
import com.talrivik.appsdertom.ui.view.LocationSearchItemView;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private boolean showAllOption;
    /**
     * Full region list, kept so setItems can fall back to it when given nothing.
     */
    private List regions;
    /**
     * Rows shown while filteredItems is null: either the regions or a non-empty list given to
     * setItems.
     */
    private List filteredRegions;
    /**
     * Search results; when not null they replace the region rows entirely.
     */
    private List filteredItems;
    /**
     * openRegion sets mode 2, which isChildLevel reports; setRegions and an empty setItems set
     * mode 1.
     */
    private int mode;

    private boolean showSelection;
    private String selectedParentId;
    private String selectedLocationId;
    private String openedRegionId;

    @Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

    public LocationListAdapter(boolean allOption) {
        showAllOption = allOption;
    }

    public LocationListAdapter setRegions(List regions) {
        this.regions = regions;
        filteredRegions = this.regions;
        setMode(1);
        return this;
    }

    /**
     * Plain assignment with no notifyDataSetChanged, so callers refresh the list themselves.
     */
    private void setMode(int m) {
        if(this.mode != m)
            this.mode = m;
    }
    public void setSelection(boolean highlight, String parentLocationId, String locationId) {
        showSelection = highlight;
        selectedParentId = parentLocationId;
        selectedLocationId = locationId;
    }

    /**
     * A non-empty list replaces the rows without touching mode; null or empty restores the full
     * regions and mode 1. Either way the search results are dropped.
     */
    public LocationListAdapter setItems(List items) {
        if(items != null && !items.isEmpty()) {
            filteredRegions = items;
        } else {
            filteredRegions = regions;
            setMode(1);
        }
        filteredItems = null;
        return this;
    }

    public LocationListAdapter clear() {
        return setItems(null);
    }

    public boolean isChildLevel() {
        return mode == 2;
    }

    public boolean hasFilteredItems() {
        return filteredItems != null;
    }

	@Override
	public int getCount() {
	    // Search results take precedence: 5 regions with the all option give 6 rows, but 3 search
	    // results give exactly 3.
	    if(filteredItems != null) {
	        return filteredItems.size();
        } else if(filteredRegions != null) {
            return filteredRegions.size() + (showAllOption ? 1 : 0);
        } else {
            return 0;
        }
	}

	public LocationNode getItemAt(int position) {
	    if(filteredItems != null) {
	        return (LocationNode) filteredItems.get(position);
        }
        if(showAllOption) {
            // Shifts by one for the all row: position 0 is null and position 3 maps to index 2.
            return (position == 0) ? null : (LocationNode) filteredRegions.get(position - 1);
        } else {
            return (LocationNode) filteredRegions.get(position);
        }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null) {
                // The view is built in code and must contain first_line_text and second_line_text,
                // which are looked up below.
                view = new LocationSearchItemView(viewGroup.getContext());
        }

        LocationNode item = getItemAt(position);
        TextView text = (TextView) view.findViewById(R.id.first_line_text);
        // The casts to ListView mean that with highlighting on, this adapter must be attached to a
        // ListView.
        if(showSelection) {
            // The "all" row is marked when nothing is selected in mode 1, or when in mode 2 the
            // selected parent is the opened region; other rows match their id against either
            // selected value.
            if (item == null && mode == 1 && selectedLocationId == null && selectedParentId == null ||
                item == null && mode == 2 && selectedLocationId == null && selectedParentId != null && selectedParentId.equals(openedRegionId)||
                item != null && item.id.equals(selectedLocationId) ||
                item != null && item.id.equals(selectedParentId)) {
                text.setTextColor(viewGroup.getContext().getResources().getColor(R.color.blue));
                ((ListView) viewGroup).setItemChecked(position, true);
            } else {
                text.setTextColor(viewGroup.getContext().getResources().getColor(R.color.black_grey));
                ((ListView) viewGroup).setItemChecked(position, false);
            }
        }
        // Only the all row takes this branch; its label is whole_russia in mode 1 and
        // not_important otherwise, including mode 0 before any mode is set.
        if (filteredItems == null && showAllOption && position == 0) {
            text.setText(mode == 1 ? R.string.whole_russia : R.string.not_important);
        } else {
            text.setText(item.getName());
        }
        TextView parentNameText = (TextView) view.findViewById(R.id.second_line_text);
        // The parent's name is added only for search results that are leaves with a known parent.
        if(hasFilteredItems() && item != null && !item.hasChildren && item.parent != null) {
            parentNameText.setVisibility(View.VISIBLE);
            parentNameText.setText(item.parent.getName());
        } else {
            parentNameText.setVisibility(View.GONE);
        }

		return view;
	}

    public LocationListAdapter setFilteredItems(List filteredItems) {
        this.filteredItems = filteredItems;
        return this;
    }

    public boolean isItemsEmpty() {
        // Looks at the region rows only, not at search results.
        return (filteredRegions == null || filteredRegions.isEmpty());
    }

    /**
     * Leaves the rows unchanged; it only records which region is open for the all row's highlight
     * rule.
     */
    public void openRegion(String regionId) {
        this.openedRegionId = regionId;
        setMode(2);
    }
}
