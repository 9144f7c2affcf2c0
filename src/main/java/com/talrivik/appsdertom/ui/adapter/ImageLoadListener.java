package com.talrivik.appsdertom.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Passes each callback on to the adapter's optional listener; the three-argument callbacks also
 * hide this page's progress view.
 */
class ImageLoadListener implements ImageLoadingListener {
    private final View progressView;
    final ImagePagerAdapter owner;

    ImageLoadListener(ImagePagerAdapter imagePagerAdapter, View view) {
        owner = imagePagerAdapter;
        progressView = view;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        // The listener is read at call time, so one set after the page was built still receives
        // events.
        if(owner.listener != null)
            owner.listener.onLoadingStarted(s, view);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        if(owner.listener != null)
            owner.listener.onLoadingCancelled(s, view);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // Hidden here and on the bitmap callback, so the progress view goes away on both outcomes.
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.onLoadingFailed(s, view, failReason);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.onLoadingComplete(s, view, bitmap);
    }
}
