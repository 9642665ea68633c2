/*
 * Static reads and writes of the app's settings in the default shared preferences. Enum settings
 * are stored as constant names and read back with valueOf. Changes of location, service and
 * language are kept as flags that needAppUpdateWeather combines; a flag stays raised until the
 * matching update...Changed(context, false) is called. Every write uses commit(), so it is stored
 * before the call returns.
 */
package com.galrobex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. The keys of the user settings are
 * the ones the settings screen (res/xml/preferences.xml) writes.
 */
public final class SettingsPref {

	public static final String KEY_WEATHER_SERVICE = "weather_service";
	public static final String KEY_WEATHER_UNIT = "weather_unit";
	public static final String KEY_TIME_FORMAT = "time_format";
	public static final String KEY_DATE_FORMAT = "date_format";
	public static final String KEY_CITY = "settings_city";
	public static final String KEY_REGION = "settings_region";
	public static final String KEY_USE_CITY = "use_city";
	public static final String KEY_UPDATE_ON_OPEN = "update_on_open";
	public static final String KEY_VIDEO_BACKGROUND = "video_background";
	public static final String KEY_DAILY_REMINDER = "daily_reminder";
	/**
	 * These keys are not on the settings screen. They are written only through the setters of this
	 * class.
	 */
	private static final String KEY_SUBSCRIBED_WUNDERGROUND = "subscribed_wunderground";
	private static final String KEY_APP_LAST_UPDATE = "app_last_update";
	private static final String KEY_WIDGET_UPDATE_TIME = "widget_update_time";
	private static final String KEY_LOCATION_CHANGED = "location_changed";
	private static final String KEY_SERVICE_CHANGED = "weather_service_changed";
	private static final String KEY_LANG_CHANGED = "lang_changed";

	private SettingsPref() {

	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * "102" Weather Underground, "103" OpenWeatherMap, any other World Weather Online.
	 */
	public static String getWeatherService(Context context) {
		// The default "101" is neither of the two named codes, so a fresh install uses World
		// Weather Online.
		return prefs(context).getString(KEY_WEATHER_SERVICE, "101");
	}

	public static SettingsUnit getWeatherUnit(Context context) {
		// The stored text must be an exact constant name, such as "FARENHEIT". Enum.valueOf throws
		// IllegalArgumentException for any other text, and the same holds for the time and date
		// formats below.
		return SettingsUnit.valueOf(prefs(context).getString(KEY_WEATHER_UNIT,
				SettingsUnit.CELSIUS.name()));
	}

	public static SettingsTime getTimeFormat(Context context) {
		return SettingsTime.valueOf(prefs(context).getString(KEY_TIME_FORMAT,
				SettingsTime.TIME24.name()));
	}

	public static SettingsDate getWeatherDate(Context context) {
		return SettingsDate.valueOf(prefs(context).getString(KEY_DATE_FORMAT,
				SettingsDate.DD_MM_YYYY.name()));
	}

	public static String getSettingsCity(Context context) {
		// Null until a city has been saved.
		return prefs(context).getString(KEY_CITY, null);
	}

	public static void setSettingsCity(Context context, String city) {
		prefs(context).edit().putString(KEY_CITY, city).commit();
	}

	public static String getSettingsRegion(Context context) {
		return prefs(context).getString(KEY_REGION, null);
	}

	public static void setSettingsRegion(Context context, String region) {
		prefs(context).edit().putString(KEY_REGION, region).commit();
	}

	/**
	 * True to load the saved city, false to take the device's location as the city.
	 */
	public static boolean useCity(Context context) {
		// Defaults to false, so a fresh install goes by the device's location. The settings screen
		// sets it to true whenever a city is typed.
		return prefs(context).getBoolean(KEY_USE_CITY, false);
	}

	public static void useCity(Context context, boolean useCity) {
		prefs(context).edit().putBoolean(KEY_USE_CITY, useCity).commit();
	}

	public static boolean useVideoBackground(Context context) {
		return prefs(context).getBoolean(KEY_VIDEO_BACKGROUND, true);
	}

	/**
	 * True when the weather is to be loaded on every open, or a change of location, service or
	 * language, or a failed load, is still waiting for a load.
	 */
	public static boolean needAppUpdateWeather(Context context) {
		SharedPreferences p = prefs(context);
		// One raised flag is enough. With update_on_open off and only location_changed on, the
		// result is still true.
		return p.getBoolean(KEY_UPDATE_ON_OPEN, false)
				|| p.getBoolean(KEY_LOCATION_CHANGED, false)
				|| p.getBoolean(KEY_SERVICE_CHANGED, false)
				|| p.getBoolean(KEY_LANG_CHANGED, false);
	}

	public static boolean isSubscribedWUnderground(Context context) {
		return prefs(context).getBoolean(KEY_SUBSCRIBED_WUNDERGROUND, false);
	}

	public static void setSubscribedWUnderground(Context context, boolean subscribed) {
		prefs(context).edit().putBoolean(KEY_SUBSCRIBED_WUNDERGROUND, subscribed).commit();
	}

	public static void setAppLastUpdateDate(Context context, long time) {
		prefs(context).edit().putLong(KEY_APP_LAST_UPDATE, time).commit();
	}

	public static void setWidgetUpdateTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_WIDGET_UPDATE_TIME, time).commit();
	}

	/**
	 * The settings screen raises this flag with true on a city, region or use_city change.
	 */
	public static void updateLocationChanged(Context context, boolean changed) {
		prefs(context).edit().putBoolean(KEY_LOCATION_CHANGED, changed).commit();
	}

	public static void updateWeatherServiceChanged(Context context, boolean changed) {
		prefs(context).edit().putBoolean(KEY_SERVICE_CHANGED, changed).commit();
	}

	public static void updateLangChanged(Context context, boolean changed) {
		prefs(context).edit().putBoolean(KEY_LANG_CHANGED, changed).commit();
	}
}
