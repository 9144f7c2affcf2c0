package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.app.SherlockActivity;
import com.talrivik.appsdertom.AvitoApp;
import com.flurry.android.FlurryAgent;

/**
 * Base activity class for application
 */
public abstract class BaseActivity extends SherlockActivity {
    /**
     * Logs activity onStart to start flurry session tracking
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Every activity opens a tracking session on start and closes it in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        AvitoApp.getInstance().onActivityStarted();

        // The app is initialized lazily, once, by whichever activity starts first.
        if(!AvitoApp.getInstance().isInitialized()) {
            AvitoApp.getInstance().initialize();
        }
    }

    /**
     * Logs activity onStop to end flurry session tracking
     */
    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);

        AvitoApp.getInstance().onActivityStopped();
    }

    /**
     * Reports a page view
     */
    @Override
    public void onResume() {
        super.onResume();

        FlurryAgent.onPageView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause cancels all pending requests of the shared manager, so a screen must reissue
        // them after resuming.
        AvitoApp.getInstance().getRequestManager().cancelAll();
    }
}
