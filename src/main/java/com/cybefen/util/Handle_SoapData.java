/*
 * Runs a SOAP data fetch on a new thread and reports the outcome to the caller's Handler as an
 * integer status in Message.what. handle_data starts GetDataThread, which calls handleNetwrokData
 * and turns any exception into -5. handleNetwrokData reads the raw map from Get_Hanle_SoapData,
 * checks its network state, and parses the "Result" entry only when the network state is
 * "network_ok".
 */
package com.cybefen.util;

import android.os.Handler;
import android.os.Message;

import com.cybefen.comm.Get_Hanle_SoapData;

import java.util.Map;

public class Handle_SoapData {
	/**
	 * 根据GetData接口返回的数据量，做结果处理
	 * 
	 * @param handler
	 *            接口回调
	 * @param hanleSoapData
	 *            解析SOAP数据的实现
	 */
	public static void handle_data(Handler handler,
			Get_Hanle_SoapData hanleSoapData) {
		new GetDataThread(handler, hanleSoapData).start();
	}

	private static class GetDataThread extends Thread {
		private Handler handler;
		private Get_Hanle_SoapData hanleSoapData;

		public GetDataThread(Handler handler, Get_Hanle_SoapData hanleSoapData) {
			this.handler = handler;
			this.hanleSoapData = hanleSoapData;
		}

		public void run() {
			int result = 0;
			try {
				result = handleNetwrokData(hanleSoapData);
			} catch (Exception e) {
				// This also catches null pointer failures from a missing "network_state" or
				// "State" entry, which are reported as -5 as well.
				result = -5;
				e.printStackTrace();
			}
			// Sending through the Handler delivers the code on the Handler's own thread, normally
			// the UI thread.
			Message message = handler.obtainMessage();
			message.what = result;
			handler.sendMessage(message);
		}

	}

	/**
	 * 根据不同的网络状态处理返回数据
	 * 返回代码：-1网络状态未知；1为成功；0无返回结果；2获取失败；-2 网络超时连接；-3 网络不可达；-4 数据解析异常；-5 其他异常
	 */
	@SuppressWarnings("unused")
	private static int handleNetwrokData(Get_Hanle_SoapData hanleSoapData)
			throws Exception {
		// -1 is kept for "network_unknown" and for any state string not listed below.
		int result = -1;
		Map<String, String> all_Soapdata = hanleSoapData.getSoapData();
		String parse_content = null;
		String network_state = all_Soapdata.get("network_state");
		if (network_state.equals("network_ok")) {
			// A missing "Result" gives 0; otherwise the parsed map's "State" decides: "success"
			// gives 1, any other value gives 2.
			if (all_Soapdata.get("Result") != null) {
				parse_content = all_Soapdata.get("Result");
				Map<String, Object> parse_content_map = hanleSoapData
						.getParser_Result(parse_content);
				if (((String) parse_content_map.get("State")).equals("success")) {
					result = 1;
				} else {
					result = 2;
				}
			} else {
				result = 0;
			}
		} else if (network_state.equals("network_unknown")) {
		} else if (network_state.equals("network_timeout")) {
			result = -2;
		} else if (network_state.equals("network_unreachable")) {
			result = -3;
		} else if (network_state.equals("network_xml_parser_error")) {
			result = -4;
		}
		return result;
	}

}
