/*
 * Turns an XML "response" document into a map using Android SAX listeners. The map holds "State"
 * for the status text, "recordCount" for the number-returned integer, and "Result" for a list of
 * UserInfoEntity objects. parse() builds the listener tree first and then runs one streaming
 * parse. During the parse, starting result creates the list, and starting each UserInfoEntity
 * appends a new entity that the child listeners fill: userName, three counts, signature and
 * avatar. The three counts fall back to 0 when their text is not an int. The map is created in the
 * constructor, so one instance returns the same map on every call.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.UserInfoEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserInfoListParser {
	
	final String XML_RESPONSE 		= "response";
	final String XML_STATUS			= "status";
	final String XML_NUMBER_RETURNED	= "number-returned";
	final String XML_RESULT			= "result";
	final String XML_NODE_USER		= "UserInfoEntity";
	final String XML_NODE_USER_NAME		= "userName";
	final String XML_NODE_FOCUS_COUNT		= "focusCount";
	final String XML_NODE_SHARING_COUNT		= "sharingCount";
	final String XML_NODE_FANS_COUNT		= "fansCount";
	final String XML_NODE_SIGNATURE		= "signature";
	final String XML_NODE_AVATAR		= "avatar";
	
	private Map<String, Object> result;
	private UserInfoEntity userInfoEntity;
	
	public List<UserInfoEntity> userInfo_list;

	public UserInfoListParser() {
		result = new HashMap<String, Object>();
	}
	
	public Map<String, Object> parse(String parserContent) {
		RootElement root = new RootElement(XML_RESPONSE);
		
		root.getChild(XML_STATUS).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				result.put("State", body);
			}
		});
		root.getChild(XML_NUMBER_RETURNED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Unlike the per-user counts, this value has no fallback, so a non-numeric
				// number-returned throws NumberFormatException out of parse.
				result.put("recordCount", Integer.parseInt(body));
			}
		});
		
		Element rs = root.getChild(XML_RESULT);
		rs.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The list exists before any user entry arrives, because user listeners only fire
				// inside result.
				userInfo_list = new ArrayList<UserInfoEntity>();
				result.put("Result", userInfo_list);
			}
		});
		
		Element user = rs.getChild(XML_NODE_USER);
		user.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				userInfoEntity = new UserInfoEntity();
				// The entity is appended while still empty; the child listeners below mutate this
				// same object as its fields end.
				userInfo_list.add(userInfoEntity);
			}
		});
		
		user.getChild(XML_NODE_USER_NAME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				userInfoEntity.setmUserName(body);
			}
		});
		user.getChild(XML_NODE_FOCUS_COUNT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// For example, "12" sets 12, while "abc", an empty body, or "3000000000" (beyond
				// the int range) all set 0.
				try{ 
					//如果为数字，直接转化 
					userInfoEntity.setmFocusCount(Integer.parseInt(body)); 
				}catch(NumberFormatException e) 
				{ 	//不是数字，设为0 
					userInfoEntity.setmFocusCount(0);
				}
			}
		});
		// Uses the same fallback as focusCount: any text that is not an int stores 0.
		user.getChild(XML_NODE_SHARING_COUNT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try{ 
					//如果为数字，直接转化 
					userInfoEntity.setmSharingCount(Integer.parseInt(body));
				}catch(NumberFormatException e) 
				{ 	//不是数字，设为0 
					userInfoEntity.setmSharingCount(0);
				}
			}
		});
		// Uses the same fallback again: for example, "-5" stays -5, while "5k" becomes 0.
		user.getChild(XML_NODE_FANS_COUNT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try{ 
					//如果为数字，直接转化 
					userInfoEntity.setmFansCount(Integer.parseInt(body));
				}catch(NumberFormatException e) 
				{ 	//不是数字，设为0 
					userInfoEntity.setmFansCount(0);
				}
				
			}
		});
		user.getChild(XML_NODE_SIGNATURE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				userInfoEntity.setmSignature(body);
			}
		});
		user.getChild(XML_NODE_AVATAR).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				userInfoEntity.setmAvatar(body);
			}
		});		
		// An IO or SAX error is only printed, and the partly filled map is returned.
		try {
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
