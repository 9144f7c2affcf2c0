/*
 * Gets one location fix for an activity. request saves the callback and the provider choice,
 * delivers a last-known fix if one exists, and otherwise subscribes to the chosen providers that
 * are enabled. The first onLocationChanged unsubscribes and delivers the fix. If no chosen
 * provider is enabled, request shows a dialog leading to the system location settings.
 * retryLocation repeats the last request, and stopUpdates cancels a pending wait.
 */
package com.talrivik.appsdertom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talrivik.appsdertom.R;

public class LocationHelper implements LocationListener {
	
	private LocationManager locationManager;
	private LocationCallback callback;
	
	private boolean useGps;
	private boolean useNetwork;
	
	private boolean waitingForUpdates;
	private Location lastLocation;
	
	Activity activity;
	
	public LocationHelper(Activity activity) {
		this.activity = activity;
		locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns true only when updates were requested and the fix will arrive later. It returns
	 * false when a cached fix was delivered at once or the settings dialog was shown.
	 */
	public boolean request(LocationCallback callback, boolean useGps, boolean useNetwork) {
		this.callback = callback;
		this.useGps = useGps;
		this.useNetwork = useNetwork;
		boolean result = false;
		lastLocation = null;
		
		boolean gpsAvail = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean netAvail = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if ((this.useGps && gpsAvail) || (this.useNetwork && netAvail)) {
				// The cached fix is read from GPS first and then from network, whichever providers
				// the caller chose or are enabled.
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if (lastLocation == null) {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			
			if (lastLocation == null) {
				if (this.useGps && gpsAvail) {
					// With zero minimum time and distance, each provider reports as soon as it has
					// a fix. If both are registered, whichever answers first is delivered.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					waitingForUpdates = true;
				}
				
				if (this.useNetwork && netAvail) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
					waitingForUpdates = true;
				}
				
				result = true;
			} else {
				deliverLocation();
			}
		} else {
			showLocationSettingsDialog();
		}
		
		return result;
		
	}
	
	public boolean isWaitingForUpdates() {
		return waitingForUpdates;
	}
	
	public void stopUpdates() {
		if (isWaitingForUpdates()) {
			locationManager.removeUpdates(this);
			waitingForUpdates = false;
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Unregisters this listener from every provider, so only the first fix is delivered.
		locationManager.removeUpdates(this);
		lastLocation = location;
		deliverLocation();
		// Cleared so a later stopUpdates does not call removeUpdates again.
		waitingForUpdates = false;
	}
	
	private void deliverLocation() {
		if (callback != null) callback.onLocationFound(lastLocation);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	
	private void showLocationSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(activity.getString(R.string.loc_providers_unavailable_message));
        builder.setPositiveButton(R.string.settings, new OpenLocationSettingsListener(this));
        builder.setNeutralButton(android.R.string.ok, null);
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	/**
	 * Repeats request with the callback and provider flags saved by the last call. Before any
	 * request the callback is null and both flags are false, so only the settings dialog appears.
	 */
	public void retryLocation() {
		request(callback, useGps, useNetwork);
	}
}
