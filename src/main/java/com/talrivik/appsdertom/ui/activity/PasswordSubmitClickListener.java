package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;

/**
 * Click listener for the password submit button
 */
class PasswordSubmitClickListener implements View.OnClickListener {
    final PasswordActivity activity;

    PasswordSubmitClickListener(PasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows progress bar and sends the password request
     */
    @Override
    public void onClick(View v) {
        // Progress is shown before the request starts. The recovery request sends activity.email,
        // with the activity itself as the first argument.
        activity.setSupportProgressBarIndeterminateVisibility(true);

        ApiService.getInstance().recoverPassword(activity, activity.email);
    }
}
