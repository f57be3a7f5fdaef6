/*
 * Parses an XML product-list response into a map holding "State" (the status text), "recordCount"
 * (number-returned as an Integer) and "Result" (a list of Product_Entity). The result start
 * listener creates the list. Each ProductList_4Mobile start listener appends a new entity to it,
 * and that entity's child end-text listeners then fill its fields. The list and the current item
 * live in fields that the listeners share.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Product_Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ApplicationList_Parser {
	/**
	 * Item currently being filled, replaced at each ProductList_4Mobile start.
	 */
	Product_Entity productEntity;
	/**
	 * Replaced with a fresh list each time a result element starts. It is the same object stored
	 * under "Result".
	 */
	public List<Product_Entity> product_list;

	static final String XML_RESPONSE = "response";
	static final String XML_STATUS = "status";
	static final String XML_NUMBER_RETURNED = "number-returned";
	static final String XML_RESULT = "result";
	static final String XML_NODE_PRODUCTLIST = "ProductList_4Mobile";
	static final String XML_NODE_PRODUCT_ID = "pid";
	static final String XML_NODE_PRODUCT_NAME = "pname";
	static final String XML_NODE_IMAGE = "thumbImg";
	static final String XML_NODE_SCORE = "score";
	static final String XML_NODE_IS_FREE = "isFree";
	static final String XML_NODE_TYPE = "type";
	static final String XML_NODE_PACKAGE = "pkg";
	static final String XML_NODE_VERSIONCODE = "vscd";
	static final String XML_NODE_FILEPATH = "filePath";
	static final String XML_NODE_DOWNLOAD_COUNT = "downloadCount";

	/**
	 * Not cleared between parse calls on the same instance.
	 */
	Map<String, Object> result = new HashMap<String, Object>();

	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(XML_RESPONSE);
		root.getChild(XML_STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						result.put("State", body);
					}
				});

		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// No fallback here. Non-numeric text throws NumberFormatException, which
						// is not among the exceptions parse catches, so it propagates to the
						// caller.
						result.put("recordCount", Integer.parseInt(body));
					}
				});

		// create result
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {

			public void start(Attributes attributes) {
				// The list exists only if a result element is present. Without one, "Result" is
				// absent from the map.
				product_list = new ArrayList<Product_Entity>();
				result.put("Result", product_list);
			}
		});

		Element product = rs.getChild(XML_NODE_PRODUCTLIST);
		product.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The entity is appended before its children are parsed, so the list order matches
				// document order. For example, three product elements give a list of size three.
				productEntity = new Product_Entity();
				product_list.add(productEntity);
			}
		});
		product.getChild(XML_NODE_PRODUCT_ID).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						productEntity.setmProductID(body);
					}
				});
		product.getChild(XML_NODE_PRODUCT_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						productEntity.setmProductName(body);
					}
				});
		product.getChild(XML_NODE_IMAGE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						productEntity.setmImage(body);
					}
				});
		product.getChild(XML_NODE_SCORE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// Unlike downloadCount, score has no fallback, so bad or empty text throws
						// out of parse.
						productEntity.setmScore(Float.parseFloat(body));
					}
				});

		product.getChild(XML_NODE_IS_FREE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// true only for the exact text "1".
						productEntity.setmIsFree(body.equals("1"));
					}
				});

		product.getChild(XML_NODE_TYPE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						productEntity.setmType(body);
					}
				});
		product.getChild(XML_NODE_PACKAGE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						productEntity.setmPackageName(body);
					}
				});
		product.getChild(XML_NODE_VERSIONCODE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// A non-numeric version code throws out of parse in the same way.
						productEntity
								.setmVersionCode(Integer.parseInt(body));
					}
				});
		product.getChild(XML_NODE_FILEPATH).setEndTextElementListener(
						new EndTextElementListener() {
							public void end(String body) {
								productEntity.setmFilePath(body);
							}
						});
		
		product.getChild(XML_NODE_DOWNLOAD_COUNT).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
				// Non-numeric or empty text gives 0.
				productEntity.setmDownloadCount(Integer.parseInt(body));
				} catch (NumberFormatException e) {
					productEntity.setmDownloadCount(0);
				}
			}
		});
		try {
			Xml.parse(new ByteArrayInputStream(feedStr.getBytes()),
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			// Failures are printed, and the partly built map is returned.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
}
