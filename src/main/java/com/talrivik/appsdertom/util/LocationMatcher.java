/*
 * True when the bundle has no locationId or it equals parentLocationId. A set locationId with a
 * missing parentLocationId gives false.
 */
package com.talrivik.appsdertom.util;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Helper class for checking whether locationId and parentLocationId within the given
 * result bundle match one another, or locationId is not set.
 * 
 */
public final class LocationMatcher {

	public static boolean matchesLocation(Bundle proposal) {
		String parentLocationId = proposal.getString("parentLocationId");
		String locationId = proposal.getString("locationId");
		
		return TextUtils.isEmpty(locationId) || locationId.equals(parentLocationId);
	}
	
}
