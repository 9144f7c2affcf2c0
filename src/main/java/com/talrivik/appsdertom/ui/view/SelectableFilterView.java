/*
 * Filter row that shows a key label, the filter's value label and a close button that resets the
 * filter. updateValue decides what the value text shows and whether the close button is visible.
 * onValueChanged, reset and setClosable all route through it.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.filter.DialogFilter;

public class SelectableFilterView extends FilterView implements View.OnClickListener {
    private TextView keyView;
    private TextView valueView;
    private ImageButton closeButton;
    /**
     * When false, the close button stays invisible even while a value is set.
     */
    private boolean closable = true;

    public SelectableFilterView(Context context, DialogFilter filter, String keyLabel) {
        super(context, filter);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.filter_selectable, this, true);
        view.setBackgroundResource(R.drawable.bg_selectable);

        keyView = (TextView) findViewById(R.id.filter_key);
        valueView = (TextView) findViewById(R.id.filter_value);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setFocusable(false);
        closeButton.setOnClickListener(this);

        setKeyLabel(keyLabel);
        updateValue(this.filter.getValueLabel());
    }

    @Override
    public void setKeyLabel(CharSequence label) {
        keyView.setText(label);
    }

    public SelectableFilterView updateValue(CharSequence valueLabel) {
        // With no value label, a non-empty hint is shown in its place; with neither, the value
        // view is gone. For example, a null label with the hint "Any" shows "Any", and the close
        // button stays invisible.
        final boolean noValue = TextUtils.isEmpty(valueLabel);
        final boolean hasHint = !TextUtils.isEmpty(filter.getHint());
        if (noValue && hasHint) {
            valueView.setText(filter.getHint());
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(valueLabel);
            valueView.setVisibility(noValue ? View.GONE : View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does not
        // shift when a value appears.
        closeButton.setVisibility((!closable || noValue) ? INVISIBLE : VISIBLE);
        return this;
    }

    @Override
    public void onClick(View v) {
        filter.reset();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onValueChanged(String value, String valueLabel) {
        updateValue(valueLabel);
    }

    @Override
    public void reset() {
        // Only the display is cleared here; the filter itself is left as it is.
        updateValue(null);
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
        updateValue(filter.getValueLabel());
    }
}
