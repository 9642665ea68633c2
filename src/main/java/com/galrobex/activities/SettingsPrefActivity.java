package com.galrobex.activities;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dorletro.ReminderHelper;
import com.galrobex.R;
import com.galrobex.settings.SettingsPref;

/**
 * The settings screen. A new city, region or location choice, or a new service, raises its change
 * flag so that the next open of the main screen loads the weather again; a typed city is the one
 * loaded. The daily reminder is scheduled or cancelled as it is turned on or off.
 */
public class SettingsPrefActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (SettingsPref.KEY_CITY.equals(key)) {
			SettingsPref.useCity(this, true);
			SettingsPref.updateLocationChanged(this, true);
		} else if (SettingsPref.KEY_REGION.equals(key) || SettingsPref.KEY_USE_CITY.equals(key)) {
			SettingsPref.updateLocationChanged(this, true);
		} else if (SettingsPref.KEY_WEATHER_SERVICE.equals(key)) {
			SettingsPref.updateWeatherServiceChanged(this, true);
		} else if (SettingsPref.KEY_DAILY_REMINDER.equals(key)) {
			if (prefs.getBoolean(key, false)) {
				new ReminderHelper(this).setEveryDayRepeatAlarm();
			} else {
				new ReminderHelper(this).cancelReminder();
			}
		}
	}
}
