/*
 * List row for location search that implements Checkable by passing every checked-state call to a
 * radio button in its inflated layout, so a list's choice mode can mark the row.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.talrivik.appsdertom.R;

public class LocationSearchItemView extends FrameLayout implements Checkable {
    private RadioButton radioButton;

    public LocationSearchItemView(Context context) {
        super(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_location_search, this, true);
        radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
        // The row cannot work without the radio button, so a layout lacking radio_btn fails at
        // construction.
        if (radioButton == null) {
            throw new IllegalArgumentException("view layout doesn't have a radio btn with \"radio_btn\" id");
        }
        // The button ignores its own clicks, which leaves checking to setChecked.
        radioButton.setClickable(false);
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
    }
}
