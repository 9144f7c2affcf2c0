/*
 * Filter row with a label and a checkbox that keeps a boolean filter in step with the box.
 * Checkbox changes write "true" or "false" into the filter through CheckedChangeListener, and
 * filter value changes set the checkbox back. A click anywhere on the row flips the filter's
 * current state.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.filter.BooleanFilter;

public class BooleanFilterView extends FilterView implements View.OnClickListener {
    private TextView keyLabelView;
    private CheckBox checkBox;

    public BooleanFilterView(Context context, BooleanFilter filter, String keyLabel) {
        super(context, filter);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.filter_boolean, this, true);
        view.setBackgroundResource(R.drawable.bg_selectable);

        keyLabelView = (TextView) findViewById(R.id.filter_key);
        checkBox = (CheckBox) findViewById(R.id.filter_check_box);
        // The listener is attached before the initial setChecked, so a filter that starts checked
        // has "true" written back to it during construction.
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

        setKeyLabel(keyLabel);
        setChecked(((BooleanFilter) this.filter).isChecked());
        setOnClickListener(this);
    }

    @Override
    public void setKeyLabel(CharSequence keyLabel) {
        keyLabelView.setText(keyLabel);
    }

    @Override
    public void reset() {
        checkBox.setChecked(false);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onValueChanged(String value, String valueLabel) {
        // Only the exact string "true" checks the box; null, "false" or "TRUE" all clear it.
        checkBox.setChecked(Boolean.TRUE.toString().equals(value));
    }

    @Override
    public void onClick(View v) {
        setChecked(!((BooleanFilter) filter).isChecked());
    }
}
