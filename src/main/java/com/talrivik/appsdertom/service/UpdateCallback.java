/*
 * Lets a screen learn that a saved-search check found updated searches.
 */
package com.talrivik.appsdertom.service;

public interface UpdateCallback {

    void onUpdateFinished();
}
