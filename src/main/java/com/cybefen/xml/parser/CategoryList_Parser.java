/*
 * Parses an XML category-list response into a map of "State", "recordCount" and "Result", where
 * "Result" is a list of Category_Entity. The result start listener creates the list. Each
 * PopMenu_4Mobile start appends a new entity, and the child listeners for mid, name, thumbImg and
 * count then fill that entity through the shared categoryEntity field.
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

public class CategoryList_Parser {
	/**
	 * Target of the child listeners, replaced at each PopMenu_4Mobile start.
	 */
	private Category_Entity categoryEntity;
	public List<Category_Entity> category_list;
	/**
	 * Created once per instance and not cleared by parse.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_CATEGORY = "PopMenu_4Mobile";
	final String XML_NODE_CATEGORY_ID = "mid";
	final String XML_NODE_CATEGORY_NAME = "name";
	final String XML_NODE_CATEGORY_IMAGE = "thumbImg";
	final String XML_NODE_CATEGORY_SIZE = "count";

	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(XML_RESPONSE);
		Element category;

		root.getChild(XML_STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						result.put("State", body);
					}
				});
		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// Non-numeric text throws NumberFormatException, which escapes parse
						// because only IOException and SAXException are caught.
						result.put("recordCount", Integer.parseInt(body));
					}
				});
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// A fresh list replaces any earlier one whenever a result element opens.
				category_list = new ArrayList<Category_Entity>();
				result.put("Result", category_list);
			}
		});
		category = rs.getChild(XML_NODE_CATEGORY);
		category.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				categoryEntity = new Category_Entity();
				// Appended before its fields are set, so entries keep document order.
				category_list.add(categoryEntity);
			}
		});
		category.getChild(XML_NODE_CATEGORY_ID).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// mid has no fallback, so bad text throws out of parse.
						categoryEntity
								.setmCategory_id(Integer.parseInt(body));
					}
				});
		category.getChild(XML_NODE_CATEGORY_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						categoryEntity.setmCategory_name(body);
					}
				});
		category.getChild(XML_NODE_CATEGORY_IMAGE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						categoryEntity.setmThumbImg(body);
					}
				});
		category.getChild(XML_NODE_CATEGORY_SIZE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// count is parsed the same way, with no fallback.
						categoryEntity.setmCategory_size(Integer.parseInt(body));
					}
				});

		try {
			// 解析xml文档
			Xml.parse(new ByteArrayInputStream(feedStr.getBytes()),
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			// Errors are printed, and the partly filled map is still returned.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
}
