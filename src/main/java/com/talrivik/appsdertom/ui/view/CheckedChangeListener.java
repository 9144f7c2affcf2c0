/*
 * Writes a checkbox's new state into the owning view's filter as the string "true" or "false".
 */
package com.talrivik.appsdertom.ui.view;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final BooleanFilterView owner;

    CheckedChangeListener(BooleanFilterView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.filter.setValue(isChecked ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
    }
}
