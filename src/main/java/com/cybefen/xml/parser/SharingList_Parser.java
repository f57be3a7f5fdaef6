/*
 * Parses an XML response string into a map with android.sax listeners. The status goes under
 * "State", number-returned goes under "recordCount" as an Integer, and "Result" holds a list with
 * one Sharing_Entity per ApkSharingEntity in result. Starting result creates the list, starting
 * each ApkSharingEntity creates and appends an entity, and each child element's end sets one field
 * on that current entity. Unlike the count, vscd and downloadCount fall back to fixed values on
 * non-numeric text, while sharingTime is turned into a Date.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Sharing_Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SharingList_Parser {
	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_SHARING = "ApkSharingEntity";
	final String XML_NODE_SHARING_USERNAME = "userName";
	final String XML_NODE_SHARING_TIME = "sharingTime";
	final String XML_NODE_SHARING_PRODUCT_NAME = "pname";
	final String XML_NODE_SHARING_PRODUCT_IMAGE = "thumbnail";
	final String XML_NODE_SHARING_CONTENT = "shareContent";
	final String XML_NODE_SHARING_PRODUCT_ID = "pid";
	final String XML_NODE_PACKAGE = "pkg";
	final String XML_NODE_VERSIONCODE = "vscd";
	final String XML_NODE_SCORE = "score";
	final String XML_NODE_FILEPATH = "filePath";
	final String XML_NODE_DOWNLOAD_COUNT = "downloadCount";
	
	private List<Sharing_Entity> sharing_list;
	/**
	 * The entity currently being filled. It is valid whenever a field listener fires, because
	 * those listeners only run nested inside an ApkSharingEntity whose start has already set it.
	 */
	private Sharing_Entity sharingEntity;
	/**
	 * Created once per instance, so a second parse on the same object writes into the same map and
	 * keys absent from the new feed keep their earlier values.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();
	
	public Map<String, Object> parse(String feedStr){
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
						// This parse has no fallback, unlike vscd and downloadCount below:
						// non-numeric text throws NumberFormatException out of parse.
						result.put("recordCount", Integer.parseInt(body));
					}
				});
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				sharing_list = new ArrayList<Sharing_Entity>();
				result.put("Result", sharing_list);
			}
		});

		Element sharing = rs.getChild(XML_NODE_SHARING);
		sharing.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				sharingEntity = new Sharing_Entity();
				// Appended before its fields are set, so an entity missing some children still
				// appears in "Result".
				sharing_list.add(sharingEntity);
			}
		});
		sharing.getChild(XML_NODE_SHARING_USERNAME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmUserName(body);
					}
				});
		sharing.getChild(XML_NODE_SHARING_TIME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Date(String) reads the text with Date.parse rules. Text it cannot read
						// throws IllegalArgumentException, which nothing here catches.
						Date date = new Date(body);
						sharingEntity.setmSharingTime(date);
					}
				});
		sharing.getChild(XML_NODE_SHARING_PRODUCT_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmProductName(body);
					}
				});
		sharing.getChild(XML_NODE_SHARING_PRODUCT_IMAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmProductImage(body);
					}
				});
		sharing.getChild(XML_NODE_SHARING_CONTENT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmContent(body);
					}
				});
		sharing.getChild(XML_NODE_SHARING_PRODUCT_ID).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmProductID(body);
					}
				});
		sharing.getChild(XML_NODE_PACKAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmPackageName(body);
					}
				});
		sharing.getChild(XML_NODE_VERSIONCODE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
							sharingEntity.setmVersionCode(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							// Text "12" gives version code 12, while "" or "1.2" gives 1.
							sharingEntity.setmVersionCode(1);
						}
					}
				});
		sharing.getChild(XML_NODE_FILEPATH).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						sharingEntity.setmFilePath(body);
					}
				});
		sharing.getChild(XML_NODE_DOWNLOAD_COUNT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
							sharingEntity.setmDownloadCount(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							// Non-numeric text such as "none" gives a download count of 0 instead
							// of stopping the parse.
							sharingEntity.setmDownloadCount(0);
						}
					}
				});
		
		try {
			// IOException and SAXException are printed and swallowed, so the map holds what was
			// stored before any error.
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
