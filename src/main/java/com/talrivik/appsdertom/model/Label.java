/*
 * Text with an optional fallback and suffix, joined into a display string.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;

public class Label {
    public String text;
    public String fallback;
    public String suffix;

    public String format(boolean withSuffix) {
        return formatWithFallback(withSuffix, false);
    }

    public String formatWithFallback(boolean withSuffix, boolean withFallback) {
        // With text "3", suffix "rooms" and withSuffix true, the result is "3 rooms". An empty
        // fallback or suffix is ignored.
        String str = withFallback && !TextUtils.isEmpty(fallback) ? fallback : text;
        return str + (withSuffix && !TextUtils.isEmpty(suffix) ? " " + suffix : "");
    }
}
