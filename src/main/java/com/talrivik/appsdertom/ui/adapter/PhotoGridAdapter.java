/*
 * Backs a photo grid in which each image is uploaded as soon as it is added. While fewer than
 * maxCount items are held, an extra add-photo cell sits at position 0 and every item index shifts
 * by one. Upload answers come back through the result dispatcher, which this adapter registers
 * with, and are matched to items by request id. A success stores the server value, and a failure
 * drops the item. A long press shows an item's close button, and clicking that button cancels the
 * upload and removes the item. The values feed request parameters, and the list can be kept in a
 * Bundle.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.BitmapDecodeException;
import com.talrivik.appsdertom.api.request.ImageUploadRequest;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;
import com.talrivik.appsdertom.ui.view.AvitoImageView;
import com.talrivik.appsdertom.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PhotoGridAdapter extends BaseAdapter implements
        View.OnClickListener, AdapterView.OnItemLongClickListener,
        ResponseCallback {
    private ErrorReporter errorReporter;
    private AvitoImageView addView;
    private ArrayList items;
    /**
     * Defaults to 5; setMaxCount changes it.
     */
    private int maxCount = 5;
    private ResultDispatcher resultDispatcher;

    public PhotoGridAdapter(Activity activity) {
        errorReporter = ErrorReporter.forActivity(activity);
        items = new ArrayList();
        resultDispatcher = ResultDispatcher.getInstance();
        resultDispatcher.setCallback(this);
    }

    @Override
    public int getCount() {
        int realCount = items.size();
        // For example, with maxCount 5, three items give four cells (the add cell plus three), and
        // five items give five cells with no add cell.
        return realCount < maxCount ? realCount + 1 : realCount;
    }

    public GridImageItem getGridItem(int position) {
        // With room left, position 0 is the add cell and later positions move down one; for
        // example, with two items, position 2 maps to index 1.
        if (items.size() < maxCount) {
            if (position == 0)
                return null;
            position--;
        }
        return (GridImageItem) items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGridItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridImageItem item = getGridItem(position);
        if (item == null) {
            // One add view is created lazily and reused for every call. convertView is not used,
            // so item views are inflated anew each time.
            if (addView == null) {
                addView = new AvitoImageView(parent.getContext());
                addView.setImageResource(R.drawable.add_photo_box);
            }
            return addView;
        } else {
            return item.createView(parent.getContext(), this);
        }
    }

    public void addImage(String source) {
        // The dispatcher is the upload's callback, so the answer reaches onSuccess or onFailure
        // here with the request id in its tags.
        ImageUploadRequest request = ApiService.getInstance().uploadImage(resultDispatcher, source);
        GridImageItem item = new GridImageItem(source, request);
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onFailure(RequestType requestType, Exception exception,
                          TreeMap requestTags) {
        // The tag holds the id as a string; findItemByRequestId parses it to an int.
        String id = (String) requestTags.get("async_request_id");
        GridImageItem item = findItemByRequestId(id);
        // When no item matches, removing null leaves the list unchanged.
        items.remove(item);
        notifyDataSetChanged();
        // Decode failures show a fixed message; every other error goes to the error reporter.
        if (exception instanceof BitmapDecodeException)
            Toast.makeText(AvitoApp.getInstance(), R.string.image_processing_error,
                    Toast.LENGTH_LONG).show();
        else
            errorReporter.reportError(exception);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result,
                          TreeMap requestTags) {
        String id = (String) requestTags.get("async_request_id");
        GridImageItem item = findItemByRequestId(id);
        // An answer whose item is gone, for example one closed before its upload ended, is
        // ignored.
        if (item != null)
            item.setValue(result.toString());
    }

    private GridImageItem findItemByRequestId(String id) {
        // Returns null when no item carries the id.
        int realId = Integer.parseInt(id);
        GridImageItem result = null;
        for (Object o : items) {
            result = (GridImageItem) o;
            if (result.getId() == realId)
                return result;
            else
                result = null;
        }
        return result;
    }

    public void setMaxCount(int count) {
        maxCount = count;
        // Trims from the end, so the most recently added items go first; for example, seven items
        // and a new limit of 5 lose the last two.
        if (items.size() > count) {
            while (items.size() > count)
                items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View itemView,
                                   int position, long id) {
        // The add cell returns false, so its long press is not consumed.
        boolean result = false;
        GridImageItem item = getGridItem(position);
        if (item != null) {
            item.showCloseButton();
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Close buttons carry their item as the tag, which createView sets.
        Object item = view.getTag();
        if (item != null) {
            if (item instanceof GridImageItem) {
                GridImageItem image = (GridImageItem) item;
                // Restored items have a null request, so this check skips cancelling them.
                if (image.request != null && !image.request.isFinished())
                    image.request.cancel(true);
                items.remove(image);
                notifyDataSetChanged();
            }
        }
    }

    public boolean hasImages() {
        return !items.isEmpty();
    }

    public Map getImagesParams() {
        Map result = new HashMap(items.size());
        for (int i = 0; i < items.size(); i++) {
            // Indexes below 10 are padded to two digits: index 3 gives images[a03], and index 12
            // gives images[a12].
            result.put(
                    "images[a" + (i < 10 ? ("0" + i) : Integer.valueOf(i)) + "]",
                    ((GridImageItem) items.get(i)).value);
        }
        return result;
    }

    public boolean hasUnfinishedUploads() {
        boolean result = false;
        for (Object o : items) {
            // Any empty value makes the result true; an empty list gives false.
            result |= TextUtils.isEmpty(((GridImageItem) o).value);
        }
        return result;
    }

    public void saveState(Bundle bundle) {
        if (bundle != null) {
            synchronized (items) {
                // Nothing is written for an empty list, so restoreState then finds no key.
                if (items != null && items.size() > 0)
                    bundle.putParcelableArrayList("list_of_images", items);
            }
        }
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("list_of_images")) {
            ArrayList savedItems = bundle.getParcelableArrayList("list_of_images");
            // Restored items are added after any items already held.
            items.addAll(savedItems);
        }
    }
}
