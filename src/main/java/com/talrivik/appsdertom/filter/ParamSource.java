/*
 * Gives access to the category parameter a filter was built from.
 */
package com.talrivik.appsdertom.filter;

import com.talrivik.appsdertom.model.CategoryParams;

public interface ParamSource {
    public CategoryParams getParam();
}
