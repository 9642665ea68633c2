/*
 * Runs WeatherDetailActivity against the local weather service started in setUp, with settings
 * written before each open. load saves London and a service id and turns update_on_open on, so the
 * first open fetches fresh weather. It waits for the city text, then turns update_on_open off so
 * that later open() calls show what was saved; several tests compare the fresh screen with a
 * reopened one. Location tests use DeviceGeocoder and the shadow LocationManager. Arrow tests step
 * the day panel from Now through Today and later days to the 10-day panel.
 */
package com.galrobex.activities;

import static com.galrobex.TestSupport.idleUntil;
import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrobex.R;
import com.galrobex.DeviceGeocoder;
import com.galrobex.TestSupport;
import com.galrobex.settings.SettingsPref;
import com.galrobex.utils.MyTextView;
import com.galrobex.weather.VideoHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The main screen with the weather-service replacement behind it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.startWeatherService();
	}

	private static String text(WeatherDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(WeatherDetailActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static WeatherDetailActivity open() {
		return Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
	}

	/** Opens the screen with a fresh load of London from the service, extra settings after. */
	private static WeatherDetailActivity load(String service, Object... more) {
		// The settings are written before the activity exists so that onCreate reads them; the
		// extra pairs in more come afterwards and can override these keys.
		settings("settings_city", "London", "settings_region", "United Kingdom", "use_city", true,
				"weather_service", service, "update_on_open", true);
		settings(more);
		WeatherDetailActivity a = open();
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		// With refresh turned off after the wait, the next open() shows the stored weather instead
		// of fetching it again.
		settings("update_on_open", false);
		return a;
	}

	private static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static AlertDialog dialog(String title) {
		// Searches every dialog shown during the test, not only the latest, for an exact title
		// match, and returns null when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String started(WeatherDetailActivity a) {
		// Takes the next started activity off the queue, so a second call gives the start after
		// it; the short name is relative to the package and starts with a dot.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void loadsAndShowsTheSavedCitysWeather() {
		settings("settings_city", "London", "settings_region", "United Kingdom", "use_city", true);
		final WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		// The load runs on a real thread, so the city text is polled for.
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		assertEquals("London", text(a, R.id.txtCity));
		assertEquals("Partly Cloudy", text(a, R.id.txtCondition));
	}

	@Test
	public void showsEachServicesWeatherFreshAndAgainFromTheDatabase() {
		// Each service id is loaded fresh and then reopened from the database, and both screens
		// must show the same values.
		for (String s : new String[] {"101", "102", "103"}) {
			WeatherDetailActivity fresh = load(s);
			for (WeatherDetailActivity a : new WeatherDetailActivity[] {fresh, open()}) {
				assertEquals(s, "London", text(a, R.id.txtCity));
				assertEquals("7°C 14°C", text(a, R.id.txtLowTemp) + " " + text(a, R.id.txtHiTemp));
				// For 102 this slot shows the feels-like value, and for the others the cloud
				// cover.
				assertEquals(s.equals("102") ? "Feels like 13°C" : "Cloud cover 50%",
						text(a, R.id.txtCloudCoverTitle) + " " + text(a, R.id.txtCloudCover));
				assertEquals(s.equals("102"), visible(a, R.id.llMoonPhase));
				assertEquals(!s.equals("101"), visible(a, R.id.llRadarSatellite));
				if (!s.equals("103")) {
					// For 101 the test expects zero-padded AM/PM times, and for 102 unpadded
					// 24-hour times, such as 16:8 for 16:08; 103 is not checked here.
					assertEquals(s.equals("101") ? "07:52 AM 04:08 PM" : "7:52 16:8",
							text(a, R.id.txtSunRise) + " " + text(a, R.id.txtMoonRise));
				}
			}
		}
		assertEquals("81%", text(load("102"), R.id.txtMoonPhase));
		TextView temp = open().findViewById(R.id.txtTemp);
		// The temperature view must be the custom MyTextView, with a typeface set.
		assertTrue(temp instanceof MyTextView && temp.getTypeface() != null);
	}

	@Test
	public void withoutNetworkOnlyTellsSo() {
		settings("settings_city", "London", "use_city", true);
		offline();
		WeatherDetailActivity a = open();
		// One idle is enough offline because nothing loads: a toast appears, the city stays empty,
		// and with no days loaded the next arrow goes straight to the 10-day forecast panel.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.txtCity));
		a.findViewById(R.id.imgNextArrow).performClick();
		assertEquals("10-day forecast", text(a, R.id.txtWeatherDayTitle));
	}

	@Test
	public void withoutNetworkTheSavedWeatherShowsEvenWhenEachOpenRefreshes() {
		// London is loaded and saved first, so it can still show when the later open cannot
		// refresh.
		load("101");
		settings("update_on_open", true);
		offline();
		WeatherDetailActivity a = open();
		// The toast is checked without idling, so it must be raised during setup.
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("London", text(a, R.id.txtCity));
		a.findViewById(R.id.imgNextArrow).performClick();
		assertEquals("Tomorrow", text(a, R.id.txtWeatherDayTitle));
	}

	@Test
	public void failedLoadOrNoCityOffersTheSettings() {
		settings("settings_city", "Atlantis", "use_city", true);
		WeatherDetailActivity a = open();
		// An unknown city fails to load; the failure also leaves the flag saying the weather needs
		// updating.
		idleUntil(() -> dialog("Weather loading failed, please try again") != null);
		assertTrue(SettingsPref.needAppUpdateWeather(a));
		dialog("Weather loading failed, please try again").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(".activities.SettingsPrefActivity", started(a));
		// With an empty city name the screen asks about the location instead.
		settings("settings_city", "");
		open();
		assertNotNull(dialog("Can't find your location"));
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void withoutSavedCityTheDevicesLocationBecomesTheCity() {
		Address paris = new Address(Locale.US);
		paris.setLocality("Paris");
		paris.setCountryName("France");
		// Set before open so that every Geocoder the activity creates answers Paris.
		DeviceGeocoder.answer = Collections.singletonList(paris);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WeatherDetailActivity a = open();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.857);
		fix.setLongitude(2.352);
		// The fix is sent after open, and the geocoded country must then be saved as the settings
		// region.
		shadowOf(lm).simulateLocation(fix);
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		assertEquals("Paris Light rain", text(a, R.id.txtCity) + " " + text(a, R.id.txtCondition));
		assertEquals("France", SettingsPref.getSettingsRegion(a));
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void locationErrorsEndAsTheCodeSays() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off the screen asks for the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open();
		assertNotNull(dialog("Location Settings"));

		Address tokyo = new Address(Locale.US);
		tokyo.setLocality("Tokyo");
		DeviceGeocoder.answer = Collections.singletonList(tokyo);
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(35.69);
		last.setLongitude(139.692);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		WeatherDetailActivity a = open();
		// Advancing the main looper by 30 seconds runs delayed tasks, after which the city comes
		// from the last known GPS fix, which geocodes to Tokyo, and is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		assertEquals("Tokyo", SettingsPref.getSettingsCity(a));
		assertEquals("Cloudy", text(a, R.id.txtCondition));
	}

	@Test
	public void arrowsStepThroughNowTheDaysAndTheInAppPanel() {
		// Uses service 101 in Fahrenheit.
		WeatherDetailActivity a = load("101", "weather_unit", "FARENHEIT");
		View prev = a.findViewById(R.id.imgPreviousArrow), next = a.findViewById(R.id.imgNextArrow);
		// Previous from Today shows Now with the current-weather scroll, and next returns to
		// Today's hourly list.
		prev.performClick();
		assertEquals("Now", text(a, R.id.txtWeatherDayTitle));
		assertTrue(visible(a, R.id.scrollCurWeatherHolder));
		next.performClick();
		assertEquals("Today", text(a, R.id.txtWeatherDayTitle));
		ListView list = a.findViewById(R.id.listHourlies);
		assertTrue(visible(a, R.id.listHourlies) && !visible(a, R.id.scrollCurWeatherHolder));
		// Builds row 3 straight from the adapter, for which the test expects 09:00 and 50°F.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("09:00 50°F", ((TextView) row.findViewById(R.id.txtHourlyTime)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtHourlyTemp)).getText());
		// Six steps on from Today still leave the next arrow visible, and the seventh reaches the
		// 10-day panel.
		for (int i = 0; i < 6; i++) {
			next.performClick();
		}
		assertTrue(visible(a, R.id.imgNextArrow));
		next.performClick();
		assertEquals("10-day forecast", text(a, R.id.txtWeatherDayTitle));
		assertTrue(visible(a, R.id.llInApp) && !visible(a, R.id.listHourlies));
		a.findViewById(R.id.imgInAppBig).performClick();
		assertEquals(".activities.WeatherInAppActivity", started(a));
		// Previous from the 10-day panel returns to the hourly list.
		prev.performClick();
		assertTrue(!visible(a, R.id.llInApp) && visible(a, R.id.listHourlies));
	}

	@Test
	public void dayPanelsOf102And103() {
		WeatherDetailActivity a = load("102");
		a.findViewById(R.id.imgNextArrow).performClick();
		// For 102 the first day after today shows day and night text summaries in place of hourly
		// rows.
		assertEquals("Tomorrow: Partly Cloudy. High of 15C. Tomorrow Night: Partly Cloudy. Low of 8C.",
				text(a, R.id.txtDay) + ": " + text(a, R.id.txtDayFCTText) + " " + text(a, R.id.txtNight) + ": "
						+ text(a, R.id.txtNightFCTText));
		assertTrue(visible(a, R.id.scrollForecastSummary) && !visible(a, R.id.listHourlies));

		WeatherDetailActivity b = load("103");
		// For 103, five steps from Today reach a day drawn in the llForecastDayOWM layout;
		// previous returns to hourly rows.
		for (int i = 0; i < 5; i++) {
			b.findViewById(R.id.imgNextArrow).performClick();
		}
		assertTrue(visible(b, R.id.llForecastDayOWM) && !visible(b, R.id.listHourlies));
		assertTrue(text(b, R.id.txtForecastOWMCondition).endsWith("°C scattered clouds"));
		b.findViewById(R.id.imgPreviousArrow).performClick();
		assertTrue(!visible(b, R.id.llForecastDayOWM) && visible(b, R.id.listHourlies));
	}

	@Test
	public void radarShowsTheServersImageFor102AndTheCloudMapFor103() {
		WeatherDetailActivity a = load("102");
		a.findViewById(R.id.llRadarSatellite).performClick();
		idleUntil(() -> visible(a, R.id.llRadarSatelliteFullView));
		// For 102 the radar image arrives in the background, and the test expects a bitmap 300
		// pixels wide.
		assertEquals(300, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivRadarImage)).getDrawable())
				.getBitmap().getWidth());

		WeatherDetailActivity b = load("103");
		b.findViewById(R.id.llRadarSatellite).performClick();
		assertTrue(visible(b, R.id.llRadarMap) && !visible(b, R.id.scrollCurWeatherHolder));
		// For 103 the cloud map is loaded into the WebView instead of an image.
		assertEquals("http://www.openweathermap.org/help/tiles.html?opacity=0.6&l=clouds",
				shadowOf((WebView) b.findViewById(R.id.wvRadarMap)).getLastLoadedUrl());
	}

	@Test
	public void nowStaysAfterAVisitToTheSettingsAndTheNextArrowLeavesTheRadar() {
		// The weather is saved first, so the controller below opens from the database.
		load("103");
		ActivityController<WeatherDetailActivity> c = Robolectric.buildActivity(WeatherDetailActivity.class).setup();
		WeatherDetailActivity a = c.get();
		a.findViewById(R.id.imgPreviousArrow).performClick();
		a.findViewById(R.id.imgSettings).performClick();
		// Visiting the settings runs the full pause-to-resume cycle on the same instance, and the
		// Now panel must survive it.
		c.pause().stop().restart().start().resume();
		assertTrue(text(a, R.id.txtWeatherDayTitle).equals("Now") && visible(a, R.id.scrollCurWeatherHolder));
		a.findViewById(R.id.llRadarSatellite).performClick();
		// Next from the radar map closes it and lands on Today's hourly list.
		a.findViewById(R.id.imgNextArrow).performClick();
		assertEquals("Today", text(a, R.id.txtWeatherDayTitle));
		assertTrue(!visible(a, R.id.llRadarMap) && visible(a, R.id.listHourlies));
	}

	@Test
	public void clockFollowsTheTimeFormatOnEachTick() {
		TimeZone zone = TimeZone.getDefault();
		// local 18:00-19:00, where 12 h and 24 h texts differ
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(18 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			offline();
			settings("time_format", "TIME24");
			long before = System.currentTimeMillis();
			WeatherDetailActivity a = open();
			assertClock(a, "HH:mm", before);
			settings("time_format", "TIME12");
			before = System.currentTimeMillis();
			// A time-tick broadcast makes the clock read the format again; the idle delivers it.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertClock(a, "hh:mm", before);
		} finally {
			// Restores the zone even on failure, so later tests keep the JVM default.
			TimeZone.setDefault(zone);
		}
	}

	private static void assertClock(WeatherDetailActivity a, String pattern, long before) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		String clock = text(a, R.id.txtClock);
		// Accepts the format of the start time or of now, so a minute passing mid-check does not
		// fail it.
		assertTrue(clock, clock.equals(f.format(new Date(before))) || clock.equals(f.format(new Date())));
	}

	@Test
	public void iconsOpenSettingsCameraShareAndSubscription() {
		offline();
		WeatherDetailActivity a = open();
		a.findViewById(R.id.imgSettings).performClick();
		assertEquals(".activities.SettingsPrefActivity", started(a));
		a.findViewById(R.id.imgCameraShare).performClick();
		assertEquals(".activities.CameraShareActivity", started(a));
		a.findViewById(R.id.imgInApp).performClick();
		assertEquals(".activities.WeatherInAppActivity", started(a));
		// After subscribing, the in-app icon must be hidden on the next open.
		SettingsPref.setSubscribedWUnderground(a, true);
		assertFalse(visible(open(), R.id.imgInApp));
	}

	@Test
	public void backgroundVideoPlaysWhenItsFileIsThereElseTheStillImage() throws Exception {
		WeatherDetailActivity a = load("101", "video_background", true);
		// Video is turned on but no file exists, so the still image for the cloud condition shows.
		assertTrue(visible(a, R.id.imgBg) && !visible(a, R.id.video));
		assertEquals(R.drawable.effect_cloud,
				shadowOf(((ImageView) a.findViewById(R.id.imgBg)).getDrawable()).getCreatedFromResId());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = VideoHolder.INSTANCE.getVideoPath("cloud.mp4");
		// mkdirs returns false for a folder that already exists, so this assertion needs the
		// folder to be new.
		assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
		WeatherDetailActivity b = open();
		assertTrue(visible(b, R.id.video) && !visible(b, R.id.imgBg));
		// With the file present, a newly opened screen plays the video from that exact path.
		assertEquals(file.getAbsolutePath(), shadowOf((VideoView) b.findViewById(R.id.video)).getVideoPath());
	}
}
