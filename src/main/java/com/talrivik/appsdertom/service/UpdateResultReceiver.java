/*
 * Receives the ids of updated saved searches from UpdateSavedSearchService, marks them in the menu
 * and favorites singletons, and notifies one optional listener. The owner sets and clears the
 * listener; results that arrive while it is cleared still update the singletons.
 */
package com.talrivik.appsdertom.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.talrivik.appsdertom.ui.adapter.SavedSearchFavorites;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;

public class UpdateResultReceiver extends ResultReceiver {

    private Context context;
    private UpdateCallback listener;

    public UpdateResultReceiver(Context context, Handler handler) {
        super(handler);

        this.context = context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Only code 100, the code the update service sends, is handled; an empty id array changes
        // nothing and fires no callback.
        if (resultCode == 100) {
            long[] ids = resultData.getLongArray("updated_lists_id");

            if (ids != null && ids.length > 0) {
                SlidingMenuAdapter.getInstance(context).setFlagShown(true);
                SavedSearchFavorites.getInstance().setUpdatedIds(ids);

                if (listener != null) {
                    listener.onUpdateFinished();
                }
            }
        }
    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }
}
