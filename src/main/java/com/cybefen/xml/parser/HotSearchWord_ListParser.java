/*
 * Reads an XML response string with android.sax listeners and returns a map. The status text goes
 * under "State" and the number-returned count goes under "recordCount" as an Integer. Under
 * "Result" is a list of strings, one per content element inside each KeyWord of the result
 * element. The list and the map are instance fields that the listeners fill during the single
 * Xml.parse pass.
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

public class HotSearchWord_ListParser {
	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_KEYWORD = "KeyWord";
	final String XML_NODE_CONTENT = "content";
	private Map<String, Object> result = new HashMap<String, Object>();
	public List<String> hotWord_list;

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
				
				// The list is created only when a result element starts. Without one, "Result" is
				// absent and hotWord_list keeps its earlier value.
				hotWord_list = new ArrayList<String>();
				result.put("Result", hotWord_list);
			}
		});

		Element entity = rs.getChild(XML_NODE_KEYWORD);
		entity.getChild(XML_NODE_CONTENT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Each content element adds one entry, so a KeyWord with two content
						// children contributes two strings, and duplicates are kept in order.
						hotWord_list.add(body);
					}
				});
		
		try {
			// Errors while parsing are printed, and the partly filled map is still returned.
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
