/*
 * Parses an XML response string into a map with android.sax listeners. The status text goes under
 * "State", number-returned goes under "recordCount" as an Integer, and "Result" holds a list with
 * one Product_Entity per ProductEntity element in result. Starting result creates the list,
 * starting each ProductEntity creates an entity and appends it, and each child element's end then
 * sets one field on that current entity. The vscd and downloadCount fields are converted with
 * Integer.parseInt and score with Float.parseFloat; the rest are stored as strings.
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

public class ProductList_Parser {
	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_PRODUCT_ENTITY = "ProductEntity";
	final String XML_NODE_PRODUCT_NAME = "pname";
	final String XML_NODE_PRODUCT_IMAGE = "thumbnail";
	final String XML_NODE_PRODUCT_ID = "pid";
	final String XML_NODE_PACKAGE="pkg";
	final String XML_NODE_VERSIONCODE="vscd";
	final String XML_NODE_TYPE="type";
	final String XML_NODE_SCORE="score";
	final String XML_NODE_FILEPATH="filePath";
	final String XML_NODE_DOWNLOAD_COUNT="downloadCount";
	private List<Product_Entity> productEntities;
	/**
	 * Points at the most recently started ProductEntity. The field listeners write to it, which
	 * works because they only fire nested inside that element.
	 */
	private Product_Entity productEntity;
	/**
	 * Created once per instance, so repeated parse calls on one object share this map, and keys
	 * missing from a later feed keep their earlier values.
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
				productEntities = new ArrayList<Product_Entity>();
				result.put("Result", productEntities);
			}
		});

		Element entity = rs.getChild(XML_NODE_PRODUCT_ENTITY);
		entity.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				productEntity = new Product_Entity();
				// Added before its fields are set, so an entity missing some children still
				// appears in the list with those fields unset.
				productEntities.add(productEntity);
			}
		});
		entity.getChild(XML_NODE_PRODUCT_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmProductName(body);
					}
				});
		entity.getChild(XML_NODE_PRODUCT_IMAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmImage(body);
					}
				});
		entity.getChild(XML_NODE_PRODUCT_ID).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmProductID(body);
					}
				});
		entity.getChild(XML_NODE_PACKAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmPackageName(body);
					}
				});
		entity.getChild(XML_NODE_VERSIONCODE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Text "12" becomes 12. Non-numeric text throws NumberFormatException,
						// which parse does not catch.
						productEntity.setmVersionCode(Integer.parseInt(body));
					}
				});
		entity.getChild(XML_NODE_TYPE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmType(body);
					}
				});
		entity.getChild(XML_NODE_SCORE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Float.parseFloat accepts forms such as "4.5" or "4". Empty text throws
						// NumberFormatException.
						productEntity.setmScore(Float.parseFloat(body));
					}
				});
		entity.getChild(XML_NODE_FILEPATH).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmFilePath(body);
					}
				});
		entity.getChild(XML_NODE_DOWNLOAD_COUNT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntity.setmDownloadCount(Integer.parseInt(body));
					}
				});
		try {
			// IOException and SAXException are printed and swallowed, so a malformed feed returns
			// whatever was stored before the error.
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
