/*
 * Shows the strings from the "images" extra in a full-screen, black ViewPager, starting at
 * "image_position". Back returns the activity's intent as a RESULT_OK result.
 */
package com.talrivik.appsdertom.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.talrivik.appsdertom.ui.adapter.ImagePagerAdapter;
import com.talrivik.appsdertom.util.ErrorReporter;

public class PhotoGalleryActivity extends BaseActivity
{
	private ViewPager viewPager;

	ErrorReporter errorHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		viewPager = new ViewPager(getApplicationContext());
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		Bundle extras = getIntent().getExtras();
		errorHandler = ErrorReporter.forActivity(this);
		final String[] images = extras.getStringArray("images");
		viewPager.setAdapter(new ImagePagerAdapter(images, true, new PhotoGalleryLoadListener(this)));
		// Set after the adapter, because the pager needs pages first; a missing "image_position"
		// reads as 0.
		viewPager.setCurrentItem(extras.getInt("image_position"));
		viewPager.setOnPageChangeListener(new PhotoGalleryPageChangeListener(this));
	}

	@Override
	public void onBackPressed()
	{
		// The launching intent itself is handed back, so the caller gets the same extras.
		setResult(RESULT_OK, getIntent());
		super.onBackPressed();
	}
}
