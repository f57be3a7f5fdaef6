/*
 * Turns one XML product-detail response into a map with two entries: "State" holds the status text
 * and "Result" holds a Product_Entity_Detail. parse builds an android.sax element tree under the
 * root "response" and attaches a listener to each known path. Xml.parse then pushes the string
 * through that tree. The start listener on result/ProductDetail creates the entity first, and each
 * child end-text listener then writes one field into it. Numeric fields fall back to fixed
 * defaults on bad text, and repeated child elements append to the entity's lists.
 */
package com.cybefen.xml.parser;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.cybefen.xml.entity.Product_Entity_Detail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ApplicationDetail_Parser {
	/**
	 * Entity currently being filled. It is replaced each time a ProductDetail element starts, and
	 * every child listener writes into whichever instance is current, so it is non-null by the
	 * time those listeners fire.
	 */
	private Product_Entity_Detail productEntityDetail;
	/**
	 * Created once per parser instance and never cleared by parse, so a second call on the same
	 * instance returns the same map, with entries from the first call still present unless they
	 * are overwritten.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	final String RESPONSE = "response";
	final String STATUS = "status";
	final String NUMBER_RETURNED = "number-returned";
	final String RESULT = "result";
	final String NODE_PRODUCT_DETAIL = "ProductDetail";
	final String NODE_PRODUCT_ID = "pid";
	final String NODE_PRODUCT_NAME = "pname";
	final String NODE_IMAGE = "thumbImg";
	final String NODE_PROVIDERS = "providers";
	final String NODE_PROVIDER = "provider";
	final String NODE_SIZE = "size";
	final String NODE_TYPE = "type";
	final String NODE_SCORE = "score";
	final String NODE_IS_FREE = "isFree";
	final String NODE_RELEASEDATE = "releaseDate";
	final String NODE_VERSION = "vs";
	final String NODE_PACKAGE = "pkg";
	final String NODE_VERSIONCODE = "vscd";
	final String NODE_DEVELOPERS = "developers";
	final String NODE_DEVELOPER = "developer";
	final String NODE_LANGUAGE = "language";
	final String NODE_FILENAEM = "fileName";
	final String NODE_FILEPATH = "filePath";
	final String NODE_FORMAT = "format";
	final String NODE_PLATFORM = "platform";
	final String NODE_REPUTE = "repute";
	final String NODE_DISREPUTE = "disrepute";
	final String NODE_COMMENT = "comment";
	final String NODE_DESCP = "descp";
	final String NODE_PRODUCT_GALLERY = "ProductGallery";
	final String NODE_IMAGE_PATH = "image-path";

	/**
	 * Registers the listeners first and then runs the parse. The listeners fire in document order,
	 * so the returned map reflects only the elements that were actually present, up to the point
	 * where parsing stopped.
	 */
	public Map<String, Object> parse(String feedStr) {
		RootElement root = new RootElement(RESPONSE);
		root.getChild(STATUS).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// The status text is stored unparsed under "State".
						result.put("State", body);
					}
				});

		Element productDetail = root.getChild(RESULT).getChild(
				NODE_PRODUCT_DETAIL);
		productDetail
				.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						// The entity goes into the map as soon as the element opens, so a parse
						// that fails partway still returns the partly filled object. A second
						// ProductDetail element would replace the first in both the field and the
						// map.
						productEntityDetail = new Product_Entity_Detail();
						result.put("Result", productEntityDetail);
					}
				});

		productDetail.getChild(NODE_PRODUCT_ID).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmProductID(body);
					}
				});
		productDetail.getChild(NODE_PRODUCT_NAME).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmProductName(body);
					}
				});
		productDetail.getChild(NODE_IMAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmImage(body);
					}
				});
		productDetail.getChild(NODE_PROVIDERS).getChild(NODE_PROVIDER).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Each provider element inside providers appends one entry, in document
						// order.
						productEntityDetail.getmProviders().add(body);
					}
				});
		productDetail.getChild(NODE_SIZE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// A non-numeric or empty body falls back to 0.0f. For example, "12.5"
						// gives 12.5f and "" gives 0.0f.
						productEntityDetail.setmSize(Float.parseFloat(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmSize(0.0f);
						}
					}
				});
		productDetail.getChild(NODE_TYPE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmType(body);
					}
				});
		productDetail.getChild(NODE_SCORE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// Unparseable score text falls back to 3.0f rather than 0.
						productEntityDetail.setmScore(Float.parseFloat(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmScore(3.0f);
						}
					}
				});
		productDetail.getChild(NODE_IS_FREE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Only the exact text "1" gives true. "0", "true" and " 1" with a leading
						// space all give false.
						productEntityDetail.setmIsFree(body.equals("1"));
					}
				});
		productDetail.getChild(NODE_RELEASEDATE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						
						// Uses the legacy Date(String) parsing. Text it cannot parse throws
						// IllegalArgumentException, which neither this listener nor parse's catch
						// clauses handle, so it reaches the caller.
						Date date = new Date(body);
						productEntityDetail.setmReleaseData(date);
					}
				});
		productDetail.getChild(NODE_VERSION).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmVersion(body);
					}
				});
		productDetail.getChild(NODE_PACKAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmPackageName(body);
					}
				});
		productDetail.getChild(NODE_VERSIONCODE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// Unparseable version-code text falls back to 1.
						productEntityDetail.setmVersionCode(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmVersionCode(1);
						}
					}
				});
		productDetail.getChild(NODE_DEVELOPERS).getChild(NODE_DEVELOPER).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Each developer element inside developers appends one entry.
						productEntityDetail.getmDevelopers().add(body);
					}
				});
		productDetail.getChild(NODE_LANGUAGE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmLanguage(body);
					}
				});
		productDetail.getChild(NODE_FILEPATH).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmFilePath(body);
					}
				});
		productDetail.getChild(NODE_FORMAT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmFormat(body);
					}
				});
		productDetail.getChild(NODE_PLATFORM).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmPlatform(body);
					}
				});
		productDetail.getChild(NODE_REPUTE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// Non-numeric repute text, including an empty body, becomes 0.
						productEntityDetail.setmRepute(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmRepute(0);
						}
					}
				});
		productDetail.getChild(NODE_DISREPUTE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// Non-numeric disrepute text becomes 0.
						productEntityDetail.setmDisrepute(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmDisrepute(0);
						}
					}
				});
		productDetail.getChild(NODE_COMMENT).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						try {
						// The comment value is parsed as an int and becomes 0 on bad text.
						productEntityDetail.setmComment(Integer.parseInt(body));
						} catch (NumberFormatException e) {
							productEntityDetail.setmComment(0);
						}
					}
				});
		productDetail.getChild(NODE_DESCP).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						productEntityDetail.setmDescp(body);
					}
				});
		productDetail.getChild(NODE_PRODUCT_GALLERY).getChild(NODE_IMAGE_PATH).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Each image-path element inside ProductGallery appends one screenshot
						// path, in document order.
						productEntityDetail.getmScreenShots().add(body);
					}
				});
		try {
			// The string is turned into bytes with getBytes() and then read by the parser declared
			// as UTF-8.
			Xml.parse(new ByteArrayInputStream(feedStr.getBytes()), Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (IOException e) {
			// IO and SAX failures are only printed, and execution falls through so the caller
			// still receives whatever was filled before the error.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// The map may lack "State" or "Result" if those elements never appeared in the input.
		return result;
	}

}
