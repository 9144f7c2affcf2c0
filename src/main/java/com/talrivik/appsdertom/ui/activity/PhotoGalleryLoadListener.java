package com.talrivik.appsdertom.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.talrivik.appsdertom.R;

/**
 * Basic photo loader listener for activity
 */
class PhotoGalleryLoadListener implements com.c.a.b.a.e {
    final PhotoGalleryActivity activity;

    PhotoGalleryLoadListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.c.a.b.a.b failReason) {
        String message;

        // A non-null cause that is an Exception goes to the error handler, and the activity stays
        // open.
        if (failReason.a() != null) {
            if (failReason.a() instanceof Exception) {
                activity.errorHandler.handle((Exception) failReason.a());
                return;
            } else {
                // Any other cause shows its own message.
                message = failReason.a().getMessage();
            }
        } else {
            // Without a cause, the generic photo load error text is shown.
            message = activity.getString(R.string.photo_load_error);
        }

        // Every path that reaches here shows the toast and then closes the gallery.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
