package com.galrobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import weatherservice.WeatherServiceServer;

/**
 * Test helpers: the weather-service replacement behind the JVM's proxy settings, the user's
 * settings, and waiting for the app's background loads.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the weather-service replacement once per JVM and points the proxy at it. */
	public static void startWeatherService() {
		if (System.getProperty("http.proxyPort") == null) {
			WeatherServiceServer server = WeatherServiceServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Saves user settings the way the settings screen does: key, value pairs. */
	public static void settings(Object... keyValues) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			if (v instanceof Boolean) {
				e.putBoolean((String) keyValues[i], (Boolean) v);
			} else {
				e.putString((String) keyValues[i], (String) v);
			}
		}
		e.commit();
	}

	/** Runs the main looper until the condition holds (background loads run on real threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
