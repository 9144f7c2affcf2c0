/*
 * Holds the state the whole process shares: a static instance reached through getInstance and
 * getAppContext, the receiver for update results, and a count of started activities. onCreate runs
 * first and sets up Parse and the ACRA crash reports. initialize must then run before the HTTP
 * cache, image loader and layout constants are used; isInitialized tells callers whether it has.
 * Activities report each start and stop. That count, with updateSkipped, decides whether a
 * saved-search update runs now or waits until the app is back in the foreground.
 */
package com.talrivik.appsdertom;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.service.ConnectivityReceiver;
import com.talrivik.appsdertom.service.UpdateResultReceiver;
import com.talrivik.appsdertom.util.LayoutConstants;
import com.talrivik.appsdertom.util.NetworkUtils;
import com.talrivik.appsdertom.util.ParseCrashSender;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application object: the process-wide parts the screens, the update service and the
 * connectivity receiver share. Crash reporting starts in onCreate; the rest is set up by
 * initialize, which the first activity to start calls.
 */
@ReportsCrashes(formKey = "")
public class AvitoApp extends Application {

    /**
     * Set in onCreate; getAppContext throws NullPointerException if it is called before then.
     */
    private static AvitoApp instance;

    private UpdateResultReceiver updateResultReceiver;
    private boolean initialized;
    /**
     * Kept by onActivityStarted and onActivityStopped, which must come in pairs. An unpaired call
     * leaves the count off by one, and canUpdateSavedSearches answers wrongly from then on.
     */
    private int startedActivities;
    /**
     * Set when an update could not run and cleared when the service starts; it is checked only
     * when the count goes from 0 to 1.
     */
    private boolean updateSkipped;

    @Override
    public void onCreate() {
        super.onCreate();
        // Parse and ACRA keep their set-up for the whole process, so only the first instance makes
        // it. The Parse server is a setting; Parse's own hosted server is the default.
        if (instance == null) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId("YOUR_PARSE_APPLICATION_ID")
                    .clientKey("YOUR_PARSE_CLIENT_KEY")
                    .server(System.getProperty("appsdertom.parse.url", "https://api.parse.com/1/"))
                    .build());
            ACRA.init(this);
            ACRA.getErrorReporter().setReportSender(new ParseCrashSender());
        }
        // Assigned every time, so getInstance returns the newest application object even when the
        // Parse and ACRA set-up above was skipped.
        instance = this;
        // Created here, not in initialize, because the update service can run with no activity
        // started. The handler delivers results on the main thread.
        updateResultReceiver = new UpdateResultReceiver(this, new Handler());
    }

    public static AvitoApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets up the HTTP cache, the image loader, the layout constants and the connectivity
     * receiver. Registering the receiver delivers the current (sticky) connectivity state at once,
     * which gives the first saved-search check.
     */
    public void initialize() {
        ApiService.getInstance().init(this);

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions).build());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The shorter side of the screen in either orientation, e.g. 480 on a 480x800 screen.
        LayoutConstants.maxImageSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The list picks the photo size by screen density (120, 160, 240 dpi).
        LayoutConstants.columns = metrics.densityDpi;

        registerReceiver(ConnectivityReceiver.getInstance(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Set last, so isInitialized turns true only after every step above has finished without
        // throwing.
        initialized = true;
    }

    /**
     * A skipped update is retried when the app comes back to the foreground.
     */
    public void onActivityStarted() {
        ++startedActivities;
        // Runs only on the first start after all activities have stopped (count 0 to 1), and only
        // if an update was skipped. The receiver is handed a null intent.
        if (startedActivities == 1 && updateSkipped) {
            ConnectivityReceiver.getInstance(this).onReceive(this, null);
        }
    }

    public void onActivityStopped() {
        --startedActivities;
    }

    /**
     * Every screen's pause cancels the requests the screens started (see ApiService.cancelAll).
     */
    public ApiService getRequestManager() {
        return ApiService.getInstance();
    }

    public UpdateResultReceiver getUpdateResultReceiver() {
        return updateResultReceiver;
    }

    /**
     * True while the app is in the foreground with a network.
     */
    public boolean canUpdateSavedSearches() {
        // Example: with two activities started but no connected network this is false; with zero
        // activities it is false whatever the network.
        return startedActivities > 0 && NetworkUtils.isNetworkAvailable(this);
    }

    public void onUpdateServiceStarted() {
        updateSkipped = false;
    }

    public void onUpdateSkipped() {
        updateSkipped = true;
    }
}
