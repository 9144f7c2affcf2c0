/*
 * Opens the full-screen photo gallery when the user single-taps an advert photo, passing the large
 * image list and the pager's current page.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.ImageSize;
import com.flurry.android.FlurryAgent;

class AdvertDetailsTapListener extends GestureDetector.SimpleOnGestureListener {
    final AdvertDetailsActivity activity;

    AdvertDetailsTapListener(AdvertDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // The gallery opens only when isImageCached() reports true; otherwise a long toast shows
        // the network-unavailable message and nothing is launched.
        if(activity.isImageCached()) {
            Intent intent = new Intent(activity.getApplicationContext(), PhotoGalleryActivity.class);
            intent.putExtra("images", activity.advert.getImagesForSize(ImageSize.LARGE));
            intent.putExtra("image_position", activity.photoPager.getCurrentItem());

            // Send logs to flurry
            FlurryAgent.logEvent("GoToFullScreenPhoto");

            // Request code 1126 tags the gallery's result when it comes back to the activity.
            activity.startActivityForResult(intent, 1126);
        } else {
            Toast.makeText(activity, R.string.network_unavailable_message, Toast.LENGTH_LONG).show();
        }

        return true;
    }
}
