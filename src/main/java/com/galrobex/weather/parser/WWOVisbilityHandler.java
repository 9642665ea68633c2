package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.World.*;

import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the World Weather Online premium feed only for the visibility of its current_condition,
 * which it writes into the current condition of the given weather. Hourly visibility and every
 * other value are ignored; a weather without a current condition is left as it is.
 */
public class WWOVisbilityHandler extends FeedTextHandler {

	private PremiumWeather premiumWeather = null;

	private boolean inCurrentCondition = false;

	public WWOVisbilityHandler(PremiumWeather premiumWeather) {
		this.premiumWeather = premiumWeather;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			inCurrentCondition = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = takeText();
		if(localName.equalsIgnoreCase(CURRENT_CONDITION)){
			inCurrentCondition = false;
		}else if(inCurrentCondition && localName.equalsIgnoreCase(VISIBILITY)){
			CurrentCondition condition = premiumWeather.getCurrentCondition();
			if(condition!=null){
				condition.setVisibility(toInt(value));
			}
		}
	}
}
