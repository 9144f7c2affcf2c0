/*
 * Dialog filter holding a location id and name together with its parent location and a metro flag,
 * all set at once through applyValue.
 */
package com.talrivik.appsdertom.filter;

import android.text.TextUtils;

import java.util.List;

public class ToggleFilter extends DialogFilter {
	private boolean hasMetro;
	private String parentLocationId;
	private String parentLocationName;

	public ToggleFilter(String key, List items) {
		super(key, items);
	}

	/**
	 * Remembers the parent location and the metro flag, then stores locationId, falling back to
	 * the parent when locationId is empty.
	 */
	public boolean applyValue(String parentLocationId, String parentLocationName, String locationId, String locationName, boolean hasMetro) {
		this.hasMetro = hasMetro;
		this.parentLocationId = parentLocationId;
		this.parentLocationName = parentLocationName;
		if (TextUtils.isEmpty(locationId) || TextUtils.isEmpty(locationId)) {
			locationId = this.parentLocationId;
			locationName = this.parentLocationName;
		}
		// Goes through setValueWithLabel, so a validator may still reject the value and false is
		// returned, while the parent and metro fields are already updated.
		return super.setValueWithLabel(locationId, locationName);
	}

	public boolean hasMetro() {
		return hasMetro;
	}
	
	@Override
	public void reset() {
		hasMetro = false;
		parentLocationId = null;
		parentLocationName = null;
		super.reset();
	}

	public String getParentLocationId() {
		return parentLocationId;
	}

	public String getParentLocationName() {
		return parentLocationName;
	}
}
