/*
 * Runs one SOAP request at a time without a list. process starts it through Handle_SoapData only
 * if no request is in progress. The subclass's handle receives the result message, and the busy
 * flag is cleared after it returns. Responses are parsed by Single_Node_Parser into parse_Result.
 */
package com.cybefen.comm;

import android.os.Handler;
import android.os.Message;

import com.cybefen.util.Handle_SoapData;
import com.cybefen.xml.parser.Single_Node_Parser;

import java.util.Map;

public abstract class SoapDataHandler_SingleRequest extends Handler implements Get_Hanle_SoapData {
	protected Map<String, Object> parse_Result;
	private boolean is_progressing = false;
	
	public void process() {
		if (!is_progressing) {
			is_progressing = true;
			Handle_SoapData.handle_data(this, this);
		}
	}
	
	protected abstract void handle(Message msg);

	@Override
	public void handleMessage(Message msg) {
		handle(msg);
		// Cleared only after handle returns, so a process call made inside handle is ignored.
		is_progressing = false;
	}
	
	@Override
	public Map<String, Object> getParser_Result(String parseContent) {
		parse_Result = new Single_Node_Parser().parse(parseContent);
		return parse_Result;
	}
}
