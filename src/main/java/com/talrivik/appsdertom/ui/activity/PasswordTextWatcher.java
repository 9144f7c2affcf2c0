package com.talrivik.appsdertom.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * TextWatcher implementation for forms from {@linkplain PasswordActivity}
 * Manages availability of submit button
 */
class PasswordTextWatcher implements TextWatcher {
    final PasswordActivity activity;

    PasswordTextWatcher(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Checks whether fields are filled and enables/disables submit button
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read directly rather than s, so one watcher can serve both. The confirm
        // field counts only when newPassword is true. For example, a filled password with an empty
        // confirm field enables the button only when newPassword is false.
        boolean enabled = !TextUtils.isEmpty(activity.passwordView.getText()) && (!activity.newPassword || !TextUtils.isEmpty(activity.confirmPasswordView.getText()));

        activity.doneButton.setEnabled(enabled);
        activity.doneButton.setTextColor(enabled ? Color.WHITE : Color.LTGRAY);
    }
}
