/*
 * Shows the signed-in user's name, signature and focus, fan and sharing counts, and lets the user
 * edit the signature in a panel that scales in and out. onCreate inflates the layout, and init
 * binds the views, sets up the scale_out listener, builds two single-request handlers and wires
 * the click listeners. getUserInfo_handler fetches the profile by the stored user name at startup,
 * on a sign-in change and from onNewIntent; its handle fills the views through setValue. The
 * confirm button copies the edit text into str_signature before calling
 * modifyUserSignature_handler.process(), because that handler's getSoapData reads the field, so
 * the order of those two steps matters.
 */
package com.cybefen.inset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.UserInfoEntity;
import com.cybefen.xml.parser.UserInfoListParser;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Manage_My_Basic extends LoginStateChanged_Activity {
	
	private Context mContext;
	/**
	 * Loading indicator and error text: the profile handler hides the loader in both outcomes and
	 * shows the error text only when msg.what is not 1.
	 */
	private LinearLayout ll_loading;
	private TextView txt_error_info;
	
	/**
	 * 用户基本信息
	 */
	private TextView tv_user_name;//用户名
	private TextView tv_user_signature;//用户标签
	private TextView tv_user_focus;//用户关注数
	private TextView tv_user_fans;//用户粉丝数
	private TextView tv_user_sharing;//用户分享数
	private LinearLayout ll_signature_display;//点击显示个性签名
	private LinearLayout ll_signature;//个性签名面板
	private EditText edt_signature;//修改个性签名模块
	private LinearLayout ll_confirm;
	private ProgressBar pg_signature;
	
	/**
	 * Null until the first successful profile reply. The signature panel and the modify handler
	 * check it for null, and onNewIntent reads its focus count only after isGetUserInfo is true.
	 */
	private UserInfoEntity userInfoEntity;
	
	/**
	 * Used for every hide of the signature panel. Its listener sets ll_signature to GONE only when
	 * the animation ends, so isShown stays true while the shrink plays.
	 */
	private Animation scale_out;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inset_manage_my_basic);
		
		this.mContext = this;
		
		this.init();
	}
	
	private void init() {
		
		ll_loading = (LinearLayout)findViewById(R.id.progress_loading);
		txt_error_info = (TextView)findViewById(R.id.error_info);
		
		tv_user_name = (TextView)findViewById(R.id.username);
		tv_user_signature = (TextView)findViewById(R.id.user_signature);
		ll_signature_display = (LinearLayout)findViewById(R.id.ll_signature_display);
		tv_user_focus = (TextView)findViewById(R.id.user_focus);
		tv_user_fans = (TextView)findViewById(R.id.user_follow);
		tv_user_sharing = (TextView)findViewById(R.id.user_sharing);
		ll_signature = (LinearLayout)findViewById(R.id.ll_signature);
		edt_signature = (EditText)findViewById(R.id.edt_signature);
		ll_confirm = (LinearLayout)findViewById(R.id.ll_confirm);
		pg_signature = (ProgressBar)findViewById(R.id.signature_progress);
		
		scale_out = AnimationUtils.loadAnimation(mContext, R.anim.scale_out);
		scale_out.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes here, after the animation, so the shrink can be seen; hiding
				// the panel before startAnimation would cut the animation off.
				ll_signature.setVisibility(View.GONE);
			}
			
		});
		
		this.initHandler();
		setListener();
	}
	
	private SoapDataHandler_SingleRequest getUserInfo_handler;//获取用户基本信息

	private void initHandler() {
		// getParser_Result keeps the parse map in parserResult so that handle can later read its
		// Result list. handle treats msg.what == 1 as success and takes the first entity of that
		// list.
		this.getUserInfo_handler = new SoapDataHandler_SingleRequest() {
			private Map<String,Object> parserResult;
			
			@Override
			public Map<String, String> getSoapData() {
				String userName = CybeFen_UserInfo.getUserName(mContext);
				
				return GetDataBySoap.getSharingUserInfo(userName);
			}
			
			protected void handle(Message msg) {
				int result = msg.what;
				if(result==1) {
					// Marks userInfoEntity as set; onNewIntent uses this to choose between a
					// focus-count check and an unconditional reload.
					isGetUserInfo = true;
					
					ll_loading.setVisibility(View.GONE);
					txt_error_info.setVisibility(View.GONE);
					
					List<UserInfoEntity> userInfoEntities = (List<UserInfoEntity>)parserResult.get("Result");
					userInfoEntity = userInfoEntities.get(0);
					
					setValue();
				} else {
					ll_loading.setVisibility(View.GONE);
					txt_error_info.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				UserInfoListParser parser = new UserInfoListParser();
				return (parserResult = parser.parse(parseContent));
			}
		};
		this.getUserInfo_handler.process();
		
		// Sends str_signature for the stored user name. On msg.what == 1 it shrinks the panel,
		// shows the new text and stores it in userInfoEntity, so reopening the panel prefills the
		// saved value. In both outcomes the spinner is swapped back for the confirm button.
		this.modifyUserSignature_handler = new SoapDataHandler_SingleRequest() {
			@Override
			public Map<String, String> getSoapData() {
				String userName = CybeFen_UserInfo.getUserName(mContext);
				
				return GetDataBySoap.modigyUserSignature(userName, str_signature);
			}

			@Override
			protected void handle(Message msg) {

				pg_signature.setVisibility(View.GONE);
				ll_confirm.setVisibility(View.VISIBLE);
				
				if(msg.what==1) {

					ll_signature.startAnimation(scale_out);
					
					tv_user_signature.setText(str_signature);
					if (userInfoEntity != null) {
						userInfoEntity.setmSignature(str_signature);
					}
					
					// getCurrentFocus can return null when no view has focus; the empty catch
					// absorbs that and any other failure, so the reply handling still finishes.
					try{
						((InputMethodManager)Manage_My_Basic.this.getSystemService(INPUT_METHOD_SERVICE))
				        .hideSoftInputFromWindow(Manage_My_Basic.this.getCurrentFocus().getWindowToken(),    
				            	InputMethodManager.HIDE_NOT_ALWAYS);			
						}catch (Exception e){}
				} else {
					Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Set to true only on a successful profile reply and never set back to false in this class.
	 */
	private boolean isGetUserInfo = false;
	@Override
	public void onSignInStateChanged() {
		this.getUserInfo_handler.process();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("-------------onNewIntent-------------");
		super.onNewIntent(intent);
		// With a loaded profile and a focus-name set, the profile is fetched again only when the
		// two disagree. For example, a focus count of 5 against 4 names after an unfollow on the
		// focus screen triggers a reload. Without a profile or a set, it always reloads.
		if(this.isGetUserInfo && CybeFen_UserInfo.isFocusListExist()){
			HashSet<String> latestFocusList = CybeFen_UserInfo.getUserFocusList();
			if(!this.isGetUserInfo || this.userInfoEntity.getmFocusCount() != latestFocusList.size()) {
				this.getUserInfo_handler.process();
			}
		} else {
			this.getUserInfo_handler.process();
		}
	}
	
	private void setListener() {
		
		// Tapping the signature row toggles the panel. If the panel is shown, it shrinks out and
		// the keyboard is hidden. If not, the edit field is prefilled from the loaded profile, the
		// panel scales in and toggleSoftInput brings up the keyboard.
		this.ll_signature_display.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(ll_signature.isShown()) {
					//隐藏 节点
					
					ll_signature.startAnimation(scale_out);
					try{
					((InputMethodManager)Manage_My_Basic.this.getSystemService(INPUT_METHOD_SERVICE))
			        .hideSoftInputFromWindow(Manage_My_Basic.this.getCurrentFocus().getWindowToken(),    
			            	InputMethodManager.HIDE_NOT_ALWAYS);			
					}catch (Exception e){}
				} else {
					//show 节点
					// the user's info may not have loaded yet
					if (userInfoEntity != null) {
						edt_signature.setText(userInfoEntity.getmSignature());
					}
					
					ll_signature.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
					ll_signature.startAnimation(animation);
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		this.ll_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is copied first because the modify handler's getSoapData reads
				// str_signature, not the edit view.
				str_signature = edt_signature.getText().toString();	
				modifyUserSignature_handler.process();
				
				// The confirm button is replaced by a spinner until the modify handler's handle
				// swaps them back.
				ll_confirm.setVisibility(View.GONE);
				pg_signature.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Needs a non-null userInfoEntity. The counts are joined to an empty string so that setText
	 * gets text; a bare int would be read as a resource id.
	 */
	private void setValue() {
		tv_user_name.setText(userInfoEntity.getmUserName());
		tv_user_signature.setText(userInfoEntity.getmSignature());
		tv_user_focus.setText(""+userInfoEntity.getmFocusCount());
		tv_user_fans.setText(""+userInfoEntity.getmFansCount());
		tv_user_sharing.setText(""+userInfoEntity.getmSharingCount());
	}
	
	private SoapDataHandler_SingleRequest modifyUserSignature_handler;
	
	/**
	 * The signature being submitted; on success it is also written to tv_user_signature and to
	 * userInfoEntity.
	 */
	private String str_signature;
	
	/**
	 * Back closes an open panel first. Otherwise it goes to CybeFen.instance when that exists.
	 */
	public void onBackPressed() {
		// While the panel is shown, or is still animating out, back only starts the shrink;
		// leaving the screen takes a later press.
		if(this.ll_signature.isShown()) {
			this.ll_signature.startAnimation(this.scale_out);
		} else {
				if(CybeFen.instance!=null) {
					CybeFen.instance.onBackPressed();
				} else {
					super.onBackPressed();
				}
		}
	}
}
