/*
 * Receives LocationHelper's result: a cached last-known fix or the first live update.
 */
package com.talrivik.appsdertom.util;

import android.location.Location;

/**
 * Колбэк, который вызывается из {@link LocationHelper}, когда поиск
 * местонахождения пользователя был закончен.
 * 
 */
public interface LocationCallback {
	void onLocationFound(Location location);
}
