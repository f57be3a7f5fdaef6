/*
 * Parses an XML response string with android.sax listeners into a map. The status text goes under
 * "State", the number-returned count goes under "recordCount" as an Integer, and "Result" holds a
 * list of the userName strings found inside each SimpleUserInfoEntity of result. The list is
 * created when result starts, so with no result element "Result" is absent.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleUserInfoList_Parser {
	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_SIMPLE_USER = "SimpleUserInfoEntity";
	final String XML_NODE_USER_NAME = "userName";
	/**
	 * Created once per instance, so repeated parse calls share this map and stale keys survive.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();
	public List<String> userFocusName_list;

	public Map<String, Object> parse(String parserContent) {
		RootElement root = new RootElement(XML_RESPONSE);
		root.getChild(XML_STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						result.put("State", body);
					}
				});
		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						result.put("recordCount", Integer.parseInt(body));
					}
				});
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				
				userFocusName_list = new ArrayList<String>();
				result.put("Result", userFocusName_list);
			}
		});

		Element entity = rs.getChild(XML_NODE_SIMPLE_USER);
		entity.getChild(XML_NODE_USER_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// One entry per userName element, in document order and with duplicates
						// kept.
						userFocusName_list.add(body);
					}
				});
		
		try {
			// Errors are printed, and the partly filled map is returned.
			Xml.parse(new ByteArrayInputStream(parserContent.getBytes()),
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
