/*
 * Turns a click into an email draft. The address comes from the support_email resource and the
 * chooser title from the support resource, both read through the activity at click time.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrivik.appsdertom.R;

/**
 * Opens a new message to the support address in the mail app the user picks.
 */
class SupportButtonClickListener implements View.OnClickListener {
    final AboutActivity activity;

    SupportButtonClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.support_email), null));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.support)));
    }
}
