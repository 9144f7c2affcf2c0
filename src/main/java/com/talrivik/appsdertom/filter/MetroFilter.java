/*
 * Dialog filter over metro stations: the value is a station id, the value label the station name,
 * and the display text is that name behind a prefix read from resources when the popup view is
 * built.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.content.DialogInterface;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.Station;
import com.talrivik.appsdertom.ui.view.SelectableFilterView;

import java.util.List;

public class MetroFilter extends DialogFilter {
	private String prefix;
	private String station;

	public MetroFilter(String key, List items, String value, String valueLabel) {
		super(key, items, value, valueLabel);
	}

	@Override
	protected int getSelectedIndex() {
		return Station.indexOf(items, getValue());
	}

	@Override
	public CharSequence[] getLabels(Context context) {
		return items != null 
				? Station.getNames(items) 
						: null;
	}

	@Override
	public SelectableFilterView createPopupView(Context context) {
		// getDisplayValue puts this prefix in front of the station name.
		prefix = context.getString(R.string.metro_prefix);
		return super.createPopupView(context);
	}
	
	/**
	 * Also clears the separately stored station string.
	 */
	@Override
	public void reset() {
		super.reset();
		station = null;
	}
	
	@Override
	public void onItemSelected(DialogInterface dialog, int which) {
		final Station selectedStation = (Station) getItem(which);
		// Picking the current station again leaves the value and view untouched.
		if (!selectedStation.id.equals(getValue())) {
			setValueWithLabel(selectedStation.id, selectedStation.name);
		}
		dialog.dismiss();
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getStation() {
		return station;
	}

	@Override
	public String getDisplayValue() {
		return new StringBuilder().append(prefix).append(super.getDisplayValue()).toString();
	}
}
