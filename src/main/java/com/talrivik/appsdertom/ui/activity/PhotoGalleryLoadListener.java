/*
 * Reacts to failed photo loads in the gallery; the start, complete and cancel callbacks do
 * nothing.
 */
package com.talrivik.appsdertom.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.talrivik.appsdertom.R;

/**
 * Basic photo loader listener for activity
 */
class PhotoGalleryLoadListener implements ImageLoadingListener {
    final PhotoGalleryActivity activity;

    PhotoGalleryLoadListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        String message;

        // There are three outcomes: a cause that is an Exception goes to the activity's error
        // handler and the method returns without a toast or finishing; any other Throwable cause,
        // such as an Error, shows its own message; no cause shows the photo_load_error string.
        if (failReason.getCause() != null) {
            if (failReason.getCause() instanceof Exception) {
                activity.errorHandler.reportError((Exception) failReason.getCause());
                return;
            } else {
                message = failReason.getCause().getMessage();
            }
        } else {
            message = activity.getString(R.string.photo_load_error);
        }

        // Both toast cases then close the gallery.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
