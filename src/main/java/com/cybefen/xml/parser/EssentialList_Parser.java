/*
 * Turns an XML response string into a map by registering android.sax listeners on a response
 * element tree and then running one SAX pass over the text. The status text goes under "State",
 * the number-returned text goes under "recordCount" as an Integer, and each EssentialType inside
 * result becomes one Category_Entity in the list stored under "Result". Listeners fire in document
 * order, so each entity is created and added to the list before its child fields are set on it.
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

public class EssentialList_Parser {
	final String XML_RESPONSE="response";
	final String XML_STATUS="status";
	final String XML_NUMBER_RETURNED="number-returned";
	final String XML_RESULT="result";
	final String XML_NODE_ESSENTIAL="EssentialType";
	final String XML_NODE_ESSENTIAL_ID="essID";
	final String XML_NODE_ESSENTIAL_NAME="title";
	final String XML_NODE_ESSENTIAL_IMAGE="thumbImg";
	final String XML_NODE_ESSENTIAL_SIZE="rowCount";
	private List<Category_Entity> category_list;
	private Category_Entity categoryEntity;
	/**
	 * Created once per instance and returned by parse itself, so a second parse on the same object
	 * writes into the same map and keys absent from the new feed keep their earlier values.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	public Map<String, Object> parse(String feedStr){
		RootElement root = new RootElement(XML_RESPONSE);
		root.getChild(XML_STATUS).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				result.put("State", body);
			}
		});
		root
        .getChild(XML_NUMBER_RETURNED)
        .setEndTextElementListener(
                new EndTextElementListener() {
                    public void end(String body) {
                        // Text "3" is stored as Integer 3. Non-numeric text makes Integer.parseInt
                        // throw NumberFormatException, which is not one of the two exceptions
                        // caught at the end of parse.
                        result.put("recordCount", Integer.parseInt(body));
                    }
                });
		Element rs= root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				category_list=new ArrayList<Category_Entity>();
				result.put("Result",category_list);	
			}
		});
		Element essential=rs.getChild(XML_NODE_ESSENTIAL);
		essential.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The entity is added before its fields are filled, so it still appears in
				// "Result" if some of its children are missing. The child listeners below only
				// fire inside an EssentialType, after this start has run.
				categoryEntity=new Category_Entity();
				category_list.add(categoryEntity);
			}
		});
		essential.getChild(XML_NODE_ESSENTIAL_ID).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				categoryEntity.setmCategory_id(Integer.parseInt(body));
			}
		});
		essential.getChild(XML_NODE_ESSENTIAL_NAME).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				categoryEntity.setmCategory_name(body);
			}
		});
		essential.getChild(XML_NODE_ESSENTIAL_IMAGE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				categoryEntity.setmThumbImg(body);
			}
		});
		essential.getChild(XML_NODE_ESSENTIAL_SIZE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				categoryEntity.setmCategory_size(Integer.parseInt(body));
			}
		});
		try {
			// Parse errors are printed and swallowed, so the map is returned with whatever the
			// listeners stored before the failure.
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
