/*
 * Page change listener type for ViewPager that adds no methods of its own.
 */
package com.talrivik.appsdertom.ui.view;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.OnPageChangeListener {
}
