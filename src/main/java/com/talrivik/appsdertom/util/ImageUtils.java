/*
 * Image helpers: resolving a picked image Uri to a file path, and rotating a bitmap.
 */
package com.talrivik.appsdertom.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public final class ImageUtils {
	
	/**
	 * For content Uris, queries the MediaStore DATA column and uses the first row's value. For
	 * file Uris, returns the Uri's path. Any other scheme, or an empty cursor, gives null. The
	 * cursor is closed in finally even if the column lookup throws.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = null;
		
		if ("content".equals(uri.getScheme())) {
			context.getContentResolver().notifyChange(uri, null);
			String[] pathColumn = new String[] {
				MediaStore.Images.ImageColumns.DATA
			};
			
			Cursor cursor = context.getContentResolver().query(uri, pathColumn, null, null, null);
			try {
				int imagePathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				if (cursor.moveToNext()) {
					path = cursor.getString(imagePathIndex);
				}
			} finally {
				cursor.close();
			}
		} else if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		}
		
		return path;
	}
	
	public static Bitmap rotateBitmap(Bitmap src, int degrees){
		int width = src.getWidth();
		int height = src.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}
}
