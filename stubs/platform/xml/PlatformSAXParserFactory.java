package platform.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the device's SAX parser, for the JVM host: Android's default parser processes
 * namespaces, so handlers get local names; the JVM's default one does not. This factory is the
 * JVM's own, namespace-aware by default. The host selects it with the system property
 * javax.xml.parsers.SAXParserFactory.
 */
public class PlatformSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory platform = SAXParserFactory.newDefaultInstance();

	public PlatformSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		platform.setNamespaceAware(isNamespaceAware());
		platform.setValidating(isValidating());
		return platform.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		platform.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException,
			SAXNotRecognizedException, SAXNotSupportedException {
		return platform.getFeature(name);
	}
}
