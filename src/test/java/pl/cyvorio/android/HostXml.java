/*
 * A Robolectric shadow that answers Xml.parse(Reader, ContentHandler) by running the given handler
 * under a new JDK SAX reader for each call.
 */
package pl.cyvorio.android;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The device's XML parser, which the test host lacks (android.util.Xml parses with the platform's
 * native Expat): Xml.parse(Reader, ContentHandler) is served by the JDK's SAX parser, namespace-aware
 * as on the device, so that the handlers get local names.
 */
@Implements(Xml.class)
public class HostXml {

	@Implementation
	protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness a SAX reader may pass an empty localName, which handlers
		// reading local names would not match.
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			// A parser that cannot be configured is reported as a SAXException, one of the
			// exceptions the method declares.
			throw new SAXException(e);
		}
	}
}
