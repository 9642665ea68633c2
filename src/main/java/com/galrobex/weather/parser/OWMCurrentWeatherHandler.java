/*
 * Fills the current-conditions part of a PremiumWeather from a SAX parse of a current-weather XML
 * document. The constructor installs a fresh CurrentCondition, and startElement then copies the
 * attribute values of recognized elements into it, converting units and rounding as it goes.
 * Element text matters only for the country element. The city name attribute starts a place query,
 * the country text is appended at the country end tag, and the combined query is written to
 * PremiumWeather when the city element closes, so country must close before city for it to be
 * included.
 */
package com.galrobex.weather.parser;

import com.galrobex.utils.DateHelper;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OWMCurrentWeatherHandler extends DefaultHandler {
	private PremiumWeather premiumWeather = null;
	private CurrentCondition currentCondition = null;
	private final StringBuilder currentValue = new StringBuilder();
	/**
	 * Holds the place label being built; it is reset to the city name attribute at each city start
	 * tag.
	 */
	private String query = "";

	public OWMCurrentWeatherHandler(PremiumWeather premiumWeather) {
		this.premiumWeather = premiumWeather;
		// Replaces any current condition already on premiumWeather; the field keeps the same
		// object, so later setters write straight into it.
		premiumWeather.setCurrentCondition(new CurrentCondition());
		currentCondition = premiumWeather.getCurrentCondition();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Gathers every chunk since the last start tag, so an element's text is kept whole even
		// when the parser delivers it in several calls.
		currentValue.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("city")) {
			premiumWeather.setQuery(query);
		} else if (localName.equalsIgnoreCase("country")) {
			// Example: a city name "Oslo" and country text " NO " give the query "Oslo, NO".
			query += ", " + currentValue.toString().trim();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing the buffer here makes characters() collect only the text after the latest start
		// tag, which for a leaf element like country is its whole text.
		currentValue.setLength(0);

		// The current element itself is not read; only its children are handled.
		if (!localName.equalsIgnoreCase("current")) {
			if (localName.equalsIgnoreCase("city")) {
				query = attributes.getValue("name");
			} else if (localName.equalsIgnoreCase("lastupdate")) {
				// Any exception from the conversion is printed and swallowed so parsing goes on;
				// if the conversion throws, observation time is left unset.
				try {
					String value = attributes.getValue("value");
					// The converted local-time string goes to setType, while the raw attribute
					// value goes to observation time below.
					premiumWeather.setType(DateHelper
							.convertToLocalTimezone(value));
					currentCondition.setObservation_time(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (localName.equalsIgnoreCase("temperature")) {
				String value = attributes.getValue("value");
				if (value != null) {
					// temperature
					int temp_c = Math.round(Float.parseFloat(value.trim()));
					currentCondition.setTemp_C(temp_c);
					// Fahrenheit is computed from the already rounded Celsius with integer
					// division, which truncates toward zero. For example, 21 gives 189/5 = 37,
					// plus 32 = 69; -3 gives -27/5 = -5, plus 32 = 27.
					int temp_f = temp_c * 9 / 5 + 32;
					currentCondition.setTemp_F(temp_f);
				}

			} else if (localName.equalsIgnoreCase("weather")) {
				String value = attributes.getValue("number");
				if (value != null) {
					value = value.trim();
					currentCondition.setWeatherCode(Integer.parseInt(value));
				}
				value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					currentCondition.setWeatherDesc(value);
				}
				value = attributes.getValue("icon");
				if (value != null) {
					value = value.trim();
					currentCondition.setWeatherIconUrl(value);
				}
			} else if (localName.equalsIgnoreCase("direction")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					currentCondition.setWinddirDegree(Math.round(Float
							.parseFloat(value)));
				}
				value = attributes.getValue("code");
				if (value != null) {
					value = value.trim();
					currentCondition.setWinddir16Point(value);
				}
			} else if (localName.equalsIgnoreCase("speed")) {
				String value = attributes.getValue("value");
				if (value != null) {
					// The value is read as metres per second, and the factors 2.237 and 3.6 give
					// miles and kilometres per hour, each rounded. For example, 5 m/s gives
					// 11.185, so 11 mph and 18 km/h.
					float mps = Float.parseFloat(value.trim());
					float milesph = mps * 2.237f;
					currentCondition.setWindspeedMiles(Math.round(milesph));
					float kmph = mps * 3.6f;
					currentCondition.setWindspeedKmph(Math.round(kmph));
				}

			} else if (localName.equalsIgnoreCase("precipitation")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					currentCondition.setPrecipMM(Double.parseDouble(value));
				}

			} else if (localName.equalsIgnoreCase("humidity")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					// Math.round on a double returns a long, hence the cast; "64.6" becomes 65.
					currentCondition.setHumidity((int) Math.round(Double
							.parseDouble(value)));
				}

			} else if (localName.equalsIgnoreCase("pressure")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					currentCondition.setPressure(Math.round(Float
							.parseFloat(value)));

				}
			} else if (localName.equalsIgnoreCase("clouds")) {
				String value = attributes.getValue("value");
				if (value != null) {
					value = value.trim();
					// parseInt accepts only a whole number, so a value such as "40.5" throws
					// NumberFormatException, which escapes to the parser.
					currentCondition.setCloudcover(Integer.parseInt(value));

				}
			}
		}
	}

}
