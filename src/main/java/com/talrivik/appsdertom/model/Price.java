/*
 * Holds a price's raw string fields and derives display forms from them: a digit-grouped amount
 * with currency, a brief or full title, and a numeric value that falls back to 0 when value is not
 * a whole number.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class Price {
    public String value;
    public String currency;
    public String title;
    public String shortTitle;
    public String oldValue;

    public String formattedPrice;
	
	public String getFormattedPrice() {
        // Computed once and cached, so later changes to value or currency are not reflected.
        if (formattedPrice == null) {
            String formattedValue;
            try {
                DecimalFormat df = (DecimalFormat) DecimalFormat
                        .getInstance();
                df.setGroupingSize(3);
                // For example, 1234567 becomes 1,234,567 in a comma-grouping locale; text that is
                // not a long is kept as given.
                formattedValue = df.format(Long.parseLong(value));
            } catch (NumberFormatException e) {
                formattedValue = value;
            }
            formattedPrice = formattedValue + (TextUtils.isEmpty(currency) ? "" : " " + currency);
        }
        return formattedPrice;
	}

    public String getTitle(boolean brief) {
        return brief && !TextUtils.isEmpty(shortTitle) ? shortTitle : title;
    }

    public long getValue() {
        long v = 0;
        try {
            v = Long.parseLong(value);
        } catch (NumberFormatException ex) {
        }
        return v;
    }
}
