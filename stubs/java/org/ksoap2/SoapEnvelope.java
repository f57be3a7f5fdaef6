// Stand-in for the ksoap2 library's SoapEnvelope (ksoap2 is served by no registry this machine
// reaches). Writes and reads the SOAP 1.1 Envelope/Header/Body frame; subclasses do the body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		if (headerOut != null) {
			writer.startTag(ENV, "Header");
			for (Element header : headerOut) {
				header.write(writer);
			}
			writer.endTag(ENV, "Header");
		}
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		// A Header between Envelope and Body fails this require; ksoap2 reads such a Header into
		// headerIn and then goes on to Body.
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parseBody(parser);
		parser.require(XmlPullParser.END_TAG, ENV, "Body");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
	}

	/** Writes bodyOut inside Body. */
	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/** Called at Body's start tag; sets bodyIn and stops at Body's end tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
