/*
 * Plain JUnit tests of PremiumWeather's rules, without Android, each building its objects
 * directly.
 */
package com.galrobex.weather.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** PremiumWeather's rules: the city of the query, when weather is empty, the weekday of a date. */
public class PremiumWeatherTest {

	@Test
	public void cityIsTheQueryBeforeTheFirstComma() {
		PremiumWeather w = new PremiumWeather();
		// Without a query, the city is an empty string.
		assertEquals("", w.getCity());
		w.setQuery("London, GB");
		assertEquals("London", w.getCity());
		// Only the text before the first comma is kept, and it is trimmed.
		w.setQuery("Paris ");
		assertEquals("Paris", w.getCity());
	}

	@Test
	public void weatherWithoutConditionOrDayIsEmpty() {
		PremiumWeather w = new PremiumWeather();
		// Weather is empty without a current condition, even when it has a day, and also when it
		// has a condition but no days.
		w.getWeathers().add(new PremiumWeather.Weather());
		assertTrue(w.isEmpty());
		w.setCurrentCondition(new PremiumWeather.CurrentCondition());
		assertFalse(w.isEmpty());
		w.getWeathers().clear();
		assertTrue(w.isEmpty());
	}

	@Test
	public void dayIsTheWeekdayOfAnUnpaddedDateOrTheTextAsItIs() {
		PremiumWeather.Weather day = new PremiumWeather.Weather();
		// A month and day without padding still parse; the expected weekday uses the same default
		// locale, so the check holds whatever the language.
		day.setDate("2026-3-5");
		assertEquals(new SimpleDateFormat("EEEE").format(new GregorianCalendar(2026, Calendar.MARCH, 5).getTime()), day.getDay());
		// Text that does not parse as a date is returned unchanged.
		day.setDate("soon");
		assertEquals("soon", day.getDay());
	}
}
