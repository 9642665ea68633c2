/*
 * Gets one location fix and resolves it to a city and a country. requestForLocation picks a
 * provider, registers mLocationListener on the main looper and posts mTimeOut. Whichever runs
 * first, the first fix or the 30-second timeout, calls finish() to cancel the other and then
 * reports to the listener. The listener must be set before requesting, because every outcome calls
 * it.
 */
package com.galrobex.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Asks the device's location service for one fix and turns a fix into a city and a country
 * through the device's geocoder.
 */
public class LocationUpdateHandler {

	public static final String ERROR_PROVIDER_NOT_FOUND = "provider_not_found";
	public static final String ERROR_TIME_OUT = "time_out";
	private static final long TIME_OUT_MILLIS = 30000;

	private final Context mContext;
	private final LocationManager mLocationManager;
	/**
	 * Posts to the main looper, the same looper the location updates use, so a fix and the timeout
	 * never run at the same time.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationUpdate mListener;

	public interface LocationUpdate {
		void onLocationFindSucess(Location location);

		void onLocationFindError(String msg);
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			finish();
			mListener.onLocationFindSucess(location);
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
	};

	private final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			finish();
			mListener.onLocationFindError(ERROR_TIME_OUT);
		}
	};

	public LocationUpdateHandler(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationUpdateListerner(LocationUpdate listener) {
		mListener = listener;
	}

	/**
	 * One fix from the network provider, else from GPS. No enabled provider is
	 * ERROR_PROVIDER_NOT_FOUND; no fix in time is ERROR_TIME_OUT.
	 */
	public void requestForLocation() {
		String provider = null;
		// The network provider is preferred. GPS is used only when the network provider is off.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			mListener.onLocationFindError(ERROR_PROVIDER_NOT_FOUND);
			return;
		}
		// A zero interval and zero distance ask for fixes as soon as they come. finish() removes
		// the listener after the first fix, so only one fix is passed on.
		mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener,
				Looper.getMainLooper());
		// 30000 ms after the request, mTimeOut stops the updates and reports ERROR_TIME_OUT,
		// unless a fix has already cancelled it.
		mHandler.postDelayed(mTimeOut, TIME_OUT_MILLIS);
	}

	private void finish() {
		mHandler.removeCallbacks(mTimeOut);
		mLocationManager.removeUpdates(mLocationListener);
	}

	public String getCityName(Location location) {
		Address address = getAddress(location);
		// Each of these two methods runs its own geocoder lookup, so asking for both city and
		// country runs two lookups.
		return address != null ? address.getLocality() : null;
	}

	public String getCountryName(Location location) {
		Address address = getAddress(location);
		return address != null ? address.getCountryName() : null;
	}

	private Address getAddress(Location location) {
		if (location == null) {
			return null;
		}
		try {
			// Asks for at most one result and uses the first. An empty answer or an IOException
			// gives null.
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			// no geocoder answer: no address
		}
		return null;
	}
}
