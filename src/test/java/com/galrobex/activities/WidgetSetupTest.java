/*
 * Runs the widget set-up screens end to end: a ClockActivity screen is launched with widget id 42
 * and a city is searched, picked or taken from the device location. The chosen city and region go
 * into the default SharedPreferences, and the screen then starts ThemeActivity for a result,
 * passing its clock type. The theme choice is stored under a key built from that type, and the
 * theme result is handed back by hand so the set-up screen finishes and returns the widget id.
 * DeviceGeocoder lets a test fix the address that a location resolves to. Back, exit and a
 * cancelled theme all end in RESULT_CANCELED.
 */
package com.galrobex.activities;

import static com.galrobex.TestSupport.idleUntil;
import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrobex.R;
import com.galrobex.DeviceGeocoder;
import com.galrobex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Widget set-up: city search, pick or location, theme screen, result to the widget host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class WidgetSetupTest {

	@Before
	public void setUp() {
		// Each test starts the weather service first, because city search and location lookup
		// query it.
		TestSupport.startWeatherService();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static <T extends BaseActivity> T open(Class<T> type) {
		// The id 42 is carried in the launch intent; searchPickAndThemeReturnTheWidgetId checks
		// that the same value comes back in the result intent.
		Intent i = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static void search(BaseActivity a, String text) {
		((EditText) a.findViewById(R.id.editCity)).setText(text);
		a.findViewById(R.id.btnSearch).performClick();
	}

	private static Intent themeOpened(Activity a, int clockType) {
		// Robolectric removes each started intent from its queue when it is read, so every call
		// checks a new launch and fails if none took place.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ThemeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(clockType, i.getIntExtra(ThemeActivity.EXTRA_CLOCK_TYPE, 0));
		return i;
	}

	private static void assertResult(Activity a, int code) {
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
	}

	@Test
	public void searchPickAndThemeReturnTheWidgetId() {
		ClockActivity2 a = open(ClockActivity2.class);
		search(a, "Lon");
		// The search answers asynchronously; idleUntil keeps draining until the latest alert
		// dialog holds the result list.
		idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// A US place carries its state ahead of the country, as in "CA, United States Of America",
		// while a UK place has the country alone.
		assertArrayEquals(new Object[] { "London,\nUnited Kingdom", "Long Beach,\nCA, United States Of America" },
				new Object[] { list.getItemAtPosition(0), list.getItemAtPosition(1) });
		// Position 0 is London, so its city and region parts are stored separately in the next two
		// checks.
		list.performItemClick(null, 0, 0);
		assertEquals("London", prefs().getString("settings_city", null));
		assertEquals("United Kingdom", prefs().getString("settings_region", null));
		Intent themeIntent = themeOpened(a, 2);

		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, themeIntent).setup().get();
		((ListView) ((ViewGroup) theme.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		assertEquals(1, prefs().getInt("theme_2", -1));
		assertResult(theme, Activity.RESULT_OK);

		// Robolectric does not deliver the theme result by itself, so it is passed to the set-up
		// screen here, and that screen then finishes with the widget id.
		shadowOf(a).receiveResult(themeIntent, Activity.RESULT_OK, null);
		assertResult(a, Activity.RESULT_OK);
		assertEquals(42, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void unchangedPrefilledCityOpensEachScreensThemeStraightAway() {
		settings("settings_city", "Paris", "settings_region", "France");
		// The arrays pair up by index: ClockActivity2 uses clock type 2, ClockActivity3 type 3 and
		// ClockActivity4 type 6.
		int[] types = { 2, 3, 6 };
		Class<?>[] screens = { ClockActivity2.class, ClockActivity3.class, ClockActivity4.class };
		for (int i = 0; i < 3; i++) {
			BaseActivity a = open(screens[i].asSubclass(BaseActivity.class));
			// A stored city is prefilled as "city, region" from the two saved settings.
			assertEquals("Paris, France", ((EditText) a.findViewById(R.id.editCity)).getText().toString());
			// Pressing search with the prefilled text unchanged goes straight to the theme screen,
			// with no search dialog.
			a.findViewById(R.id.btnSearch).performClick();
			themeOpened(a, types[i]);
		}
	}

	@Test
	public void emptyFieldDoesNothingAndUnknownCityToasts() {
		settings("settings_city", "Paris", "settings_region", "France");
		ClockActivity2 a = open(ClockActivity2.class);
		search(a, "");
		// With an empty field, neither a progress dialog nor any screen appears.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(shadowOf(a).getNextStartedActivity());
		search(a, "Xyz");
		// A city the service cannot find produces a toast and starts no screen.
		idleUntil(() -> "Can't find your location".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void locationButtonStoresTheDevicesCity() {
		settings("use_city", true);
		Address sydney = new Address(Locale.UK);
		sydney.setLocality("Sydney");
		sydney.setCountryName("Australia");
		// DeviceGeocoder.answer fixes the address that any location resolves to in this test.
		DeviceGeocoder.answer = Collections.singletonList(sydney);
		ClockActivity2 a = open(ClockActivity2.class);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled first so that the location button has a provider to
		// listen on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		a.findViewById(R.id.btnLocation).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-33.869);
		fix.setLongitude(151.209);
		// The simulated fix goes to the listeners registered by the button press, and the screen
		// then resolves it to Sydney.
		shadowOf(lm).simulateLocation(fix);
		idleUntil(() -> prefs().contains("settings_city"));
		assertEquals("Sydney", prefs().getString("settings_city", null));
		assertEquals("Australia", prefs().getString("settings_region", null));
		// Taking the city from the location resets "use_city", which the test had set to true.
		assertFalse(prefs().getBoolean("use_city", true));
		themeOpened(a, 2);
	}

	@Test
	public void backExitAndACancelledThemeCancel() {
		ClockActivity2 back = open(ClockActivity2.class);
		// Three ways of leaving must each finish with RESULT_CANCELED: back, the exit button, and
		// backing out of the theme screen.
		back.onBackPressed();
		assertResult(back, Activity.RESULT_CANCELED);
		ClockActivity2 exit = open(ClockActivity2.class);
		exit.findViewById(R.id.btnExit).performClick();
		assertResult(exit, Activity.RESULT_CANCELED);

		ClockActivity2 a = open(ClockActivity2.class);
		// On a freshly opened screen, pressing search goes directly to the theme screen.
		a.findViewById(R.id.btnSearch).performClick();
		Intent themeIntent = themeOpened(a, 2);
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, themeIntent).setup().get();
		theme.onBackPressed();
		assertResult(theme, Activity.RESULT_CANCELED);
		// The set-up screen passes the cancelled theme result on as its own result.
		shadowOf(a).receiveResult(themeIntent, Activity.RESULT_CANCELED, null);
		assertResult(a, Activity.RESULT_CANCELED);
	}
}
