/*
 * Records each newly selected page in the activity's own intent under "image_position", the same
 * key the details screen uses to pass the starting page.
 */
package com.talrivik.appsdertom.ui.activity;

import android.support.v4.view.ViewPager;

class PhotoGalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final PhotoGalleryActivity activity;

    PhotoGalleryPageChangeListener(PhotoGalleryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.getIntent().putExtra("image_position", position);
    }
}
