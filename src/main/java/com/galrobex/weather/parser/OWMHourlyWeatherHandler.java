/*
 * Adds hourly entries and sunrise and sunset times to a PremiumWeather whose daily Weather list is
 * already filled, from a SAX parse of an hourly-forecast XML document. The sun element writes
 * converted rise and set times into the Astronomy of the first day, so the list must hold at least
 * one Weather with an Astronomy, as OWMForecastWeatherHandler provides. Each time element converts
 * its from attribute to local time and splits it into a day part and a time part. It then creates
 * the current Hourly and attaches it to the day with a matching date, unless that day is in
 * OWMForecastWeatherHandler.tempWeathers. The following elements fill that Hourly's fields.
 */
package com.galrobex.weather.parser;

import com.galrobex.utils.DateHelper;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.Hourly;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OWMHourlyWeatherHandler extends DefaultHandler {

	private PremiumWeather premiumWeather = null;
	/**
	 * Receives the values of the elements after the latest time element; an element reaching the
	 * later branches before any time element finds it null.
	 */
	private Hourly curHourly;

	public OWMHourlyWeatherHandler(PremiumWeather premiumWeather) {
		this.premiumWeather = premiumWeather;
	}

	/**
	 * Text content is ignored; all values are taken from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("time")) {

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equalsIgnoreCase("sun")) {
			Astronomy astronomy = premiumWeather.getWeathers().get(0)
					.getAstronomy();

			String value = DateHelper.convertToLocalTimezone(attributes
					.getValue("rise"));
			if (value != null) {
				// The pattern is a character class, so the string is split at every apostrophe or
				// vertical bar and the piece at index 1 is kept. A converted value with neither
				// character gives a one-element array, and index 1 then throws.
				String[] array = value.trim().split("['|']");
				astronomy.setSunrise(array[1]);
			}

			value = DateHelper.convertToLocalTimezone(attributes
					.getValue("set"));
			if (value != null) {

				String[] array = value.trim().split("['|']");
				astronomy.setSunset(array[1]);

			}

		} else if (localName.equalsIgnoreCase("time")) {
			String value = DateHelper.convertToLocalTimezone(attributes.getValue("from"));
			if (value != null) {
				String[] array = value.trim().split("['|']");
				// Index 0 is used as the key matched against Weather dates, and index 1 is reduced
				// to a compact clock time.
				curHourly = addHourly(array[0]);
				curHourly.setTime(convertToTimeStamp(array[1]));
			}

		} else if (localName.equalsIgnoreCase("temperature")) {
			String value = attributes.getValue("value");
			if (value != null) {

				// temperature
				int temp_c = Math.round(Float.parseFloat(value.trim()));
				curHourly.setTemp_C(temp_c);
				// Fahrenheit is derived from the rounded Celsius with integer division: 21 gives
				// 69, and -3 gives 27.
				int temp_f = temp_c * 9 / 5 + 32;
				curHourly.setTemp_F(temp_f);
			}
		} else if (localName.equalsIgnoreCase("symbol")) {
			String value = attributes.getValue("number");
			if (value != null) {
				value = value.trim();
				curHourly.setWeatherCode(Integer.parseInt(value));
			}
			value = attributes.getValue("name");
			if (value != null) {
				value = value.trim();
				curHourly.setWeatherDesc(value);
			}
			value = attributes.getValue("var");
			if (value != null) {
				value = value.trim();
				curHourly.setWeatherIconUrl(value);
			}
		}
		else if (localName.equalsIgnoreCase("windDirection")) {
			String value = attributes.getValue("deg");
			if (value != null) {
				value = value.trim();
				curHourly.setWinddirDegree(Math.round(Float.parseFloat(value)));
			}
			value = attributes.getValue("code");
			if (value != null) {
				value = value.trim();
				curHourly.setWinddir16Point(value);
			}
		} else if (localName.equalsIgnoreCase("windSpeed")) {
			String value = attributes.getValue("mps");
			if (value != null) {
				float mps = Float.parseFloat(value.trim());
				float milesph = mps * 2.237f;
				curHourly.setWindspeedMiles(Math.round(milesph));
				float kmph = mps * 3.6f;
				curHourly.setWindspeedKmph(Math.round(kmph));
			}

		} else if (localName.equalsIgnoreCase("humidity")) {
			String value = attributes.getValue("value");
			if (value != null) {
				value = value.trim();
				// parseInt rejects a decimal humidity value such as "70.5" with
				// NumberFormatException.
				curHourly.setHumidity(Integer.parseInt(value));
			}

		} else if (localName.equalsIgnoreCase("pressure")) {
			String value = attributes.getValue("value");
			if (value != null) {
				value = value.trim();
				curHourly.setPressure(Math.round(Float.parseFloat(value)));
			}
		} else if (localName.equalsIgnoreCase("clouds")) {
			String value = attributes.getValue("all");
			if (value != null) {
				value = value.trim();
				curHourly.setCloudcover(Integer.parseInt(value));
			}
		}
	}

	/**
	 * Parses an HH:mm:ss string and joins the hour and minutes with no separator and no padding of
	 * the hour. For example, "09:00:00" gives "900", "15:30:00" gives "1530" and "15:05:00" gives
	 * "155", since only a zero minute is written as "00". A parse failure is printed and null is
	 * returned.
	 */
	public String convertToTimeStamp(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String outTime = null;
		if (date != null) {

			int mins = date.getMinutes();
			if (mins == 0) {
				outTime = date.getHours() + "" + "00";
			} else {
				outTime = date.getHours() + "" + mins;
			}

		}
		return outTime;
	}

	/**
	 * Always returns a new Hourly, but links it into a day's list only when a day with this date
	 * exists and is not one of the days given an Hourly by the daily-forecast handler. Otherwise
	 * the Hourly is filled in but stored nowhere.
	 */
	private Hourly addHourly(String date) {
		Weather weather = getCurrentDateWeather(date);
		Hourly hourly = null;
		if (weather != null
				&& !OWMForecastWeatherHandler.tempWeathers.contains(weather)) {
			hourly = new Hourly();
			List<Hourly> hourlies = weather.getHourlies();
			hourlies.add(hourly);
		} else {
			hourly = new Hourly();
		}
		return hourly;
	}

	/**
	 * Scans the list in order and returns the first Weather whose date equals the given string, or
	 * null when the list is empty or nothing matches.
	 */
	private Weather getCurrentDateWeather(String date) {
		List<Weather> weathers = premiumWeather.getWeathers();
		if (weathers.size() != 0) {
			for (int i = 0; i < weathers.size(); i++) {
				if (weathers.get(i).getDate().equals(date))
					return weathers.get(i);
			}
		} else {
			return null;
		}

		return null;

	}

}
