package com.talrivik.appsdertom.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivik.appsdertom.R;
import com.c.a.b.d_2;

import a.a.a.a.a.a_2;
import a.a.a.a.a.j;

/**
 * Pages are FrameLayouts holding an image with the pending view over it.
 */
public class ImagePagerAdapter extends PagerAdapter {
    
    /**
     * Built once in a static initializer and shared by every instance and page.
     */
    private static d_2 displayOptions;
    
    static {
        com.c.a.b.f builder = new com.c.a.b.f();
        builder.b();
        builder.c();
        builder.a();
        displayOptions = builder.d();
    }
    
    private String[] imageUrls;
    private boolean useZoom;
    com.c.a.b.a.e listener;

    public ImagePagerAdapter(String[] urls) {
        this(urls, false);
    }

    public ImagePagerAdapter(String[] urls, boolean useZoom) {
        this.imageUrls = urls;
        this.useZoom = useZoom;
    }

    public ImagePagerAdapter(String[] urls, boolean useZoom, com.c.a.b.a.e listener) {
        this(urls, useZoom);
        this.listener = listener;        
    }
    
    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The returned layout is the page key; isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        FrameLayout layout = new FrameLayout(view.getContext());
        ImageView image = null;
        if(useZoom) {
            a_2 imageView = new a_2(view.getContext());
            imageView.setDisplayType(j.FIT_TO_SCREEN);
            image = imageView;
        } else {
            image = new ImageView(view.getContext());
        }
        // Added before the progress view, so the progress view draws on top.
        layout.addView(image);

        // Inflated without a parent; the explicit params below set its size and centering.
        View progress = LayoutInflater.from(view.getContext()).inflate(R.layout.pending_view, null);
        layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String imageUrl = imageUrls[position];
        // Each page gets its own listener bound to its own progress view.
        com.c.a.b.g.a().a(imageUrl, image, displayOptions, new ImageLoadListener(this, progress));
        view.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // Removes the same layout that instantiateItem returned as the key.
        view.removeView((View) object);
    }
}
