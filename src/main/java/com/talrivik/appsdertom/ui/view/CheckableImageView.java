/*
 * ImageView that keeps a checked flag and exposes it as the state_checked drawable state.
 * State-list drawables can then switch images when it is toggled.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView 
    extends ImageView
    implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked when the
        // view is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(final boolean value) {
        // The drawable state is refreshed only when the value actually changes, so repeated calls
        // with the same value do no redraw work.
        if (this.checked != value) {
            this.checked = value;
            refreshDrawableState();
        }
    }
}
