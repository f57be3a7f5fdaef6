/*
 * Reads an XML "response" document with Android SAX listeners. It puts "State", "recordCount" and
 * a single Weibo_Entity under "Result". The entity is created when WeiboEntity starts and is given
 * the userName text when that child ends. If several WeiboEntity elements appear, each one
 * replaces "Result", so the last one wins. The shared map comes from the constructor, and parse
 * errors are printed while the partial map is returned.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Weibo_Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiboEntity_Parser {
	final String XML_RESPONSE 			= "response";
	final String XML_STATUS				= "status";
	final String XML_NUMBER_RETURNED	= "number-returned";
	final String XML_RESULT				= "result";
	final String XML_NODE_WEIBO			= "WeiboEntity";
	final String XML_NODE_WEIBO_NAME	= "userName";
	
	private Map<String, Object> result;
	private Weibo_Entity entity;

	public WeiboEntity_Parser() {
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
				// A non-numeric number-returned throws NumberFormatException, which the handlers
				// below do not catch.
				result.put("recordCount", Integer.parseInt(body));
			}
		});
		
		// Only a WeiboEntity nested directly under result fires these listeners; elements
		// elsewhere are ignored.
		Element weibo = root.getChild(XML_RESULT).getChild(XML_NODE_WEIBO);
		weibo.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				entity = new Weibo_Entity();
				result.put("Result", entity);
			}
		});
		weibo.getChild(XML_NODE_WEIBO_NAME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The entity already exists here, because userName only matches inside
				// WeiboEntity, whose start listener created it.
				entity.setWeibo_name(body);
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
