package com.galrobex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

	private LocationUtils() {

	}

	/**
	 * The most accurate last known fix of the device's providers, or null when none has one.
	 */
	public static Location getAccurateLocation(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			Location location;
			try {
				location = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				location = null;
			}
			if (location != null
					&& (best == null || location.getAccuracy() < best.getAccuracy())) {
				best = location;
			}
		}
		return best;
	}
}
