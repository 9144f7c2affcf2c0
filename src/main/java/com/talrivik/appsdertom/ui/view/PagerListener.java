package com.talrivik.appsdertom.ui.view;

import android.support.v4.view.bk;

/**
 * Adds no methods to the type it extends.
 */
public interface PagerListener extends bk {
}
