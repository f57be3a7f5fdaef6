/*
 * Lets a logged-in user write a short sharing text for the product passed in the launching intent
 * and submit it to the server through a SOAP request. When the cached current user is not a
 * "Normal" account and the checkbox is ticked, it also posts a status to Weibo with that user's
 * token. init must resolve ConfigureHelper.currentUser before choosing whether to show the
 * checkbox, and the click handler must store sharing_content before calling process(), because the
 * SOAP payload and the Weibo text both read that field. On a successful share the activity raises
 * two static flags, returns RESULT_OK and closes.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;
import bravelio.util.ConfigureHelper;
import bravelio.util.DataHelper;
import bravelio.util.UserInfo;

/**
 * 添加分享Activity
 */
public class CybeFen_AddSharing extends Activity {
	private Context mContext;
	private Product_Entity entity;
	/**
	 * Text captured at click time; getSoapData and the Weibo runnable read this field rather than
	 * the EditText.
	 */
	private String sharing_content;
	private EditText edt_sharing;
	private CheckBox chx_send_to_weibo;
	private Button btn_sharing;
	private SoapDataHandler_SingleRequest addSharing_handler;
	private ProgressDialog mProgressDlg;
	// 是否添加了分享
	public static boolean isAddSharing_to_sharinged = false;
	/**
	 * Both flags are set to true only when the server returns 1; nothing in this class resets
	 * them.
	 */
	public static boolean isAddSharing_to_unsharing = false;

	private final static String APK_URL_PRE = "http://www.appmarket.example/app/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview_addsharing);
		mContext = this;
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.sharing);
		ImageView backforward = (ImageView) findViewById(R.id.backforward);
		// Requires the launching intent to carry a serializable "product_entity" extra; without
		// extras this line throws.
		entity = (Product_Entity) getIntent().getExtras().getSerializable("product_entity");
		edt_sharing = (EditText) findViewById(R.id.sharing_content);
		chx_send_to_weibo = (CheckBox)findViewById(R.id.chx_send_to_weibo);
		btn_sharing = (Button) findViewById(R.id.sharing);

		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(getString(R.string.send));
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		//初始化当前用户，以决定checkbox是否显示 
		if(ConfigureHelper.currentUser == null){
			System.out.println("-------------------currentUser is null");
			DataHelper dbHelper = new DataHelper(mContext);
			// Loads the cached user from the local database by the stored login name; the result
			// may still be null, which the check below handles.
			ConfigureHelper.currentUser = dbHelper.GetUserByName(CybeFen_UserInfo.getUserName(mContext));
			dbHelper.close();
		}
		
		//判断用户身份，无当前用户或普通用户，则不显示checkbox
		if(ConfigureHelper.currentUser == null || ConfigureHelper.currentUser.getAccountType().equals("Normal")){
			chx_send_to_weibo.setVisibility(View.GONE);
		}else{
			System.out.println("-----------------username:"+ConfigureHelper.currentUser.getUsername());
			System.out.println("-----------------type:"+ConfigureHelper.currentUser.getAccountType());
			chx_send_to_weibo.setVisibility(View.VISIBLE);
		}
				
		// 返回上一个Activity
		backforward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		addSharing_handler = new SoapDataHandler_SingleRequest() {
			@Override
			public Map<String, String> getSoapData() {
				String userName = CybeFen_UserInfo.getUserName(mContext);
				String deviceModel = Build.MODEL+"";
				
				// The Weibo post is queued on the UI thread, and the SOAP request returned below
				// does not depend on its outcome, so a Weibo failure does not cancel the
				// server-side share.
				CybeFen_AddSharing.this.runOnUiThread(new Runnable() {
					public void run() {
						if(ConfigureHelper.currentUser != null){//已经过判断，仅新浪微博用户才会显示分享到微博的可用checkbox
							// Re-checks the account type and checkbox at send time, since
							// currentUser may have been cleared after the checkbox was shown.
							if(!ConfigureHelper.currentUser.getAccountType().equals("Normal")
									&& chx_send_to_weibo.isChecked()){ // sent to weibo.com
								//如果被选中，则形成分享内容，并通过当前用户发送分享内容到微博!
								UserInfo currentUser = ConfigureHelper.currentUser;
								System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
								System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
								Weibo weibo = OAuthConstant.getInstance().getWeibo();
								weibo.setToken(currentUser.getToken(), currentUser.getTokenSecret());
								try {
									// Status text is a fixed tag, the product name, the download
									// URL prefix joined with the product ID, and the user's own
									// text, separated by spaces.
									String wb_content = "#安卓星空#分享 "+entity.getmProductName()+" "+APK_URL_PRE+entity.getmProductID()+ " "+sharing_content;
									weibo.updateStatus(wb_content);
									
									Toast.makeText(mContext, "微博发送成功", Toast.LENGTH_SHORT).show();
									
								} catch (WeiboException e) {
									// 授权失效时清除登录状态
									int statusCode = e.getStatusCode();
									// Returns -1 when the exception message has no parsable code.
									int errorCode = getErrorCode(e);
									e.printStackTrace();
									if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
										if(errorCode == 40025){
											Toast.makeText(mContext, "不能发布相同的微博 ", Toast.LENGTH_SHORT).show();
										}else if(errorCode == 40072){
											Toast.makeText(mContext, "授权关系已经被删除，请重新授权", Toast.LENGTH_SHORT).show();
										}
									}else if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
										Toast.makeText(mContext, "没有进行身份验证，请重新授权", Toast.LENGTH_SHORT).show();
									}
									// A 401 status or error code 40072 drops the login completely:
									// stored login state, the global user and its database row are
									// all cleared, then the activity closes.
									if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || errorCode == 40072){
										CybeFen_UserInfo.clearLoginState(mContext);
										ConfigureHelper.currentUser = null;
										DataHelper dbHelper = new DataHelper(mContext);
										dbHelper.DelUserInfo(currentUser.getUsername());
										dbHelper.close();
										CybeFen_AddSharing.this.finish();
									}
								}
							}
						}
					}
				});
				
				System.out.println("-------------send sharing content  ");
				System.out.println("userName:"+userName+"\npackageName:"+entity.getmPackageName()+"\nsharingContent:"+sharing_content+"\nproductId:"+entity.getmProductID());
			
				// Only userName, package name, text, device model and product ID vary; the other
				// three arguments are fixed for every share.
				return GetDataBySoap.addAppToSharing(userName, entity.getmPackageName(), sharing_content, deviceModel,
						"No", "PublicShare", "Yes",entity.getmProductID());
			}

			@Override
			protected void handle(Message msg) {
				mProgressDlg.dismiss();
				btn_sharing.setEnabled(true);
				// 1 means shared, 2 means already shared, and zero or negative means failure; any
				// other value only dismisses the dialog and re-enables the button.
				int result = msg.what;
				if (result<=0) {
					Toast.makeText(getApplicationContext(), R.string.netword_error, Toast.LENGTH_SHORT).show();
				} else if (result==2) {
					Toast.makeText(getApplicationContext(), R.string.already_sharing, Toast.LENGTH_SHORT).show();
				} else if (result==1) {
					Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
					edt_sharing.setText("");
					// 标记已添加分享，供其他界面刷新
					isAddSharing_to_sharinged = true;
					isAddSharing_to_unsharing = true;
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		};
		// 发表分享
		btn_sharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CybeFen_UserInfo.isLogin(mContext)) {
					Intent signIn = new Intent(mContext, CybeFen_Sign_In.class);
					startActivity(signIn);
				} else {
					sharing_content = edt_sharing.getText().toString();
					// Blank text never reaches the server; the button stays enabled and a toast
					// asks for content.
					if(sharing_content!=null && !sharing_content.equals("")){
						mProgressDlg.show();
						// Disabled until handle() runs, so repeated taps cannot send duplicate
						// requests.
						btn_sharing.setEnabled(false);
						addSharing_handler.process();
						// 隐藏键盘
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						Toast.makeText(getApplicationContext(), R.string.comment_content_empty, Toast.LENGTH_SHORT)
						.show();
					}
				}
			}
		});
	}
	
	/**
	 * Extracts the integer between the first `error":"` and the first `:Error:` in the message.
	 * For example, `{"error":"40025:Error: repeated"}` gives start just after the quote and end at
	 * the colon, so "40025" parses to 40025. A missing marker or an end before the start returns
	 * -1; non-digit text between the markers makes parseInt throw NumberFormatException.
	 */
	private int getErrorCode(WeiboException e){
		String error;
		String FullErrorMessage = e.getMessage();
		String[] errorMessage = FullErrorMessage.split("errorcode");
		
		Pattern startPattern = Pattern.compile("error\":\"");
		Matcher mStart = startPattern.matcher(FullErrorMessage);	
		int start = -1;
		if(mStart.find())
			start = mStart.end();
	
		Pattern endPattern = Pattern.compile(":Error:");
		Matcher mEnd = endPattern.matcher(FullErrorMessage);	
		int end = -1;
		if(mEnd.find())
			end = mEnd.start();
		System.out.println("start:"+start+"  end:"+end);
		// 错误信息中没有错误码
		if(start < 0 || end < start)
			return -1;
		error = FullErrorMessage.substring(start, end);
		return Integer.parseInt(error);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
