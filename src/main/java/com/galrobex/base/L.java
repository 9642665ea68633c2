package com.galrobex.base;

import android.util.Log;

import com.galrobex.BuildConfig;

/**
 * The app's log; it writes only in debug builds.
 */
public final class L {

	private static final String TAG = "log_tag";

	private L() {

	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (BuildConfig.DEBUG)
			Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, msg);
	}
}
