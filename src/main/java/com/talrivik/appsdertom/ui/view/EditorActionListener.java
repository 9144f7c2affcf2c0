/*
 * Hides the soft keyboard and clears focus on the owning edit text when the done action fires.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final AvitoEditText editText;

    EditorActionListener(AvitoEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, this matches a done action id, or an Enter key event
        // when the field's IME options equal done.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || editText.getImeOptions() == EditorInfo.IME_ACTION_DONE
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) editText.context
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            editText.clearFocus();

        }
        // Returning false lets the default editor action handling still run.
        return false;
    }
}
