/*
 * Represents one photo cell in an upload grid. It pairs a local image source with the upload
 * request that sends it and, once that request succeeds, with the server value it returned.
 * createView inflates the cell, starts a background bitmap load unless a bitmap is still held, and
 * wires the close button with this item as its tag. The show, hide, setValue and bitmap callbacks
 * act on those views, so createView must run before them. Only source, value and id are written to
 * a parcel.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.util.BitmapCallback;
import com.talrivik.appsdertom.util.BitmapLoadTask;

import java.lang.ref.WeakReference;

public class GridImageItem implements Parcelable, BitmapCallback {
    public static final Creator CREATOR = new GridImageItemCreator();
    /**
     * Weakly held so the bitmap can be reclaimed; a cleared reference makes the next createView
     * load it again.
     */
    private WeakReference bitmapRef;
    private ImageButton closeButton;
    private ImageView contentImage;
    /**
     * The request id, matched against the async_request_id tag when the upload answers.
     */
    private int id;
    private View progressLayer;
    ApiRequestTask request;
    /**
     * Survives view recreation: createView shows the close button again when this is set.
     */
    private boolean selected;
    private String sourceId;
    /**
     * Empty until the upload succeeds; an empty value marks the upload as unfinished.
     */
    String value;

    public GridImageItem(String sourceId, ApiRequestTask request) {
        this.sourceId = sourceId;
        this.request = request;
        id = request.getRequestId();
    }

    public int getId() {
        return id;
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setFocusable(false);
        // The padding size is read through the progress layer's context, since the item keeps no
        // context of its own.
        int padding = progressLayer.getContext().getResources().
                getDimensionPixelSize(R.dimen.main_padding);
        contentImage.setPadding(padding, padding, padding, padding);
        selected = true;
    }

    public void hideCloseButton() {
        // The guard makes repeated hides do nothing and skips items that were never selected.
        if (selected) {
            closeButton.setVisibility(View.INVISIBLE);
            contentImage.setPadding(0, 0, 0, 0);
            selected = false;
        }
    }

    public void setValue(String result) {
        progressLayer.setVisibility(View.GONE);
        value = result;
    }

    public View createView(Context context, View.OnClickListener onCloseListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
        progressLayer = view.findViewById(R.id.progress_layer);
        if (!TextUtils.isEmpty(value))
            progressLayer.setVisibility(View.GONE);
        contentImage = (ImageView) view.findViewById(R.id.content_image);
        if (bitmapRef == null || bitmapRef.get() == null) {
            contentImage.setImageResource(R.drawable.no_image);
            // Loads from the source id on a parallel task; onBitmapLoaded receives the result.
            new BitmapLoadTask(this).executeInParallel(sourceId);
        } else {
            contentImage.setImageBitmap((Bitmap) bitmapRef.get());
        }
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(onCloseListener);
        closeButton.setTag(this);
        if (selected)
            showCloseButton();
        return view;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The bitmap is set on the image view created most recently for this item.
        bitmapRef = new WeakReference(bitmap);
        contentImage.setImageBitmap(bitmap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor's read order: source, value, id.
        parcel.writeString(sourceId);
        parcel.writeString(value);
        parcel.writeInt(id);
    }

    /**
     * Items restored this way have no request and no bitmap, so they reload their image on the
     * next createView.
     */
    GridImageItem(Parcel parcel) {
        sourceId = parcel.readString();
        value = parcel.readString();
        id = parcel.readInt();
    }
}
