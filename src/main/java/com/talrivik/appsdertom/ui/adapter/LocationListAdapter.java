package com.talrivik.appsdertom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.LocationNode;
import com.talrivik.appsdertom.ui.view.LocationSearchItemView;

import java.util.List;

/**
 * filteredItems, when set, replaces everything else; otherwise filteredRegions is shown, preceded
 * by a null "all" row when showAllOption is on.
 */
public class LocationListAdapter extends BaseAdapter {

    private boolean showAllOption;
    private List regions;
    private List filteredRegions;
    private List filteredItems;
    /**
     * setQuery sets mode 2, which isSearchMode reports; setRegions and an empty setItems set mode
     * 1.
     */
    private int mode;

    private boolean showSelection;
    private String selectedTitle;
    private String selectedName;
    private String query;

    @Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

    public LocationListAdapter(boolean allOption) {
        showAllOption = allOption;
    }

    public LocationListAdapter setRegions(List regions) {
        this.regions = regions;
        // Starts unfiltered, so the region list itself is shown.
        filteredRegions = this.regions;
        setMode(1);
        return this;
    }

    private void setMode(int m) {
        if(this.mode != m)
            this.mode = m;
    }
    public void setSelection(boolean narrow, String title, String name) {
        showSelection = narrow;
        selectedTitle = title;
        selectedName = name;
    }

    /**
     * A null or empty list falls back to all regions; filteredItems is dropped either way.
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

    public boolean isSearchMode() {
        return mode == 2;
    }

    public boolean hasFilteredItems() {
        return filteredItems != null;
    }

	@Override
	public int getCount() {
	    if(filteredItems != null) {
	        return filteredItems.size();
        } else if(filteredRegions != null) {
            // The "all" row adds one: 5 regions give 6 rows.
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
            // Position 0 is the "all" row and yields null.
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
                Context context = viewGroup.getContext();
                // The ids found below come from this view, not a layout resource.
                LocationSearchItemView itemView = new LocationSearchItemView(context);
                view = itemView;
        }

        LocationNode item = getItemAt(position);
        TextView text = (TextView) view.findViewById(R.id.first_line_text);
        // Color and checked state are set in both branches so recycled rows drop old highlights.
        // The parent must be a ListView.
        if(showSelection) {
            // The "all" row is marked when nothing is selected in mode 1, or when in mode 2 the
            // selected title equals the query; other rows match their id against either selected
            // value.
            if (item == null && mode == 1 && selectedName == null && selectedTitle == null ||
                item == null && mode == 2 && selectedName == null && selectedTitle != null && selectedTitle.equals(query)||
                item != null && item.id.equals(selectedName) ||
                item != null && item.id.equals(selectedTitle)) {
                text.setTextColor(viewGroup.getContext().getResources().getColor(R.color.blue));
                ((ListView) viewGroup).setItemChecked(position, true);
            } else {
                text.setTextColor(viewGroup.getContext().getResources().getColor(R.color.black_grey));
                ((ListView) viewGroup).setItemChecked(position, false);
            }
        }
        // Row 0 is a label only in region mode with the "all" option; otherwise the item's own
        // name is used.
        if (filteredItems == null && showAllOption && position == 0) {
            text.setText(mode == 1 ? R.string.whole_russia : R.string.not_important);
        } else {
            text.setText(item.getName());
        }
        TextView childText = (TextView) view.findViewById(R.id.second_line_text);
        // Parent names appear only in filtered results, for inactive items that have a parent.
        if(hasFilteredItems() && item != null && !item.hasChildren && item.parent != null) {
            childText.setVisibility(View.VISIBLE);
            childText.setText(item.parent.getName());
        } else {
            childText.setVisibility(View.GONE);
        }

		return view;
	}

    public LocationListAdapter setFilteredItems(List filteredItems2) {
        filteredItems = filteredItems2;
        return this;
    }

    public boolean isItemsEmpty() {
        // Checks filteredRegions only; filteredItems has no effect here.
        return (filteredRegions == null || filteredRegions.isEmpty());
    }

    public void setQuery(String query) {
        this.query = query;
        setMode(2);
    }
}
