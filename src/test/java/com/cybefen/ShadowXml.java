/*
 * Feeds the given stream through a JDK SAX reader into the caller's ContentHandler, so app code
 * that parses with Xml.parse runs unchanged in host tests.
 */
package com.cybefen;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The host's part: on a device Xml.parse runs on the native expat library, which Robolectric
 * lacks, so the JDK's namespace-aware SAX parser hands the same events to the handler.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader pass namespace URIs and local names to
			// startElement, matching the events the device parser produces.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			// Xml.Encoding constants use underscores, so UTF_8 becomes the charset name UTF-8 and
			// ISO_8859_1 becomes ISO-8859-1.
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// Wrapping keeps the method to the IOException and SAXException that callers of
			// Xml.parse already handle.
			throw new SAXException(e);
		}
	}
}
