/*
 * Turns an XML "response" document into a map using Android SAX element listeners. The map holds
 * "State" for the status text, "recordCount" for the number-returned integer, and "Result" for a
 * list of Category_Entity, one per ThemeEntity under result. parse() first registers listeners on
 * an element tree and then runs one streaming parse. During the parse, the listeners fill shared
 * fields: the result start creates the list, and each theme start appends a fresh entity that the
 * later field listeners fill in place. The map is created once in the constructor, so repeated
 * parse calls reuse and return the same map.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Category_Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ThemeList_Parser {
	
	final String XML_RESPONSE 		= "response";
	final String XML_STATUS			= "status";
	final String XML_NUMBER_RETURNED	= "number-returned";
	final String XML_RESULT			= "result";
	final String XML_NODE_THEME		= "ThemeEntity";
	final String XML_NODE_ID		= "themeId";
	final String XML_NODE_NAME		= "themeName";
	final String XML_NODE_IMAGE		= "thumbnail";
	
	private Map<String, Object> result;
	private Category_Entity categoryEntity;
	
	public List<Category_Entity> category_list;

	public ThemeList_Parser() {
		result = new HashMap<String, Object>();
	}
	
	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(XML_RESPONSE);
		
		root.getChild(XML_STATUS).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				result.put("State", body);
			}
		});
		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				result.put("recordCount", Integer.parseInt(body));
			}
		});
		
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Creating the list when result starts guarantees it exists before any
				// ThemeEntity, because theme listeners only fire under result.
				category_list = new ArrayList<Category_Entity>();
				result.put("Result", category_list);
			}
		});
		
		Element theme = rs.getChild(XML_NODE_THEME);
		theme.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				categoryEntity = new Category_Entity();
				// The entity is added to the list before its fields arrive; the id, name and
				// thumbnail listeners then fill this same object.
				category_list.add(categoryEntity);
			}
		});
		
		theme.getChild(XML_NODE_ID).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// A non-numeric themeId throws NumberFormatException, which the IOException and
				// SAXException handlers below do not catch.
				categoryEntity.setmCategory_id(Integer.parseInt(body));
			}
		});
		theme.getChild(XML_NODE_NAME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				categoryEntity.setmCategory_name(body);
			}
		});
		theme.getChild(XML_NODE_IMAGE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				categoryEntity.setmThumbImg(body);
			}
		});
		// On an IO or SAX error the trace is printed, and whatever keys were already put into the
		// map are still returned.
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
