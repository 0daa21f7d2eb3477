/*
 * Reads the device's last known passive-provider location once, at construction, when either
 * location permission is granted. The getters then report that fix's coordinates, or 0 when there
 * is none, when the lookup threw, or after stop has cleared it.
 */
package com.brameno.ad.sdk.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location for the ad request, when the app holds a location permission;
 * 0 otherwise.
 */
public final class RhythmLocationManager {
	private Location location = null;

	public RhythmLocationManager(Context context) {
		try {
			if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (manager != null)
					location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
		} catch (Exception e) {
			// A failed lookup leaves no fix, so both getters return 0 rather than a partial value.
			location = null;
		}
	}

	public final double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public final double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public final void stop() {
		location = null;
	}
}
