/*
 * Decodes an image file into a downsampled thumbnail turned upright by its EXIF orientation, then
 * hands it to a BitmapCallback. doInBackground takes the file path as its first parameter and
 * calls decodeBitmap. onPostExecute passes the result to deliverBitmap, which drops it if the task
 * was cancelled or nothing was decoded. File and read errors are logged, and the result stays null
 * or unrotated.
 */
package com.talrivik.appsdertom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.talrivik.appsdertom.api.request.ExecutableTask;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Task required for loading bitmap for ImageView or a view in the list. 
 * 
 */
public class BitmapLoadTask extends ExecutableTask {

    private static final String logTag = BitmapLoadTask.class.getSimpleName();
    
    private BitmapCallback callback;
    
    @Override
    protected Object doInBackground(Object... params) {
        return decodeBitmap((String) params[0]);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }

    public BitmapLoadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    protected Bitmap decodeBitmap(String... uri) {

        String currentPath = uri[0];

        Bitmap result = null;
        try {

            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            // The first pass reads only the image size, so the sample factor can be chosen without
            // loading any pixels.
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPath, bmpOptions);
            // The thumbnail target is a third of LayoutConstants.maxImageSize, and the factor uses
            // integer division. For example, a 3000 px wide image with maxImageSize 900 gives a
            // target of 300 and a sample size of 10, while an image narrower than the target gives
            // 0.
            final int thumbnailSize = LayoutConstants.maxImageSize / 3;
            int photoW = bmpOptions.outWidth;
            int scaleFactor = photoW / thumbnailSize;

            bmpOptions.inJustDecodeBounds = false;
            bmpOptions.inSampleSize = scaleFactor;
            bmpOptions.inPurgeable = true;

            result = BitmapFactory.decodeFile(currentPath, bmpOptions);
            
            // Reads the EXIF orientation tag from the file. Each matching value replaces result
            // with a rotated copy; any other value keeps the decoded bitmap as it is.
            ExifInterface exif = new ExifInterface(currentPath);

            if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) { // ORIENTATION_ROTATE_90

                result = ImageUtils.rotateBitmap(result, 90);

            } else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) { // ORIENTATION_ROTATE_270

                result = ImageUtils.rotateBitmap(result, 270);

            } else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) { // ORIENTATION_ROTATE_180

                result = ImageUtils.rotateBitmap(result, 180);

            }

        } catch (FileNotFoundException e) {
            Log.d(logTag, "an FileNotFoundException in LoadBitmapAsyncTask", e);
        } catch (IOException e) {
            Log.d(logTag, "an IOException in LoadBitmapAsyncTask", e);
        }

        return result;
    }

    /**
     * The callback runs only for a non-null bitmap and only while the task has not been cancelled.
     */
    protected void deliverBitmap(Bitmap result) {
        if (!isCancelled() && callback != null && result != null) {
            callback.onBitmapLoaded(result);
        }
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	Log.d(logTag, "LoadBitmapAsyncTask, onCancelled");
    }

}
