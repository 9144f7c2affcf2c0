/*
 * Feeds a ViewPager one page per image URL. Each page is a FrameLayout holding the image, zoomable
 * when useZoom is set, with a progress view stacked above it; the shared image loader fills the
 * image, and an ImageLoadListener hides the progress view when loading ends. Pages are added to
 * the container when instantiated and removed when destroyed.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivik.appsdertom.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImagePagerAdapter extends PagerAdapter {
    
    /**
     * Shared by every instance: results are cached in memory and on disc, and the view is cleared
     * before each load.
     */
    private static DisplayImageOptions displayOptions;
    
    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.resetViewBeforeLoading();
        displayOptions = builder.build();
    }
    
    private String[] imageUrls;
    private boolean useZoom;
    /**
     * Optional and may be null; package-visible so ImageLoadListener can forward events to it.
     */
    ImageLoadingListener listener;

    public ImagePagerAdapter(String[] urls) {
        this(urls, false);
    }

    public ImagePagerAdapter(String[] urls, boolean useZoom) {
        this.imageUrls = urls;
        this.useZoom = useZoom;
    }

    public ImagePagerAdapter(String[] urls, boolean useZoom, ImageLoadingListener listener) {
        this(urls, useZoom);
        this.listener = listener;        
    }
    
    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page layout itself, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout layout = new FrameLayout(container.getContext());
        ImageView image = null;
        if(useZoom) {
            ImageViewTouch imageView = new ImageViewTouch(container.getContext());
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            image = imageView;
        } else {
            image = new ImageView(container.getContext());
        }
        layout.addView(image);

        // Inflated without a parent and added second, so it is drawn over the image until the
        // listener hides it.
        View progress = LayoutInflater.from(container.getContext()).inflate(R.layout.pending_view, null);
        layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String imageUrl = imageUrls[position];
        // A new listener per page ties this page's progress view to its own load.
        ImageLoader.getInstance().displayImage(imageUrl, image, displayOptions, new ImageLoadListener(this, progress));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
