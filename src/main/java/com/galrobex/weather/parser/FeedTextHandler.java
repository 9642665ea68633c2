package com.galrobex.weather.parser;

import com.galrobex.utils.ParseUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the handlers that read element text. The whole text of an element is kept, CDATA
 * included, even when the parser delivers it in several pieces; it is cleared at every start tag,
 * so an empty element gives "" rather than the text of the element before it.
 */
abstract class FeedTextHandler extends DefaultHandler {

	private final StringBuilder currentValue = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		currentValue.setLength(0);
	}

	/**
	 * The trimmed text of the element that ends; the text is cleared.
	 */
	protected String takeText() {
		String value = currentValue.toString().trim();
		currentValue.setLength(0);
		return value;
	}

	/**
	 * Rounds to the nearest int, so "10.5" gives 11; text that is no number gives 0.
	 */
	static int toInt(String value){
		return Math.round(ParseUtils.parseFloat(value));
	}

	/**
	 * The file name of an icon URL without its path and extension, the key IconHolder looks up:
	 * ".../wsymbol_0001_sunny.png" gives "wsymbol_0001_sunny".
	 */
	static String toIconName(String url){
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
