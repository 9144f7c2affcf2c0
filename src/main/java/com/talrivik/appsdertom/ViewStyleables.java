package com.talrivik.appsdertom;

/**
 * The attribute arrays of the custom views, as aapt generates them from res/values/attrs.xml.
 * The views read each attribute by its index in these arrays.
 */
public final class ViewStyleables {
	public static final int[] AvitoButton = R.styleable.AvitoButton;
	public static final int[] ExpandablePanel = R.styleable.ExpandablePanel;

	private ViewStyleables() {
	}
}
