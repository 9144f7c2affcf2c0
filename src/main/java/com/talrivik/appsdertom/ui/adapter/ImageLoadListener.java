/*
 * Image loading callback made for each pager page: it hides that page's progress view when a load
 * completes or fails, and passes every event on to the owning ImagePagerAdapter's listener when
 * one is set.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    /**
     * Hidden only on completion or failure; start and cancel leave it as it is.
     */
    private final View progressView;
    final ImagePagerAdapter owner;

    ImageLoadListener(ImagePagerAdapter imagePagerAdapter, View progressView) {
        owner = imagePagerAdapter;
        this.progressView = progressView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // owner.listener is read at each event, so a listener set on the adapter after this object
        // was made still receives later events.
        if(owner.listener != null)
            owner.listener.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if(owner.listener != null)
            owner.listener.onLoadingCancelled(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.onLoadingFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.onLoadingComplete(imageUri, view, bitmap);
    }
}
