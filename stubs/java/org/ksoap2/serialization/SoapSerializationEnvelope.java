// Stand-in for the ksoap2 library's SoapSerializationEnvelope (ksoap2 is served by no registry
// this machine reaches). Writes a SoapObject as the method element with one child element per
// property (value as text); reads the response element back as a SoapObject whose children are
// SoapPrimitives (text) or SoapObjects (nested elements).
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: properties are written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first child of bodyIn, or null when it has none. */
	public Object getResponse() {
		// ksoap2 throws a SoapFault from here when bodyIn holds a fault, which this parser never
		// builds.
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).propertyValues.isEmpty()) {
			return null;
		}
		return ((SoapObject) bodyIn).propertyValues.get(0);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject object = (SoapObject) bodyOut;
		String namespace = dotNet ? object.namespace : "";
		writer.startTag(object.namespace, object.name);
		for (int i = 0; i < object.propertyNames.size(); i++) {
			Object value = object.propertyValues.get(i);
			// ksoap2 also writes an xsi:type attribute on each property unless implicitTypes is
			// set.
			writer.startTag(namespace, object.propertyNames.get(i));
			if (value != null) {
				writer.text(String.valueOf(value));
			}
			writer.endTag(namespace, object.propertyNames.get(i));
		}
		writer.endTag(object.namespace, object.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			bodyIn = read(parser, new StringBuilder());
			parser.nextTag();
		}
	}

	/** Reads the element at the parser's start tag up to its end tag; its text goes to text. */
	private static SoapObject read(XmlPullParser parser, StringBuilder text)
			throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				StringBuilder childText = new StringBuilder();
				SoapObject child = read(parser, childText);
				object.addProperty(child.name, child.propertyNames.isEmpty()
						? new SoapPrimitive(childText.toString()) : child);
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		return object;
	}
}
