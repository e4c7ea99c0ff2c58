package com.elrezo.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part: on Android, SAXParserFactory.newInstance() gives a parser that reports
 * namespaces (so handlers get a localName). The JVM's default doesn't, so the test JVM is pointed
 * at this factory (javax.xml.parsers.SAXParserFactory in surefire's argLine).
 */
public class AndroidSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory _factory = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		_factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return _factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		_factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return _factory.getFeature(name);
	}
}
