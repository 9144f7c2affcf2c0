/*
 * Lists saved searches as rows with title, optional description, creation date and an indicator
 * for searches that have updates. Rows are recycled, with child views cached in a
 * SavedSearchViewHolder tag, and the updated state is looked up in SavedSearchFavorites for each
 * row as it is drawn.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.db.model.SearchParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists saved searches; row ids are each search's id, not its position.
 */
public class SavedSearchAdapter extends BaseAdapter {

    private List searches;

    @Override
    public Object getItem(int position) {
        return getSearch(position);
    }

    public SavedSearchAdapter(List searches) {
        this.searches = searches;
    }

    @Override
    public int getCount() {
        return searches.size();
    }

    public SearchParams getSearch(int position) {
        // Casts the raw entry, so the list must hold only SearchParams.
        return (SearchParams) searches.get(position);
    }
    @Override
    public long getItemId(int position) {
        return ((SearchParams) searches.get(position)).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SavedSearchViewHolder holder = null;
        // Only new rows get a holder; recycled rows reuse the one stored in their tag.
        if(null == view) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.saved_search_item, viewGroup, false);
            holder = new SavedSearchViewHolder();
            holder.title = (TextView) view.findViewById(R.id.view_title);
            holder.description = (TextView) view.findViewById(R.id.view_description);
            holder.date = (TextView) view.findViewById(R.id.view_date);
            holder.updatesIndicator = (ImageView) view.findViewById(R.id.updates_indicator);
            view.setTag(holder);
        }
        holder = (SavedSearchViewHolder) view.getTag();
        SearchParams search = (SearchParams) searches.get(position);
        holder.title.setText(search.title);
        // Looked up afresh for each row, so a change in the updated ids shows the next time the
        // row is drawn.
        boolean updated = SavedSearchFavorites.getInstance().getUpdatedIds().contains(search.id);
        holder.updatesIndicator.setVisibility(updated ? View.VISIBLE : View.GONE);
        // Null and empty descriptions both hide the line.
        if(TextUtils.isEmpty(search.description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(search.description);
        }

        // A new formatter is made for each row and uses the default time zone; a created value of
        // 0 prints 01.01.1970 in a UTC zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        // created is read as epoch milliseconds by the Date constructor.
        holder.date.setText(formatter.format(new Date(search.created)));
        return view;
    }
}
