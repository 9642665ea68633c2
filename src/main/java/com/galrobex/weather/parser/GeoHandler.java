package com.galrobex.weather.parser;

import static com.galrobex.weather.parser.WeatherElements.Geo.*;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the city of a location from the geo feed (KML): the text of the first LocalityName in the
 * document. Later placemarks are less exact and are ignored.
 */
public class GeoHandler extends DefaultHandler {

	private String result = null;

	/**
	 * Text of the element being read. Cleared at every start tag, so an empty element gives "".
	 */
	private final StringBuilder currentValue = new StringBuilder();

	/**
	 * The first non-empty LocalityName, or null when the document had none.
	 */
	public String getResult() {
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(result==null && localName.equalsIgnoreCase(LOCALITY_NAME)){
			String value = currentValue.toString().trim();
			if(value.length()>0){
				result = value;
			}
		}
		currentValue.setLength(0);
	}
}
