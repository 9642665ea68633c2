package com.jd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Replacement for the outside utility library the app uses: only the network check it calls.
 */
public class Utils {

	public static class Network {

		/**
		 * Whether the device has a connected network.
		 */
		public static boolean isOn(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}
}
