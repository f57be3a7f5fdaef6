/*
 * Parses an XML response string holding a status and an optional error element into a map. The
 * status text goes under "State". An ErrorInfo is stored under "errorInfo" only when error starts,
 * then filled from its code and desc children. A response without error yields a map with no
 * "errorInfo" key.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Single_Node_Parser {
	private static final String XML_RESPONSE = "response";
	private static final String XML_STATUS = "status";
	private static final String XML_ERROR_CODE = "code";
    private static final String XML_ERROR_DESC = "desc";
    private static final String XML_ERROR = "error";
	private ErrorInfo errorInfo;
	/**
	 * Created once per instance, so an "errorInfo" from an earlier parse stays in the map if the
	 * next response has no error.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(XML_RESPONSE);
		root.getChild(XML_STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						result.put("State", body);
					}
				});
		Element error = root.getChild(XML_ERROR);
		error.setStartElementListener(
				new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						errorInfo=new ErrorInfo();
						result.put("errorInfo", errorInfo);
					}
				});
		error.getChild(XML_ERROR_CODE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Code text "7" sets error code 7. Non-numeric text throws
						// NumberFormatException, which parse does not catch.
						errorInfo.setErrorCode(Integer.parseInt(body));
					}
				});
		error.getChild(XML_ERROR_DESC).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						errorInfo.setErrorDesc(body);
					}
				});
		try {
			Xml.parse(new ByteArrayInputStream(feedStr.getBytes()),
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
}
