/*
 * Checks the daily reminder under Robolectric from two sides: the first test toggles the
 * daily_reminder checkbox on the settings screen and inspects the shadow AlarmManager, and the
 * second calls ReminderReceiver directly and inspects the shadow NotificationManager. The second
 * test depends on its order. The receiver runs once before any weather is loaded. Then assertPosts
 * loads a city, reads back what PremiumWeatherDAO saved under "101" and compares the notification
 * with it, once in Celsius and once after weather_unit switches to Fahrenheit.
 */
package com.dorletro;

import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.galrobex.TestSupport;
import com.galrobex.activities.SettingsPrefActivity;
import com.galrobex.dao.PremiumWeatherDAO;
import com.galrobex.dao.WeatherFacade;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** Daily reminder: the settings switch schedules and cancels the alarm, the receiver posts the saved weather. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * The shadows of both system services are taken from this application, the same one the
	 * settings screen and the receiver are given.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsSwitchSchedulesAndCancelsTheDailyAlarm() {
		CheckBoxPreference reminder = (CheckBoxPreference) Robolectric.buildActivity(SettingsPrefActivity.class)
				.setup().get().findPreference("daily_reminder");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No listener is called by hand, so checking the box through the preference is what must
		// schedule the alarm.
		reminder.setChecked(true);
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The expected trigger is always tomorrow at 08:00 local time, even when the test runs
		// before 08:00 today, and the alarm then repeats every INTERVAL_DAY.
		assertEquals(LocalDate.now().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		assertTrue(operation.isBroadcast());
		assertEquals(ReminderReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
		// Unchecking must cancel the alarm, leaving no scheduled alarm at all rather than a
		// replaced one.
		reminder.setChecked(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void receiverPostsTheSavedWeatherAndNothingWithoutIt() {
		TestSupport.startWeatherService();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// With nothing loaded yet the receiver finds no saved weather and must post nothing.
		new ReminderReceiver().onReceive(app, new Intent());
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertPosts(notifications, "London", false);
		settings("weather_unit", "FARENHEIT");
		assertPosts(notifications, "Paris", true);
	}

	private void assertPosts(ShadowNotificationManager notifications, String city, boolean fahrenheit) {
		WeatherFacade.loadPremiumWorldWeather(city, null);
		// The saved condition is read back under "101", so the expected texts use exactly the
		// stored values rather than fixed numbers.
		CurrentCondition saved = PremiumWeatherDAO.getPremiumWeather("101").getCurrentCondition();
		new ReminderReceiver().onReceive(app, new Intent());
		// The count is still one after the second post, so each post must replace the previous
		// notification.
		assertEquals(1, notifications.getAllNotifications().size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals(saved.getWeatherDesc(), shadowOf(n).getContentTitle());
		// The text is the temperature with its unit, then " - " and the city; with a temp_C of 14
		// it reads "14°C - London".
		assertEquals((fahrenheit ? saved.getTemp_F() + "°F" : saved.getTemp_C() + "°C") + " - " + city,
				shadowOf(n).getContentText());
	}
}
