package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.World.*;

import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the World Weather Online premium feed only for the visibility of its current_condition,
 * which it writes into the current condition of the given weather. Hourly visibility and every
 * other value are ignored; a weather without a current condition is left as it is.
 */
public class WWOVisbilityHandler extends DefaultHandler {

	private PremiumWeather premiumWeather = null;

	private boolean inCurrentCondition = false;

	/**
	 * Text of the element being read. Cleared at every start tag, so an empty element gives "".
	 */
	private final StringBuilder currentValue = new StringBuilder();

	public WWOVisbilityHandler(PremiumWeather premiumWeather) {
		this.premiumWeather = premiumWeather;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
		if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			inCurrentCondition = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			inCurrentCondition = false;
		}else if(inCurrentCondition && localName.equalsIgnoreCase(VISIBILITY)){
			CurrentCondition condition = premiumWeather.getCurrentCondition();
			if(condition!=null){
				condition.setVisibility(WorldWeatherPremiumHandler.toInt(currentValue.toString().trim()));
			}
		}
		currentValue.setLength(0);
	}
}
