/*
 * Runs the sign-in screen, which has two tabs: a username and password form, and a Weibo OAuth
 * login. The form path copies the fields into userName and password, shows the progress dialog and
 * calls sign_in_handler.process(). That handler's getSoapData sends the login request, and its
 * handle method acts on msg.what. The Weibo path opens the browser with a request token kept in
 * OAuthConstant and resumes in onNewIntent when the callback URI comes back. There the verifier
 * becomes an access token, and Weibo_SignUp_Handler registers the account with the server. Every
 * successful path sets ConfigureHelper.currentUser first and then calls loginSuccess, which
 * broadcasts, returns RESULT_OK and finishes.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.adapter.UserLogin_ListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.util.ImageUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Weibo_Entity;
import com.cybefen.xml.parser.WeiboEntity_Parser;

import java.net.URL;
import java.util.List;
import java.util.Map;

import bravelio.User;
import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;
import bravelio.http.AccessToken;
import bravelio.http.RequestToken;
import bravelio.util.ConfigureHelper;
import bravelio.util.DataHelper;
import bravelio.util.UserInfo;

/**
 * 登录界面
 */
public class CybeFen_Sign_In extends Activity {
	/**
	 * Read by the sign-in click: while it is true, a "signing in" toast is shown instead of
	 * starting another request.
	 */
	private boolean is_progressing = false;
	private Button sign_in, register;
	private ImageView beginOuathBtn1, beginOuathBtn2;
	private ListView listView;
	private EditText edt_userName, edt_password;
	private List<UserInfo> userInfos;
	private SoapDataHandler_SingleRequest sign_in_handler;
	private ImageView backforward, dropdown;
	private Context mContext;
	private CheckBox chx_remember_password;
	private Button btn_normal, btn_weibo;
	private RelativeLayout rlt_normal;
	private LinearLayout ll_weibo, ll_weibo_account;
	/**
	 * Written by the sign-in click just before process() and read later by getSoapData and handle,
	 * so both see the values of the most recent submitted attempt.
	 */
	private String userName = "", password = "";
	private ProgressDialog mProgressDlg;

	private final String TAG = "CybeFen_Sign_In";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview_sign_in);

		CybeFen.tracker.trackPageView("/Sign_In");
		mContext = this;

		init();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.sign_in);
		// The Weibo consumer key and secret are put into system properties before any Weibo object
		// is used; beginOAuth and onNewIntent set them again before their own Weibo calls.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		beginOuathBtn1 = (ImageView) findViewById(R.id.to_weibo1);
		beginOuathBtn2 = (ImageView) findViewById(R.id.to_weibo2);

		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(getString(R.string.sign_in_ing));
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		backforward = (ImageView) findViewById(R.id.backforward);
		btn_normal = (Button) findViewById(R.id.btn_normal);
		btn_weibo = (Button) findViewById(R.id.btn_weibo);
		rlt_normal = (RelativeLayout) findViewById(R.id.rlt_normal);
		ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		ll_weibo_account = (LinearLayout) findViewById(R.id.ll_weibo_acount);

		edt_userName = (EditText) findViewById(R.id.singin_username);
		edt_password = (EditText) findViewById(R.id.singin_password);

		dropdown = (ImageView) findViewById(R.id.dropdown);
		listView = (ListView) findViewById(R.id.list);

		chx_remember_password = (CheckBox) findViewById(R.id.chx_remember_password);
		// Restores the checkbox from stored settings; onDestroy writes its final state under
		// "remember_password" in the "user_infos" preferences.
		chx_remember_password.setChecked(CybeFen_UserInfo
				.isRemberPassword(mContext));

		sign_in = (Button) findViewById(R.id.btn_signin);
		register = (Button) findViewById(R.id.register);

		// Prefills the form from the first saved "Normal" account and moves focus to the password
		// field; with an empty list both fields stay blank.
		userInfos = CybeFen_UserInfo.getSignInList(this, "Normal");
		listView.setAdapter(new UserLogin_ListAdapter(mContext, userInfos,
				UserLogin_ListAdapter.TYPE_NORMAL));
		if (userInfos.size() > 0) {
			UserInfo info = userInfos.get(0);
			edt_userName.setText(info.getUsername());
			edt_password.setText(info.getPassword());
			edt_password.requestFocus();
		}

		// Creates sign_in_handler before any listener can call process() on it.
		initHandler();

		setListener();
	}

	/**
	 * 初始化处理Handler
	 */
	private void initHandler() {
		sign_in_handler = new SoapDataHandler_SingleRequest() {

			/**
			 * 获取服务器返回数据的方法
			 */
			@Override
			public Map<String, String> getSoapData() {
				return GetDataBySoap.login(userName, password);
			}

			/**
			 * 处理返回内容方法
			 */
			@Override
			protected void handle(Message msg) {
				// The dismiss is posted through runOnUiThread so that it runs on the UI thread
				// whichever thread calls handle.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressDlg.dismiss();
					}
				});

				// Zero or negative means a network error, 2 means wrong credentials and 1 means
				// success; any other value only closes the dialog.
				int result = msg.what;
				if (result <= 0) {
					Toast.makeText(getApplicationContext(),
							R.string.netword_error, Toast.LENGTH_SHORT).show();
				} else if (result == 2) {
					Toast.makeText(getApplicationContext(),
							R.string.username_password_error,
							Toast.LENGTH_SHORT).show();
				} else if (result == 1) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUsername(userName);
					userInfo.setAccountType("Normal");
					// The saved entry gets the password only when the checkbox is ticked,
					// otherwise it holds the username alone; saveLoginState below receives the
					// password in both cases.
					if (chx_remember_password.isChecked()) {
						userInfo.setPassword(password);
					}
					CybeFen_UserInfo.saveOrUpdateUserInfo(
							getApplicationContext(), userInfo);
					CybeFen_UserInfo.saveLoginState(
							getApplicationContext(), userName, password);

					ConfigureHelper.currentUser = userInfo;
					loginSuccess();
				}
			}
		};
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		backforward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		btn_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlt_normal.setVisibility(View.VISIBLE);
				ll_weibo.setVisibility(View.GONE);
				btn_normal.setBackgroundResource(R.drawable.tab_on);
				btn_weibo.setBackgroundResource(R.drawable.tab_off);
			}
		});
		btn_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlt_normal.setVisibility(View.GONE);
				ll_weibo.setVisibility(View.VISIBLE);
				btn_normal.setBackgroundResource(R.drawable.tab_off);
				btn_weibo.setBackgroundResource(R.drawable.tab_on);
				showWeiboLogin();
			}
		});

		// Shared by both OAuth images. beginOAuth runs synchronously on the UI thread, so the view
		// is disabled only while it prepares the request token and is re-enabled as soon as the
		// browser intent has been sent or the error toast shown.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				beginOAuth();
				v.setEnabled(true);
			}
		};
		beginOuathBtn1.setOnClickListener(clickListener);
		beginOuathBtn2.setOnClickListener(clickListener);

		edt_userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
			}
		});

		dropdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
			}
		});

		// 登录按钮 click事件
		sign_in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				userName = edt_userName.getText().toString();
				password = edt_password.getText().toString();
				// Only exact empty strings are rejected; whitespace-only input is submitted as
				// typed.
				if (userName.equals("") || password.equals("")) {// 验证用户名密码
					Toast.makeText(getApplicationContext(),
							R.string.username_password_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					if (is_progressing) {
						Toast.makeText(getApplicationContext(),
								R.string.sign_in_ing, Toast.LENGTH_SHORT)
								.show(); // 正在登陆提示
					} else {
						mProgressDlg.show();
						sign_in_handler.process();
					}
				}
			}
		});

		// Picking a saved account copies its username and stored password (blank if it was not
		// remembered) into the form and closes the dropdown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo info = (UserInfo) parent.getItemAtPosition(position);
				edt_userName.setText(info.getUsername());
				edt_password.setText(info.getPassword());
				edt_password.requestFocus();
				listView.setVisibility(View.GONE);
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sign_up = new Intent(getApplicationContext(),
						CybeFen_Sign_Up.class);
				startActivity(sign_up);
				// Finishing here means the sign-up screen replaces this one instead of stacking
				// above it.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}

	/**
	 * 显示微博登录账号
	 */
	private void showWeiboLogin() {
		// Saved "Sina" accounts come from DataHelper, which is closed as soon as the list is read;
		// with no saved accounts the tab keeps only its OAuth buttons.
		DataHelper dbHelper = new DataHelper(this);
		List<UserInfo> userList = dbHelper.GetUserList("Sina");
		dbHelper.close();
		if (!userList.isEmpty()) {
			// the image's frame, so that its word goes with it
			((View) beginOuathBtn1.getParent()).setVisibility(View.GONE);
			ll_weibo_account.setVisibility(View.VISIBLE);

			// When the adapter reports that the last saved account was deleted, the account list
			// is hidden and the OAuth button frame is shown again.
			UserLogin_ListAdapter.OnDeleteUserListener deleteUserListener = new UserLogin_ListAdapter.OnDeleteUserListener() {
				@Override
				public void onListEmpty() {
					ll_weibo_account.setVisibility(View.GONE);
					((View) beginOuathBtn1.getParent()).setVisibility(View.VISIBLE);
				}
			};
			UserLogin_ListAdapter adapater = new UserLogin_ListAdapter(mContext,
					userList, UserLogin_ListAdapter.TYPE_WEIBO);
			adapater.setOnDeleteUserListener(deleteUserListener);
			// The list is looked up inside ll_weibo_account, so it is that container's own list
			// and not the normal account dropdown.
			ListView weiboListView = (ListView) ll_weibo_account
					.findViewById(R.id.list);
			weiboListView.setVerticalScrollBarEnabled(false);
			weiboListView.setAdapter(adapater);
			weiboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap signs in with the stored Weibo account directly, with no server
					// request and no new OAuth round trip.
					UserInfo user = (UserInfo) parent
							.getItemAtPosition(position);
					CybeFen_UserInfo.saveLoginState(
							getApplicationContext(), user.getUsername(),
							user.getPassword());

					ConfigureHelper.currentUser = user;
					loginSuccess();
				}
			});
		}
	}

	/**
	 * 开始OAuth验证
	 */
	private void beginOAuth() {
		// Clears OAuthConstant so that tokens from an earlier attempt cannot be mixed with this
		// one.
		OAuthConstant.clear();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		Weibo weibo = OAuthConstant.getInstance().getWeibo();
		try {
			RequestToken requestToken = weibo
					.getOAuthRequestToken("cybefen://CybeFen_Sign_In");
			System.out
					.println("--------------------------------------------");
			System.out.println(requestToken.getAuthenticationURL());
			Uri uri = Uri
					.parse(requestToken.getAuthenticationURL() + "&from=xweibo");
			System.out.println("requestToken:" + requestToken.getToken());
			// Stored so that onNewIntent can exchange this same request token for an access token.
			OAuthConstant.getInstance().setRequestToken(requestToken);
			System.out
					.println("--------------------------------------------");
			System.out.println(uri.toString());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (WeiboException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.netword_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity and is not consumed by a child view closes the
		// account dropdown.
		listView.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED, while loginSuccess reports RESULT_OK, so the caller can
		// tell whether sign-in happened.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * 成功登陆之后的后续工作
	 */
	private void loginSuccess() {
		// Broadcasts the "com.cybefen.user.signin" action so that registered receivers learn a
		// user has signed in.
		Intent signin = new Intent("com.cybefen.user.signin");
		sendBroadcast(signin);
		Toast.makeText(getApplicationContext(), R.string.sign_in_success,
				Toast.LENGTH_SHORT).show();
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Persists the checkbox on every destroy, whether or not sign-in succeeded.
		SharedPreferences settings = mContext.getSharedPreferences(
				"user_infos", Context.MODE_PRIVATE);
		settings.edit()
				.putBoolean("remember_password",
						chx_remember_password.isChecked()).commit();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("---------------onNewIntent---------");

		// The dialog shown here is dismissed either by Weibo_SignUp_Handler.handle or by the catch
		// block below.
		mProgressDlg.show();
		Uri uri = intent.getData();
		try {
			System.out
					.println("------------------------------before get access token");
			// Depends on beginOAuth having stored a request token; the "oauth_verifier" query
			// parameter of the callback URI completes the exchange.
			RequestToken requestToken = OAuthConstant.getInstance()
					.getRequestToken();
			AccessToken accessToken = requestToken.getAccessToken(uri
					.getQueryParameter("oauth_verifier"));
			OAuthConstant.getInstance().setAccessToken(accessToken);
			System.out
					.println("------------------------------after get access token");
			// The numeric user id is turned into a string by concatenation, because showUser and
			// the stored UserInfo take it as text.
			String weibo_id = "" + accessToken.getUserId();

			System.setProperty("weibo4j.oauth.consumerKey",
					Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret",
					Weibo.CONSUMER_SECRET);
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
			User weiboUser = weibo.showUser(weibo_id);
			URL profileImage = weiboUser.getProfileImageURL();
			System.out
					.println("-----------get weibo name and profileImage-----------------");
			System.out.println("-----------profileImage:\n" + profileImage);

			final UserInfo user = new UserInfo();
			user.setAccountType("Sina");
			user.setWeiboId(weibo_id);
			user.setToken(accessToken.getToken());
			user.setTokenSecret(accessToken.getTokenSecret());
			user.setNickname(weiboUser.getName());
			// The icon is set right away from the returned drawable, or to the default avatar if
			// none is returned. If the callback fires later, it replaces the icon, again falling
			// back to the default avatar on a null image.
			Drawable cachedImage = AsyncImageLoader.loadDrawable(profileImage
					.toString(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageloaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null) {
						user.setUserIcon(getResources().getDrawable(R.drawable.default_avatar));
					} else {
						user.setUserIcon(imageDrawable);
					}
					
				}
			});
			if (cachedImage == null) {
				user.setUserIcon(getResources().getDrawable(R.drawable.default_avatar));
			} else {
				user.setUserIcon(cachedImage);
			}
			// The server receives the profile image URL as a string; the drawable is used only for
			// the local database.
			Weibo_SignUp_Handler handler = new Weibo_SignUp_Handler(user, profileImage.toString());
			handler.process();
		} catch (WeiboException e) {
			mProgressDlg.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Registers a Weibo account with the server and, on success, saves it locally and completes
	 * the sign-in. It must be created with a UserInfo that already carries the Weibo id, token,
	 * secret and nickname.
	 */
	private class Weibo_SignUp_Handler extends SoapDataHandler_SingleRequest {
		
		/**
		 * Filled by getParser_Result from the server response and read in handle under the
		 * "Result" key, so a success branch relies on parsing having run first.
		 */
		private Map<String, Object> parserResult;
		private UserInfo user;
		private String profileImage;
		
		public Weibo_SignUp_Handler(UserInfo userInfo, String profileImage) {
			user = userInfo;
			this.profileImage = profileImage;
		}
		
		/**
		 * 处理返回内容方法
		 */
		@Override
		protected void handle(Message msg) {
			mProgressDlg.dismiss();
			int result = msg.what;
			System.out
					.println("-----------------handle massage, result="
							+ result + "-----------------");
			if (result == 1) {
				Weibo_Entity weiboEntity = (Weibo_Entity) parserResult.get("Result");
				// The username comes from the server's parsed reply, not from the Weibo nickname.
				user.setUsername(weiboEntity.getWeibo_name());
				DataHelper helper = new DataHelper(getApplicationContext());
				// An existing row for this Weibo id is updated, otherwise a new row is inserted;
				// in both cases the icon is then converted to a Bitmap and written by Weibo id and
				// account type.
				if (helper.HaveUserInfoByWeiboId(user.getWeiboId())) {
					System.out
							.println("--------------------------this accout is already exist");
					helper.updateUserInfoByWeiboId(user.getWeiboId(),
							"Sina", user);
					Bitmap bitmap = new ImageUtil().drawableToBitmap(user
							.getUserIcon());
					helper.UpdateUserIconByWeiboId(bitmap, user.getWeiboId(),
							user.getAccountType());
				} else {
					System.out
							.println("--------------------------this accout is not exist");
					helper.SaveUserInfo(user);
					Bitmap bitmap = new ImageUtil().drawableToBitmap(user
							.getUserIcon());
					helper.UpdateUserIconByWeiboId(bitmap, user.getWeiboId(),
							user.getAccountType());
				}
				CybeFen_UserInfo.saveLoginState(getApplicationContext(),
						user.getUsername(), user.getPassword());

				ConfigureHelper.currentUser = user;
				// The helper is closed after all database work, before loginSuccess finishes the
				// activity.
				helper.close();

				loginSuccess(); // 保存用户数据并成功登陆
			} else {
				Toast.makeText(getApplicationContext(), R.string.failed,
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 获取服务器返回数据的方法
		 */
		@Override
		public Map<String, String> getSoapData() {
			System.out
					.println("----------getSoapData-----------------");
			System.out.println(user.toString());
			// Sends the Weibo id, account type, OAuth token and secret, nickname and profile image
			// URL in one request.
			return GetDataBySoap.WeiboUserSignUp(user
					.getWeiboId(), user.getAccountType(), user
					.getToken(), user.getTokenSecret(), user
					.getNickname(), profileImage);
		}
		@Override
		public Map<String, Object> getParser_Result(String parseContent) {
			// A new parser is created for each response, and its map is also kept in parserResult
			// for handle.
			WeiboEntity_Parser parser = new WeiboEntity_Parser();
			this.parserResult = parser.parse(parseContent);
			return parserResult;
		}
	}
}
