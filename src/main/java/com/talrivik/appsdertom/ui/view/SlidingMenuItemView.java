/*
 * Sliding menu row with a name, a labels text, a checkable icon and a flag view, implementing
 * Checkable so a list's choice mode can mark it. Its checked state lives in a field, and
 * setChecked mirrors it onto the icon and switches the name's colour between two colour resources.
 * Callers fill in the name and icon through setItem and reach the labels and flag views through
 * the getters.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrivik.appsdertom.R;

public class SlidingMenuItemView extends FrameLayout implements Checkable {
    private TextView nameView;
    private TextView labelsView;
    private CheckableImageView iconView;
    private View flagView;

    public SlidingMenuItemView(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.list_item_sliding_menu, this, true);

        nameView = (TextView) view.findViewById(R.id.item_name);
        labelsView = (TextView) view.findViewById(R.id.labels);
        iconView = (CheckableImageView) view.findViewById(R.id.icon);
        flagView = view.findViewById(R.id.flag);
    }

    public void setItem(int nameId, int iconId) {
        nameView.setText(nameId);
        iconView.setImageResource(iconId);
    }

    public TextView getTextView() {
        return nameView;
    }

    public TextView getLabelView() {
        return labelsView;
    }

    public View getFlagView() {
        return flagView;
    }

    /**
     * Kept apart from the icon's state so that isChecked answers without asking the icon.
     */
    private boolean checked;

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        iconView.setChecked(this.checked);

        if (checked) {
            nameView.setTextColor(getResources().getColor(R.color.sliding_menu_blue_color));
        } else {
            nameView.setTextColor(getResources().getColor(R.color.sliding_menu_light_color));
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Going through setChecked keeps the icon and the text colour in step with the new state.
        setChecked(!checked);
    }
}
