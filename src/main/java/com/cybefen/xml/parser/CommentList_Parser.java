/*
 * Parses an XML product-review response into a map of "State", "recordCount" and "Result", where
 * "Result" is a list of Comment_Entity. The result start listener creates the list. Each
 * ProductReviews_4Mobile start appends a new entity, and the child listeners then set its user
 * name, date, score, review text and sharing flag through the shared commentEntity field.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Comment_Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentList_Parser {
	/**
	 * Review currently being filled, replaced at each ProductReviews_4Mobile start.
	 */
	private Comment_Entity commentEntity;
	public List<Comment_Entity> comment_list;
	/**
	 * Kept across calls on the same instance, because parse never clears it.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	final String XML_RESPONSE = "response";
	final String XML_STATUS = "status";
	final String XML_NUMBER_RETURNED = "number-returned";
	final String XML_RESULT = "result";
	final String XML_NODE_COMMENT = "ProductReviews_4Mobile";
	final String XML_NODE_COMMENT_NAME = "name";
	final String XML_NODE_COMMENT_DATE = "date";
	final String XML_NODE_COMMENT_SCORE = "score";
	final String XML_NODE_COMMENT_REVIEW = "review";
	final String XML_NODE_IS_SHARING = "isSharing";

	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(XML_RESPONSE);
		Element comment;

		root.getChild(XML_STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						result.put("State", body);
					}
				});
		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// No fallback, so non-numeric text throws NumberFormatException out of
						// parse.
						result.put("recordCount", Integer.parseInt(body));
					}
				});
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Created when result opens. Without a result element, "Result" is missing from
				// the map.
				comment_list = new ArrayList<Comment_Entity>();
				result.put("Result", comment_list);
			}
		});
		comment = rs.getChild(XML_NODE_COMMENT);
		comment.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Appended before its children are read, so the list keeps document order.
				commentEntity = new Comment_Entity();
				comment_list.add(commentEntity);
			}
		});
		comment.getChild(XML_NODE_COMMENT_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						commentEntity.setmUserName(body);
					}
				});

		comment.getChild(XML_NODE_COMMENT_DATE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {

						// Legacy Date(String) parsing. Text it cannot parse throws
						// IllegalArgumentException, which is not caught here or by parse.
						Date date = new Date(body);
						commentEntity.setmComment_Date(date);
					}
				});

		comment.getChild(XML_NODE_COMMENT_SCORE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// The score is an int here. A value such as "4.5" throws
						// NumberFormatException out of parse.
						commentEntity.setmScore(Integer.parseInt(body));
					}
				});

		comment.getChild(XML_NODE_COMMENT_REVIEW).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						commentEntity.setmComment_Content(body);
					}
				});
		
		comment.getChild(XML_NODE_IS_SHARING).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					// Only the value 1 means sharing. "0" and "2" give false, and non-numeric text
					// such as "yes" also ends up false through the catch.
					int isSharing = Integer.parseInt(body);
					commentEntity.setSharing(isSharing == 1);
				} catch (NumberFormatException e) {
					commentEntity.setSharing(false);
				}
			}
		});
		try {
			// 解析xml文档
			Xml.parse(new ByteArrayInputStream(feedStr.getBytes()),
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			// IO and SAX errors are printed, and the map is returned as filled so far.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
}
