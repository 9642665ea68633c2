package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.Geo.*;

import org.xml.sax.SAXException;

/**
 * Reads the city of a location from the geo feed (KML): the text of the first LocalityName in the
 * document. Later placemarks are less exact and are ignored.
 */
public class GeoHandler extends FeedTextHandler {

	private String result = null;

	/**
	 * The first non-empty LocalityName, or null when the document had none.
	 */
	public String getResult() {
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = takeText();
		if(result==null && localName.equalsIgnoreCase(LOCALITY_NAME)){
			if(value.length()>0){
				result = value;
			}
		}
	}
}
