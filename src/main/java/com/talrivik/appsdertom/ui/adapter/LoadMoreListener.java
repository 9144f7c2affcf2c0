/*
 * Callback through which a paging list asks for the next page of data by number.
 */
package com.talrivik.appsdertom.ui.adapter;

public interface LoadMoreListener {
    void requestPage(int pageNumber);
}
