/*
 * Global layout values; BitmapLoadTask derives its thumbnail size from maxImageSize.
 */
package com.talrivik.appsdertom.util;

public class LayoutConstants {
	public static int maxImageSize;
	public static int columns;
	public static int itemWidth;
	public static int padding;
	public static float scale;
	
}
