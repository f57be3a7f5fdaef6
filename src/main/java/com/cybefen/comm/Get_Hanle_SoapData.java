/*
 * Pairs a map of SOAP request values with a parser that turns response text into a result map.
 */
package com.cybefen.comm;

import java.util.Map;

public interface Get_Hanle_SoapData {
	public Map<String, String> getSoapData();
	public Map<String, Object> getParser_Result(String parseContent);
}
