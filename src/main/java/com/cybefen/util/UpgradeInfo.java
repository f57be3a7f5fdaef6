/*
 * Checks whether a newer version of the running app is offered and, if so, hands a ready update
 * dialog to the caller. getSoapData records the installed versionCode and requests upgrade data,
 * and getParser_Result parses the reply into parserResult. handlerData reads both when it receives
 * what 1, so those two must have run first. When the offered version is higher, an
 * AlertDialog.Builder goes to the caller's handler with what 1, and its Yes button starts
 * Cybefen_DownloadService with the offered product.
 */
package com.cybefen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cybefen.android.apps.R;
import com.cybefen.comm.Get_Hanle_SoapData;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity_Detail;
import com.cybefen.xml.parser.ApplicationDetail_Parser;

import java.util.Map;

public class UpgradeInfo implements Get_Hanle_SoapData {
	private final String TAG = "UpgradeInfo";
	private Context context;
	private Map<String, Object> parserResult;
	private Handler handler;
	private int versionCode;

	public UpgradeInfo(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getUpgradeInfo() {
		// This handler binds to the calling thread's looper, so getUpgradeInfo must be called from
		// a thread that has one, such as the main thread.
		Handler handlerData = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int result = msg.what;
				if (result == 1) {
					final Product_Entity_Detail productEntity = (Product_Entity_Detail) parserResult
							.get("Result");
					if (productEntity != null) {
						// For example, installed version 3 with offered version 5 builds the
						// dialog; an equal or lower offered version produces nothing.
						if (versionCode < productEntity.getmVersionCode()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context)
									.setIcon(R.drawable.icon)
									.setTitle(R.string.update_avaliable)
									.setMessage(
											context.getResources().getString(
													R.string.update_prompt)
													+ "\n"
													+ productEntity
															.getmDescp())
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Bundle bundle = new Bundle();
													bundle
															.putSerializable(
																	"product_entity",
																	productEntity);
													context.startService(new Intent(
															context,
															Cybefen_DownloadService.class)
															.putExtras(bundle));
												}
											})
									.setNegativeButton(R.string.no,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
							// The builder is passed on without being shown; the caller's handler
							// has to create and show the dialog itself.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = builder;
							handler.sendMessage(message);
						}
					}
				}
			}
		};
		Handle_SoapData.handle_data(handlerData, this);
	}

	/**
	 * Implement the interface of Get_Hanle_SoapData.
	 */
	@Override
	public Map<String, Object> getParser_Result(String parseContent) {
		ApplicationDetail_Parser parser = new ApplicationDetail_Parser();
		parserResult = parser.parse(parseContent);
		return parserResult;
	}

	/**
	 * Implement the interface of Get_Hanle_SoapData.
	 */
	@Override
	public Map<String, String> getSoapData() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found the version falls back to 1, so any offered version
			// above 1 triggers the prompt.
			versionCode = 1;
			e.printStackTrace();
		}
		return GetDataBySoap.getUpgradeInfo(versionCode);
	}
}
