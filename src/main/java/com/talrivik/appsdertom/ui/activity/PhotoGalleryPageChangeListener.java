package com.talrivik.appsdertom.ui.activity;

import android.support.v4.view.bo;

class PhotoGalleryPageChangeListener extends bo {
    final PhotoGalleryActivity activity;

    PhotoGalleryPageChangeListener(PhotoGalleryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        // Stores the page under image_position, the key the gallery is launched with.
        activity.getIntent().putExtra("image_position", position);
    }
}
