package com.talrivik.appsdertom.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Passes each callback on to the adapter's optional listener; the three-argument callbacks also
 * hide this page's progress view.
 */
class ImageLoadListener implements com.c.a.b.a.e {
    private final View progressView;
    final ImagePagerAdapter owner;

    ImageLoadListener(ImagePagerAdapter imagePagerAdapter, View view) {
        owner = imagePagerAdapter;
        progressView = view;
    }

    @Override
    public void a(String s, View view) {
        // The listener is read at call time, so one set after the page was built still receives
        // events.
        if(owner.listener != null)
            owner.listener.a(s, view);
    }

    @Override
    public void b(String s, View view) {
        if(owner.listener != null)
            owner.listener.b(s, view);
    }

    @Override
    public void a(String s, View view, com.c.a.b.a.b failReason) {
        // Hidden here and on the bitmap callback, so the progress view goes away on both outcomes.
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.a(s, view, failReason);
    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        progressView.setVisibility(View.GONE);
        if(owner.listener != null)
            owner.listener.a(s, view, bitmap);
    }
}
