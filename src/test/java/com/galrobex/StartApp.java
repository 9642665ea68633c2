/*
 * Drives the manifest's launcher activity through one startup and reports what it shows. It starts
 * the local weather service, then sets the network, the location provider and the geocoder's
 * answer from system properties, and resolves the launcher activity through the package manager.
 * Once the activity is set up it feeds a location fix and waits for the city text. It then walks
 * the visible views printing their texts, any toast and any showing alert dialogs, lays the decor
 * view out at display size and writes it as a PNG. The geocoder answer and the provider are set
 * before the activity starts, and the fix is sent only after setup.
 */
package com.galrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Starts the app the way a phone does, with Robolectric as the host: launches the manifest's
 * launcher activity with the weather-service replacement behind the JVM's proxy settings. The host's
 * part comes from -D properties: device.network (true), device.lat / device.lon (51.517 / -0.106),
 * and the geocoder's answer device.city / device.country (London / United Kingdom). Prints the
 * texts the screen shows and saves target/start-screen.png. Not one of the tests: run it with
 * mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceGeocoder.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startWeatherService();
		Context app = RuntimeEnvironment.getApplication();
		// Any value other than "true" in any case, such as "yes", counts as offline; an unset
		// property keeps the network.
		if (!Boolean.parseBoolean(System.getProperty("device.network", "true"))) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Address address = new Address(Locale.getDefault());
		address.setLocality(System.getProperty("device.city", "London"));
		address.setCountryName(System.getProperty("device.country", "United Kingdom"));
		// This static field is read by every Geocoder the app creates, so it has to be set before
		// the activity starts.
		DeviceGeocoder.answer = Collections.singletonList(address);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Takes the first activity in this package that answers MAIN/LAUNCHER; get(0) throws if
		// the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcherClass).setup().get();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("device.lat", "51.517")));
		fix.setLongitude(Double.parseDouble(System.getProperty("device.lon", "-0.106")));
		// Stamped with the current time, as a real fix would be.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		final TextView city = (TextView) activity.findViewById(R.id.txtCity);
		try {
			// A timeout is caught, so the printout and the screenshot still happen when no weather
			// arrives.
			TestSupport.idleUntil(() -> city.getText().length() > 0);
		} catch (AssertionError timedOut) {
			System.out.println("(no weather shown)");
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + launcherClass.getSimpleName() + " shows:");
		printTexts(root);
		// Reports the latest toast of the whole run, whether or not it is still on screen.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing are printed, and only AlertDialogs, because the title and
			// message come from the AlertDialog shadow.
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
		}

		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// Measures with EXACTLY at the full display size and lays out to match, so the bitmap
		// below is filled by a view of that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
	}

	/**
	 * Visits the tree depth first in child order. A view that is not shown cuts off its whole
	 * subtree, because isShown needs every ancestor to be visible. Empty texts are skipped and
	 * newlines are flattened, so each text prints on one line.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
