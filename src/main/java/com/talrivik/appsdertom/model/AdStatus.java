/*
 * Enumerates advert states, each holding an int label taken from AdvertStatus; parse and toString
 * convert between constants and lowercase names.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;

import com.talrivik.appsdertom.api.AdvertStatus;

import java.util.Locale;

public enum AdStatus {								  
	ACTIVE(AdvertStatus.active), 
	CLOSED(AdvertStatus.closed), 
	BLOCKED(AdvertStatus.blocked), 
	REJECTED(AdvertStatus.rejected), 
	REMOVED(AdvertStatus.removed);

	private int labelRes;
	/**
	 * Each constant carries the string resource id of the matching AdvertStatus.
	 */
	private AdStatus(int labelRes) {
		this.labelRes = labelRes;
	}

	public int getLabelRes() {
		return labelRes;
	}

    public static AdStatus parse(String s) {
        // Null or empty input gives null, and an unknown name makes valueOf throw
        // IllegalArgumentException; Locale.US keeps case mapping independent of device language.
        return TextUtils.isEmpty(s) ? null : valueOf(s.toUpperCase(Locale.US));
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
