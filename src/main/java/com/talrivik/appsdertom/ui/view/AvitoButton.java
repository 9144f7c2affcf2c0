/*
 * Button that loads its font from the app's assets, using the path given in its typeface XML
 * attribute. With no path set it keeps the default font.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.talrivik.appsdertom.R;

public class AvitoButton extends Button {
	
	public AvitoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context, attrs);
	}
	
	public AvitoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context, attrs);
	}
	
	private void applyTypeface(Context context, AttributeSet attrs) {
		// Skipped in the layout editor's preview, where app assets are not loaded.
		if (!this.isInEditMode()) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvitoButton);
			final String typefaceAssetPath = a.getString(R.styleable.AvitoButton_typeface);
			// The path string is already read out, so the array can be recycled before use.
			a.recycle();

			if (!TextUtils.isEmpty(typefaceAssetPath)) {
				// Each button creates its own Typeface from the asset.
				Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
				setTypeface(typeface);
			}
		}
	}
}
