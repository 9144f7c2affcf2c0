/*
 * Handles a share target chosen from the advert details share menu: it logs a "TellAFriend" event
 * through Flurry, then starts the chosen share intent from the activity itself.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.flurry.android.FlurryAgent;

class AdvertDetailsShareListener implements ShareActionProvider.OnShareTargetSelectedListener {
    final AdvertDetailsActivity activity;

    AdvertDetailsShareListener(AdvertDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent share) {
        FlurryAgent.logEvent("TellAFriend");
        activity.startActivity(share);

        return true;
    }
}
