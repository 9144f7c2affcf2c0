/*
 * Turns a list of Advert objects into ListView rows, each with title, optional price, a metro or
 * location line, date, first image, a premium background and a gray overlay for inactive adverts.
 * Rows are inflated once and then recycled, with their child views cached in an AdvertViewHolder
 * stored as the view tag. More pages are merged in through appendPage, which also keeps the newest
 * page's stamp for the caller to read back with getLastStamp.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.ItemPage;
import com.talrivik.appsdertom.util.DateFormatter;
import com.talrivik.appsdertom.util.LayoutConstants;

import java.util.List;

public class AdvertListAdapter extends BaseAdapter {

    /**
     * Backing list of Advert items; appendPage adds to it in place, so the list given to either
     * constructor must accept addAll.
     */
    private List adverts;
    private long lastStamp;
    private boolean showDescription;
    private boolean showMetro;

    @Override
    public Object getItem(int position) {
        return getAdvert(position);
    }

    public AdvertListAdapter(ItemPage itemPage, boolean showDescription, boolean showMetro) {
        adverts = itemPage.items;
        // The list-only constructor leaves lastStamp at 0.
        lastStamp = itemPage.lastStamp;
        this.showDescription = showDescription;
        this.showMetro = showMetro;
    }

    public AdvertListAdapter(List adverts, boolean showDescription, boolean showMetro) {
        this.adverts = adverts;
        this.showDescription = showDescription;
        this.showMetro = showMetro;
    }

    @Override
    public int getCount() {
        return adverts.size();
    }

    /**
     * Casts the raw list entry, so any element that is not an Advert throws ClassCastException
     * here.
     */
    public Advert getAdvert(int position) {
        return (Advert) adverts.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are plain positions; appended pages go to the end, so earlier rows keep their ids.
        return position;
    }

    /**
     * Adds to the existing list in place and replaces lastStamp with the newest page's.
     */
    public void appendPage(ItemPage page) {
        adverts.addAll(page.items);
        lastStamp = page.lastStamp;
        notifyDataSetChanged();
    }

    public long getLastStamp() {
        return lastStamp;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AdvertViewHolder holder = null;
        // Only a freshly inflated row gets a new holder; a recycled view already carries one in
        // its tag, which is read back just below.
        if(null == view) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.adverts_list_item, viewGroup, false);
            holder = new AdvertViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.view_title);
            holder.price = (TextView) view.findViewById(R.id.view_price);
            holder.city = (TextView) view.findViewById(R.id.view_city);
            holder.date = (TextView) view.findViewById(R.id.view_date);
            holder.grayLayer = view.findViewById(R.id.gray_layer);
            view.setTag(holder);
        }
        holder = (AdvertViewHolder) view.getTag();
        Advert advert = (Advert) adverts.get(position);
        holder.title.setText(advert.title);
        // With no price info the price view is hidden, so a recycled row never keeps an earlier
        // advert's price.
        if(advert.priceInfo != null) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(advert.priceInfo.getFormattedPrice());
        } else {
            holder.price.setVisibility(View.GONE);
        }
        String descriptionText = null;
        // Metro wins over location: with showMetro true the location is never used, even if
        // showDescription is also true. Example: showMetro false, showDescription true and
        // locationName "Center" give "Center"; with both flags false the line stays hidden.
        if (showMetro) {
            if (!TextUtils.isEmpty(advert.metroName)) {
                descriptionText = viewGroup.getContext().getString(R.string.metro_prefix) + advert.metroName;
            }
        } else {
            if (showDescription && !TextUtils.isEmpty(advert.locationName)) {
                descriptionText = advert.locationName;
            }
        }
        if(!TextUtils.isEmpty(descriptionText)) {
            holder.city.setVisibility(View.VISIBLE);
            holder.city.setText(descriptionText);
        } else {
            holder.city.setVisibility(View.GONE);
        }
        // The stored timestamp is multiplied by 1000 in long arithmetic before formatting, so a
        // value of 60 reaches DateFormatter as 60000.
        holder.date.setText(DateFormatter.formatDate(viewGroup.getContext(), advert.timestamp * 1000L));

        // Only the first image is loaded, at a size picked from LayoutConstants.columns; with no
        // images a null URI is passed, so the loader is still called for this view.
        if (advert.images == null || advert.images.isEmpty()) {
            ImageLoader.getInstance().displayImage(null, holder.image);
        } else {
            ImageLoader.getInstance().displayImage(advert.images.get(0).getUrlForWidth(LayoutConstants.columns), holder.image);
        }

        // highlight premium adverts
        List<String> services = advert.services;
        if (services != null && services.contains("4")) {
            view.setBackgroundResource(R.drawable.bg_premium_states);
        } else {
            // Resource 0 clears the background, so a recycled row that was premium does not keep
            // that look.
            view.setBackgroundResource(0);
        }
        // A null status counts as active: the overlay shows only for a status that is set and is
        // not ACTIVE.
        if(null != advert.status && !advert.status.equals(AdStatus.ACTIVE))
            holder.grayLayer.setVisibility(View.VISIBLE);
		else
			holder.grayLayer.setVisibility(View.GONE);

        return view;
    }
}
