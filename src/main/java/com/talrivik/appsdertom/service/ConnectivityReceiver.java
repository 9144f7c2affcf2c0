/*
 * Reacts to each broadcast it is registered for by starting UpdateSavedSearchService when AvitoApp
 * allows a saved-search update, and tells AvitoApp whether the service was started or the update
 * was skipped. One shared instance is kept so the same receiver object can be registered and later
 * unregistered.
 */
package com.talrivik.appsdertom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrivik.appsdertom.AvitoApp;

public final class ConnectivityReceiver extends BroadcastReceiver {

    private static ConnectivityReceiver instance;

    private Context context;

    private ConnectivityReceiver(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument; onReceive starts
     * the service from that first context, not from the one it is handed.
     */
    public static ConnectivityReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectivityReceiver.class) {
                if (instance == null) {
                    instance = new ConnectivityReceiver(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AvitoApp.getInstance().canUpdateSavedSearches()) {
            this.context.startService(new Intent(this.context, UpdateSavedSearchService.class));
            AvitoApp.getInstance().onUpdateServiceStarted();
        } else {
            AvitoApp.getInstance().onUpdateSkipped();
        }
    }
}
