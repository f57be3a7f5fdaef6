/*
 * Shows another user's profile: counts, signature, a paged list of their shared items, and a
 * button that follows or unfollows them. init reads the target user name from the launching
 * intent. initHandler then builds the SOAP handlers and starts the profile request and the share
 * list at once. Follow state lives in CybeFen_UserInfo's shared focus list: the button label comes
 * from whether that list holds the user, and the list is fetched when the viewer is logged in and
 * has none. The add and remove handlers update that list and the shown fan count, and each
 * re-enables the button that the click listener disabled.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.adapter.UserSharingListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.util.ClassConvertUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Sharing_Entity;
import com.cybefen.xml.entity.UserInfoEntity;
import com.cybefen.xml.parser.SharingList_Parser;
import com.cybefen.xml.parser.SimpleUserInfoList_Parser;
import com.cybefen.xml.parser.UserInfoListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class User_Info extends Activity
{
    private Context mContext;

    private TextView tv_user_name;
    private TextView tv_user_focus;
    private TextView tv_user_fans;
    private TextView tv_user_sharing;
    private TextView tv_user_signature;
    private Button btn_add_focus;
    private TextView txt_error_info;
    private ListView lv_user_sharing;

    private String userName;
    /**
     * Set from the first result of the profile request; the fan-count updates in the follow
     * handlers read and change it.
     */
    private UserInfoEntity userInfoEntity;

    private LinearLayout ll_loading;
    private LinearLayout ll_content;
    private ProgressBar progressBar;

    private SoapDataHandler_SingleRequest getUserInfo_handler;
    private SoapDataHandler_General<Sharing_Entity> usersharing_shared_hadler;
    private SoapDataHandler_SingleRequest addToUserFocus_handler;
    private SoapDataHandler_SingleRequest removeFromUserFocus_handler;
    private SoapDataHandler_SingleRequest getMyUserFocusList_handler;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.detailview_user_info);
	mContext = this;
	init();
    }

    private void init()
    {
	// The launching intent must carry extras with a "userName" string; it names the profile shown
	// and is the target of every request here.
	userName = getIntent().getExtras().getString("userName");

	    
	ll_loading = (LinearLayout) findViewById(R.id.progress_loading);
	txt_error_info = (TextView)findViewById(R.id.error_info);
	ll_content = (LinearLayout) findViewById(R.id.user_info_content);
	tv_user_name = (TextView) findViewById(R.id.username);
	tv_user_focus = (TextView) findViewById(R.id.user_focus);
	tv_user_fans = (TextView) findViewById(R.id.user_follow);
	tv_user_sharing = (TextView) findViewById(R.id.user_sharing);
	tv_user_signature = (TextView) findViewById(R.id.user_signature);




	lv_user_sharing = (ListView) findViewById(R.id.lv_user_sharing);
	btn_add_focus = (Button) findViewById(R.id.btn_add_focus);

	progressBar = (ProgressBar) findViewById(R.id.progress);

	tv_user_name.setText(userName);

	// 如果当前的关注列表存在，根据当前的用户名是否在关注列表中设置按钮文字
	if (CybeFen_UserInfo.isFocusListExist())
	{
	    if (CybeFen_UserInfo.getUserFocusList().contains(userName))
	    {
		btn_add_focus.setText(R.string.remove_focus);
	    } else
	    {
		btn_add_focus.setText(R.string.focus);
	    }
	}

	// When no focus list is cached, the button keeps its layout label until
	// getMyUserFocusList_handler's result arrives.
	initHandler();

	setListener();

    }

    private void initHandler()
    {
	// Requests the profile; the parser result is kept in parserResult so handle can read its
	// "Result" list.
	getUserInfo_handler = new SoapDataHandler_SingleRequest()
	{
	    private Map<String, Object> parserResult;

	    @Override
	    public Map<String, String> getSoapData()
	    {
		return GetDataBySoap.getSharingUserInfo(userName);
	    }

	    @Override
	    protected void handle(Message msg)
	    {
		int result = msg.what;

		if (result == 1)
		{
		    ll_loading.setVisibility(View.GONE);
		    ll_content.setVisibility(View.VISIBLE);

		    @SuppressWarnings("unchecked")
		    List<UserInfoEntity> userInfoEntities = (List<UserInfoEntity>) parserResult.get("Result");

		    // An empty result means no such user, so a toast is shown and the activity closes;
		    // otherwise only the first entity is used.
		    if (userInfoEntities.size() == 0)
		    {
			Toast.makeText(mContext, R.string.user_info_not_found, Toast.LENGTH_LONG).show();
			User_Info.this.finish();
		    } else
		    {
			userInfoEntity = userInfoEntities.get(0);
			setValue();
		    }
		} else
		{
		    // Any code other than 1 swaps the spinner for the error text and leaves the content
		    // hidden.
		    ll_loading.setVisibility(View.GONE);
		    txt_error_info.setVisibility(View.VISIBLE);
		}

	    }

	    @Override
	    public Map<String, Object> getParser_Result(String parseContent)
	    {
		UserInfoListParser parser = new UserInfoListParser();
		parserResult = parser.parse(parseContent);
		return parserResult;
	    }

	};
	getUserInfo_handler.process();

	// Pages the user's shares into lv_user_sharing, asking for CybeFenCommon.PAGE_SIZE items at
	// the handler's current pageIndex; getListEmptyView supplies a centred black text for a user
	// with no shares.
	usersharing_shared_hadler = new SoapDataHandler_General<Sharing_Entity>(this, lv_user_sharing)
	{
	    
	    @Override
	    public Map<String, String> getSoapData()
	    {
		soapData = GetDataBySoap.getUserSharingList(userName,CybeFenCommon.PAGE_SIZE,pageIndex);
		return soapData;
	    }

	    @Override
	    public Map<String, Object> getParser_Result(String parseContent)
	    {
		SharingList_Parser parser = new SharingList_Parser();
		parserResult = parser.parse(parseContent);
		return parserResult;
	    }

	    @Override
	    protected BaseAdapter getAdapter()
	    {
	        return new UserSharingListAdapter(mContext, entities,lv_user_sharing);
	    }
	    
	    @Override
	    protected View getListEmptyView()
	    {
                TextView txt_sharing_empty = new  TextView(mContext);
                txt_sharing_empty.setText(R.string.not_sharing_yet);
                txt_sharing_empty.setTextColor(Color.BLACK);
                txt_sharing_empty.setGravity(Gravity.CENTER);
	        return txt_sharing_empty;
	    }
	};
	usersharing_shared_hadler.refresh();
	
	
	// Follows userName on behalf of the logged-in viewer.
	addToUserFocus_handler = new SoapDataHandler_SingleRequest()
	{

	    @Override
	    public Map<String, String> getSoapData()
	    {
		String fromUser = CybeFen_UserInfo.getUserName(mContext);
		return GetDataBySoap.addToUserFocus(fromUser, userName);
	    }

	    @Override
	    protected void handle(Message msg)
	    {
		int result = msg.what;
		if (result == 1)
		{
		    Toast.makeText(mContext, R.string.success, Toast.LENGTH_SHORT).show();

		    btn_add_focus.setText(R.string.remove_focus);
		    CybeFen_UserInfo.addFocusName(userName);
		    // On success the cached focus list and the label switch to following, and the shown
		    // fan count goes up by one, for example from 7 to 8.
		    userInfoEntity.setmFansCount(userInfoEntity.getmFansCount()  + 1);
		    tv_user_fans.setText("" + userInfoEntity.getmFansCount());

		} else
		{
		    Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
		}

		// Runs for both outcomes, undoing the disabled button and visible spinner set by the click
		// listener.
		progressBar.setVisibility(View.GONE);
		btn_add_focus.setEnabled(true);
	    }
	};

	removeFromUserFocus_handler = new SoapDataHandler_SingleRequest()
	{

	    @Override
	    public Map<String, String> getSoapData()
	    {
		String fromUser = CybeFen_UserInfo.getUserName(mContext);
		return GetDataBySoap.removeFromUserFocus(fromUser, userName);
	    }

	    @Override
	    protected void handle(Message msg)
	    {
		int result = msg.what;
		if (result == 1)
		{
		    Toast.makeText(mContext, R.string.success, Toast.LENGTH_SHORT).show();

		    btn_add_focus.setText(R.string.focus);
		    CybeFen_UserInfo.removeFocusName(userName);
		    // The fan count drops by one but never below zero: 5 becomes 4, and 0 stays 0.
		    userInfoEntity.setmFansCount(userInfoEntity.getmFansCount() > 0 ? userInfoEntity.getmFansCount() - 1 : 0 );
		    tv_user_fans.setText("" + userInfoEntity.getmFansCount());

		} else
		{
		    progressBar.setVisibility(View.INVISIBLE);
		    Toast.makeText(mContext, "failed", Toast.LENGTH_SHORT).show();
		}
		progressBar.setVisibility(View.GONE);
		btn_add_focus.setEnabled(true);
	    }
	};

	// Fetches the names the viewer follows and stores them as the shared focus list; the label is
	// changed only when userName is in that list, and then to the remove text.
	getMyUserFocusList_handler = new SoapDataHandler_SingleRequest()
	{

	    private Map<String, Object> parserResult;

	    @Override
	    public Map<String, String> getSoapData()
	    {
		String fromUser = CybeFen_UserInfo.getUserName(mContext);
		return GetDataBySoap.getUserFocusNameList(fromUser);
	    }

	    @Override
	    protected void handle(Message msg)
	    {
		int result = msg.what;
		if (result == 1)
		{
		    @SuppressWarnings("unchecked")
		    ArrayList<String> userFocusNameList = (ArrayList<String>) parserResult.get("Result");
		    CybeFen_UserInfo.setUserFocusList(userFocusNameList);
		    
		    if (CybeFen_UserInfo.getUserFocusList().contains(userName))
		    {
			btn_add_focus.setText(R.string.remove_focus);
		    }
		}
	    }

	    @Override
	    public Map<String, Object> getParser_Result(String parseContent)
	    {
		SimpleUserInfoList_Parser parser = new SimpleUserInfoList_Parser();
		parserResult = parser.parse(parseContent);
		return parserResult;
	    }
	};

	// 如果登陆但是没有关注邻居列表
	if (!CybeFen_UserInfo.isFocusListExist() && CybeFen_UserInfo.isLogin(mContext))
	{
	    getMyUserFocusList_handler.process();
	}

    }

    private void setListener()
    {
	btn_add_focus.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		System.out.println("-----------------btn_add_focus");

		// A viewer who is not logged in is sent to the sign-in screen and no request is made.
		if (!CybeFen_UserInfo.isLogin(mContext))
		{
		    Intent signIn = new Intent(User_Info.this.mContext, CybeFen_Sign_In.class);
		    User_Info.this.startActivity(signIn);
		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else
		{
		    if (CybeFen_UserInfo.isFocusListExist())
		    {
			// 如果被关注的用户已经在关注队列中，那么去除关注
			if (CybeFen_UserInfo.getUserFocusList().contains(userName))
			{
			    removeFromUserFocus_handler.process();
			} else
			// 添加关注
			{
			    // A request to follow oneself is refused before the button is disabled, so the
			    // early return leaves the button enabled.
			    String my = CybeFen_UserInfo.getUserName(mContext);
			    if (userName.equals(my))
			    {
				Toast.makeText(mContext, R.string.can_not_focus_youself, Toast.LENGTH_SHORT).show();
				return;
			    } else
			    {
				addToUserFocus_handler.process();
			    }
			}
			
			// Stays disabled until the started handler's handle re-enables it, which blocks repeat
			// clicks during the request.
			btn_add_focus.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			
		    }

		    // 关注列表还没有初始化时，先获取关注列表
		    else
		    {
			// With no cached list, this click only fetches the list; the user must click again to
			// follow or unfollow.
			getMyUserFocusList_handler.process();
		    }

		}
	    }
	});
	
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		// Each share row is converted to a Product_Entity and passed to the detail page, with
		// "detail_comment" set to "detail".
		Sharing_Entity entity = (Sharing_Entity)parent.getItemAtPosition(position);
		Product_Entity productEntity = ClassConvertUtil.convertSharingEntiy_to_ProductEntity(entity);
		
	         Bundle bundle = new Bundle();
	         bundle.putSerializable("product_entity",productEntity);
                 bundle.putString("detail_comment", "detail");

                 Intent detailPage = new Intent(mContext, CybeFen_DetailPage.class);
                 detailPage.putExtras(bundle);

                 User_Info.this.startActivity(detailPage);
                 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	    }
	    
	    
	};
	
	lv_user_sharing.setOnItemClickListener(itemClickListener);
	
	    
	

    }

    private void setValue()
    {
	tv_user_name.setText(userInfoEntity.getmUserName());
	// An empty signature shows the hint text instead.
	if (userInfoEntity.getmSignature().equals(""))
	{
	    tv_user_signature.setText(R.string.signature_hint);
	} else
	{
	    tv_user_signature.setText(userInfoEntity.getmSignature());
	}
	// Each count becomes text by appending an empty string.
	tv_user_focus.setText(userInfoEntity.getmFocusCount() + "");
	tv_user_fans.setText(userInfoEntity.getmFansCount() + "");
	tv_user_sharing.setText(userInfoEntity.getmSharingCount() + "");
    }

    /**
     * onStart follows onCreate on first launch and runs again whenever the activity comes back
     * into view, such as after the sign-in screen, so a viewer who is now logged in but has no
     * list gets it fetched.
     */
    @Override
    protected void onStart()
    {
	super.onStart();

	// 已登录但还没有关注列表时，获取关注列表
	if (CybeFen_UserInfo.isLogin(mContext)&&!CybeFen_UserInfo.isFocusListExist())
	{
	    getMyUserFocusList_handler.process();
	} 

    }

    // 分发触摸事件时抛出的异常被捕获，视为已处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	boolean isDispatch;
	try
	{
	    isDispatch = super.dispatchTouchEvent(ev);
	} catch (Exception e)
	{
	    e.printStackTrace();
	    isDispatch = true;
	}
	return isDispatch;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Back closes the screen with the same fade used when this screen opens others.
     */
    @Override
    public void onBackPressed()
    {
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
