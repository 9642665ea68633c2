/*
 * Builds the list of daily Weather entries in a PremiumWeather from a SAX parse of a
 * daily-forecast XML document. Each time element appends a new Weather with the day as its date
 * and an empty Astronomy, and the following temperature element fills in its minimum and maximum.
 * Once the list holds more than TOTAL_HOURLYDATA entries, each new day also gets one Hourly,
 * filled from the symbol, precipitation, wind, humidity, pressure, clouds and day-temperature
 * values. Such a day is also recorded in the static tempWeathers list, which
 * OWMHourlyWeatherHandler reads to keep its own hourly entries out of those days.
 */
package com.galrobex.weather.parser;

import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.Hourly;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OWMForecastWeatherHandler extends DefaultHandler {
	/**
	 * Static, so it is shared by every instance and across parses; this handler only adds to it,
	 * and OWMHourlyWeatherHandler checks membership with contains.
	 */
	public static ArrayList<Weather> tempWeathers = new ArrayList<Weather>();

	/**
	 * Threshold compared with the size of premiumWeather's list, counted after the new day has
	 * been appended.
	 */
	final private int TOTAL_HOURLYDATA = 5;

	/**
	 * Null for days at or below the threshold, which makes the block further down skip every
	 * element for those days.
	 */
	private Hourly curHourly;
	private PremiumWeather premiumWeather = null;

	private Weather weather;

	public OWMForecastWeatherHandler(PremiumWeather premiumWeather) {
		this.premiumWeather = premiumWeather;
	}

	/**
	 * Text content is ignored; every value this handler reads comes from attributes.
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

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Child elements are expected after a time element, since weather is used below without a
		// null check.
		if (localName.equalsIgnoreCase("time")) {
			weather = addWeather();
			weather.setAstronomy(new Astronomy());
			// Starting from an empty list, the first five time elements leave the size at 1 to 5
			// and get no Hourly; the sixth makes it 6, so it and every later day get one. Entries
			// already in the list before parsing also count toward the threshold.
			if (premiumWeather.getWeathers().size() > TOTAL_HOURLYDATA) {
				curHourly = new Hourly();
				weather.getHourlies().add(curHourly);
				tempWeathers.add(weather);
			} else
				curHourly = null;

			String value = attributes.getValue("day");
			if (value != null) {

				value = value.trim();
				weather.setDate(value);

			}

		} else if (localName.equalsIgnoreCase("temperature")) {
			String value = attributes.getValue("min");
			if (value != null) {
				// mintemp
				int temp_c = Math.round(Float.parseFloat(value.trim()));
				weather.setMintempC(temp_c);
				// Same truncating conversion as elsewhere: 21 °C gives 189/5 = 37, plus 32 = 69
				// °F.
				int temp_f = temp_c * 9 / 5 + 32;
				weather.setMintempF(temp_f);
			}
			value = attributes.getValue("max");
			if (value != null) {
				int temp_c = Math.round(Float.parseFloat(value.trim()));
				weather.setMaxtempC(temp_c);
				int temp_f = temp_c * 9 / 5 + 32;
				weather.setMaxtempF(temp_f);
			}
			// The day temperature goes only to a created Hourly, while the min and max above are
			// stored for every day.
			if (curHourly != null) {
				value = attributes.getValue("day");
				if (value != null) {
					// temperature
					int temp_c = Math.round(Float.parseFloat(value.trim()));
					curHourly.setTemp_C(temp_c);
					int temp_f = temp_c * 9 / 5 + 32;
					curHourly.setTemp_F(temp_f);
				}
			}
		}

		// Separate from the chain above, so it runs for every element including time, though time
		// matches none of its branches.
		if (curHourly != null) {
			if (localName.equalsIgnoreCase("symbol")) {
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

			else if (localName.equalsIgnoreCase("precipitation")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					curHourly.setPrecipMM(Double.parseDouble(value));
				}

			} else if (localName.equalsIgnoreCase("windDirection")) {
				String value = attributes.getValue("deg");
				if (value != null) {
					value = value.trim();
					curHourly.setWinddirDegree(Math.round(Float
							.parseFloat(value)));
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
					// The mps value is converted the same way: 5 m/s gives 11 mph and 18 km/h
					// after rounding.
					float milesph = mps * 2.237f;
					curHourly.setWindspeedMiles(Math.round(milesph));
					float kmph = mps * 3.6f;
					curHourly.setWindspeedKmph(Math.round(kmph));
				}

			} else if (localName.equalsIgnoreCase("humidity")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					// Unlike the current-weather handler, humidity uses parseInt here, so a
					// decimal value throws NumberFormatException.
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
	}

	/**
	 * Appends an empty Weather to the list owned by premiumWeather and returns it; it stays last,
	 * so the day's later elements write into it.
	 */
	private Weather addWeather() {
		List<Weather> weathers = premiumWeather.getWeathers();
		weathers.add(new Weather());
		return weathers.get(weathers.size() - 1);
	}

}
