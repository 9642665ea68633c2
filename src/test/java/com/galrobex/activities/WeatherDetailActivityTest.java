package com.galrobex.activities;

import static com.galrobex.TestSupport.idleUntil;
import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galrobex.R;
import com.galrobex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.startWeatherService();
	}

	private static String text(WeatherDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsAndShowsTheSavedCitysWeather() {
		settings("settings_city", "London", "settings_region", "United Kingdom", "use_city", true);
		final WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		idleUntil(() -> text(a, R.id.txtCity).length() > 0);
		assertEquals("London", text(a, R.id.txtCity));
		assertEquals("Partly Cloudy", text(a, R.id.txtCondition));
	}
}
