/*
 * Checks that changes made on SettingsPrefActivity reach the main screen, the camera share screen
 * and the reminder notification. It also checks that a new city, a new service or a failed load
 * makes the next main-screen open load again. setUp starts the weather service and shifts the JVM
 * default time zone, and tearDown restores it. openMain returns only once the city text is filled
 * in, which shows the load has finished. The last test reads SettingsPref's defaults and the
 * update flags directly.
 */
package com.galrobex.settings;

import static com.galrobex.TestSupport.idleUntil;
import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.dorletro.ReminderReceiver;
import com.galrobex.DeviceMediaStore;
import com.galrobex.R;
import com.galrobex.TestSupport;
import com.galrobex.activities.CameraShareActivity;
import com.galrobex.activities.SettingsPrefActivity;
import com.galrobex.activities.WeatherDetailActivity;
import com.galrobex.dao.WeatherFacade;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings screen: every setting reaches the screens; a change or a failed load makes the next open load. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaStore.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TimeZone zone;

	@Before
	public void setUp() {
		TestSupport.startWeatherService();
		// The default zone is JVM-wide, so it is saved for tearDown. The offset below is 13 minus
		// the current UTC hour: at 09 UTC this gives "GMT+4", and at 23 UTC it gives "GMT-10", so
		// the local hour is 13 either way.
		zone = TimeZone.getDefault();
		// local hour 13, where 12- and 24-hour clocks differ
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 13 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertTime(String pattern, long before, String shown) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Either the time before opening or the time after it is accepted, so crossing a minute
		// boundary during the open does not fail the check.
		assertTrue(shown, shown.equals(f.format(new Date(before))) || shown.equals(f.format(new Date())));
	}

	private static WeatherDetailActivity openMain() {
		WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		// Loading runs in the background, and the city text is empty until it has finished.
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		return a;
	}

	private static SettingsPrefActivity screen() {
		return Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
	}

	@Test
	public void unitTimeAndDateReachMainScreenCameraShareAndReminder() {
		settings("settings_city", "London", "use_city", true);
		long t = System.currentTimeMillis();
		WeatherDetailActivity a = openMain();
		// London is 14°C by default, and at hour 13 the 24-hour clock reads "13:mm".
		assertEquals("14°C", text(a, R.id.txtTemp));
		assertTime("HH:mm", t, text(a, R.id.txtClock));

		SettingsPrefActivity s = screen();
		((ListPreference) s.findPreference("weather_unit")).setValue("FARENHEIT");
		((ListPreference) s.findPreference("time_format")).setValue("TIME12");
		((ListPreference) s.findPreference("date_format")).setValue("MM_DD_YYYY");
		t = System.currentTimeMillis();
		a = openMain();
		// In Fahrenheit, 14 × 9 / 5 + 32 = 57.2, which is shown as 57°F; the 12-hour clock now
		// reads "01:mm".
		assertEquals("57°F", text(a, R.id.txtTemp));
		assertTime("hh:mm", t, text(a, R.id.txtClock));
		CameraShareActivity c = Robolectric.buildActivity(CameraShareActivity.class).setup().get();
		assertEquals("57°F", text(c, R.id.txtTemperature));
		assertTime("hh:mm", t, text(c, R.id.txtHour) + ":" + text(c, R.id.txtMinute));
		// The MM_DD_YYYY setting appears on the camera share screen in the "MMM dd yyyy" form.
		assertTime("MMM dd yyyy", t, text(c, R.id.txtDate));
		// A bare intent is enough to post notification 0, whose text is "temperature - city".
		new ReminderReceiver().onReceive(app, new Intent());
		assertEquals("57°F - London", shadowOf(shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentText());
	}

	@Test
	public void cityTypedInSettingsIsLoadedOnNextOpen() {
		// London weather is saved first, so the next open shows Paris only if changing the city
		// made it load again.
		WeatherFacade.loadPremiumWorldWeather("London", null);
		((EditTextPreference) screen().findPreference("settings_city")).setText("Paris");
		assertEquals("Paris", text(openMain(), R.id.txtCity));
	}

	@Test
	public void serviceChangedInSettingsMakesNextOpenLoad() {
		WeatherFacade.loadPremiumWorldWeather("London", null);
		settings("settings_city", "London", "use_city", true);
		((ListPreference) screen().findPreference("weather_service")).setValue("103");
		assertEquals("scattered clouds", text(openMain(), R.id.txtCondition));
	}

	@Test
	public void failedLoadIsRetriedOnNextOpen() {
		WeatherFacade.loadPremiumWorldWeather("London", null);
		((EditTextPreference) screen().findPreference("settings_city")).setText("Atlantis");
		// openMain is not used here, because the failed load never fills in the city text.
		Robolectric.buildActivity(WeatherDetailActivity.class).setup();
		// The failed Atlantis load sets the update flag, so the next open loads Paris.
		idleUntil(() -> SettingsPref.needAppUpdateWeather(app));
		settings("settings_city", "Paris");
		assertEquals("Paris", text(openMain(), R.id.txtCity));
	}

	@Test
	public void freshInstallDefaultsAndEachUpdateReason() {
		assertEquals(SettingsUnit.CELSIUS, SettingsPref.getWeatherUnit(app));
		assertEquals(SettingsTime.TIME24, SettingsPref.getTimeFormat(app));
		assertEquals("101", SettingsPref.getWeatherService(app));
		assertEquals(SettingsDate.DD_MM_YYYY, SettingsPref.getWeatherDate(app));
		assertFalse(SettingsPref.useCity(app));
		assertFalse(SettingsPref.needAppUpdateWeather(app));
		// With "update_on_open" set, every open loads.
		settings("update_on_open", true);
		assertTrue(SettingsPref.needAppUpdateWeather(app));
		settings("update_on_open", false);
		// Each reason flag in turn must switch the update need on alone; it is reset afterwards so
		// the next check starts from false.
		for (BiConsumer<Context, Boolean> flag : List.<BiConsumer<Context, Boolean>>of(SettingsPref::updateLocationChanged,
				SettingsPref::updateWeatherServiceChanged, SettingsPref::updateLangChanged)) {
			assertFalse(SettingsPref.needAppUpdateWeather(app));
			flag.accept(app, true);
			assertTrue(SettingsPref.needAppUpdateWeather(app));
			flag.accept(app, false);
		}
	}
}
