/*
 * Base list activity that reports each start and stop to an analytics session and to the
 * application object. It initializes the application on start while the application reports that
 * it is not initialized. It also records whether it is currently resumed.
 */
package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.app.SherlockListActivity;
import com.talrivik.appsdertom.AvitoApp;
import com.flurry.android.FlurryAgent;

public class TrackedListActivity extends SherlockListActivity {
	private boolean resumed;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		AvitoApp.getInstance().onActivityStarted();
		// The check skips initialization on every start after it has been done once.
		if(!AvitoApp.getInstance().isInitialized())
			AvitoApp.getInstance().initialize();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		AvitoApp.getInstance().onActivityStopped();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		FlurryAgent.onPageView();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * True only between onResume and onPause.
	 */
	protected boolean isActivityResumed() {
		return resumed;
	}
}
