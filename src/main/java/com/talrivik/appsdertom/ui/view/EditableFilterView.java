/*
 * Filter row with a label, an editable value and an optional postfix text, tying the field's text
 * to a filter. Each text change is pushed into the filter with updateValue, and onValueChanged
 * puts a filter value back into the field. In hint mode the label becomes the field's hint and the
 * separate key view is hidden. Clicking the row focuses the field and opens the soft keyboard.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.filter.BaseFilter;

public class EditableFilterView extends FilterView implements TextWatcher, View.OnClickListener {
    protected TextView keyView;
    protected EditText valueEdit;
    protected TextView postfixView;

    /**
     * When true, setKeyLabel writes to the field's hint instead of to the key view.
     */
    protected boolean hintMode;

    public EditableFilterView(Context context, BaseFilter filter, String keyLabel,
                              int inputType, int imeOptions, String postfix, boolean hintMode) {
        super(context, filter);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.filter_editable_value, this, true);
        view.setBackgroundResource(R.drawable.bg_selectable);

        this.hintMode = hintMode;

        keyView = (TextView) findViewById(R.id.filter_key);
        valueEdit = (EditText) findViewById(R.id.filter_value);
        postfixView = (TextView) findViewById(R.id.filter_value_postfix);

        valueEdit.setInputType(inputType);
        valueEdit.addTextChangedListener(this);
        valueEdit.setImeOptions(imeOptions);

        // A null or empty postfix hides the postfix view entirely.
        if (TextUtils.isEmpty(postfix)) {
            postfixView.setVisibility(GONE);
        } else {
            postfixView.setText(postfix);
            postfixView.setVisibility(VISIBLE);
        }

        keyView.setVisibility(this.hintMode ? GONE : VISIBLE);

        setKeyLabel(keyLabel);
        // The text watcher is already registered, so this initial setText also reaches
        // onTextChanged and passes the same text back to the filter.
        onValueChanged(this.filter.getValue(), this.filter.getValue());
    }

    public void setValueLabelGravity(int gravity) {
        valueEdit.setGravity(gravity);
    }

    @Override
    public void setKeyLabel(CharSequence label) {
        if (hintMode) {
            valueEdit.setHint(label);
        } else {
            keyView.setText(label);
        }
    }

    @Override
    public void reset() {
        // A null text clears the field, and through onTextChanged this hands an empty string to
        // the filter.
        valueEdit.setText(null);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onValueChanged(String value, String valueLabel) {
        valueEdit.setText(value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String value = s.toString();
        // The same string is sent as both the value and its label.
        filter.updateValue(value, value, false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        valueEdit.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(valueEdit, 0);
    }
}
