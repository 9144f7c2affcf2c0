/*
 * Serves a one-level category picker: the rows are an "all" entry followed by the children of the
 * selected category, as Category.filterByParent returns them. A single shared instance is kept,
 * replaced each time create is called and handed out by getInstance. Changing the selection
 * refills the child list and notifies the list to redraw.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.Category;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends BaseAdapter {

    private static CategoryAdapter instance;
    private List categories;
    private List subcategories;
    private String selectedCategory;

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    /**
     * Returns null until create has run at least once.
     */
    public static CategoryAdapter getInstance() {
        return instance;
    }

    public static CategoryAdapter create(List categories) {
        synchronized (CategoryAdapter.class) {
            // Each call replaces the shared instance; earlier adapters stay usable, but
            // getInstance no longer returns them.
            instance = new CategoryAdapter(categories);
        }
        return instance;
    }

    private CategoryAdapter(List categories) {
        this.categories = categories;
        subcategories = new ArrayList();
        setSelectedCategory(null);
    }

    public void setSelectedCategory(String id) {
        selectedCategory = id;
        subcategories.clear();
        // The same subcategories list object is refilled rather than replaced.
        subcategories.addAll(Category.filterByParent(categories, id));
        notifyDataSetChanged();
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public boolean hasSubcategories() {
        // False with no selection even when the list is non-empty, so row 0 then reads
        // all_categories.
        return (selectedCategory != null && !subcategories.isEmpty());
    }

    @Override
    public int getCount() {
        // One extra row for the "all" entry at position 0; with 3 children the count is 4, and
        // position 2 maps to the child at index 1.
        return subcategories.size() + 1;
    }

    public Category getCategory(int position) {
        // Position 0 returns null, which stands for the "all" entry.
        return (position == 0) ? null : (Category) subcategories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.list_item_category, viewGroup, false);
        }
        TextView text = (TextView) view.findViewById(R.id.text);
        if(position == 0) {
            text.setText(hasSubcategories() ? R.string.all_subcategories : R.string.all_categories);
        } else {
            Category item = getCategory(position);
            text.setText(item.name);
        }
        return view;
    }

}
