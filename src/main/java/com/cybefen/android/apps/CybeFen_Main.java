/*
 * Builds the home screen with three top tabs (recommend, latest, sharing) and, inside sharing, two
 * sub-tabs for public and followed sharings, each list filled by a handler from a factory.
 * onCreate stores the activity in a static instance and runs init, which reads the login state,
 * finds the views, creates the four handlers and then wires the tab listeners. The handlers must
 * exist before setListener because the listeners tag layouts with them. btn_default remembers the
 * last chosen sharing sub-tab so that reopening the sharing tab selects it again. Sign-in and
 * sign-out events, plus the static showPublicSharingList, switch tabs or reset lists from outside.
 */
package com.cybefen.android.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.broadcastreceiver.SignIn_SignOut_BroadcastReceiver;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.detailview.CybeFen_Sign_In;
import com.cybefen.handler.factory.GeneralHandlerFactory;
import com.cybefen.handler.factory.ProductHandlerFactory;
import com.cybefen.util.LayoutSelect_ClickListener;
import com.cybefen.xml.entity.Sharing_Entity;

public class CybeFen_Main extends Activity {
	private static final String TAG = "CybeFen_LatestView";
	private ListView lv_recommend;
	private ListView lv_latest;
	private ListView lv_public_sharing;
	private ListView lv_focus_sharing;

	private RelativeLayout rlt_recommend;
	private RelativeLayout rlt_latest;
	private LinearLayout ll_sharing;
	private LinearLayout ll_public_sharing;
	private LinearLayout ll_focus_sharing;

	private ImageButton btn_recommend;
	private ImageButton btn_latest;
	private ImageButton btn_sharing;
	private Button btn_public_sharing;
	private Button btn_focus_sharing;

	private TextView txt_goto_sharing;

	private Button btn_default;

	/**
	 * Static so other code can read the selected top tab; init starts it at btn_sharing and
	 * onDestroy sets it back to null.
	 */
	public static ImageButton btn_current = null;

	private Context mContext;
	/**
	 * Name of the user the followed list was loaded for, or null when signed out; onSignIn
	 * compares against it to decide whether that list needs a reset.
	 */
	private String currentUser;

	private SignIn_SignOut_BroadcastReceiver broadcastReceiver;
	/**
	 * Set in onCreate and cleared in onDestroy, so showPublicSharingList does nothing while no
	 * home screen exists.
	 */
	private static CybeFen_Main instance;
	
	private SoapDataHandler_ProductEntity recommend_handler;
	private SoapDataHandler_ProductEntity latest_handler;
	private SoapDataHandler_General<Sharing_Entity> public_shared_hadler;
	private SoapDataHandler_General<Sharing_Entity> focus_shared_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybefen_main);
		mContext = this;
		instance = this;

		init();
 
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The null check builds the receiver only once per activity, although onStart runs again
		// each time the screen returns to view.
		if (broadcastReceiver == null) {
			broadcastReceiver = new SignIn_SignOut_BroadcastReceiver(mContext) {

				@Override
				public void onSignOut() {
					// The followed sub-tab needs a signed-in user, so after sign-out the public
					// sub-tab is clicked through its own listener, which also points btn_default
					// back at it.
					btn_public_sharing.performClick();
				}

				@Override
				public void onSignIn() {
					String username = CybeFen_UserInfo
							.getUserName(mContext);
					// Acts when the signed-in user differs from the one the list was loaded for.
					if (!username.equals(currentUser)) {
						// Recording the name before the reset means a second sign-in event for the
						// same user leaves the list alone.
						currentUser = username;
						// refresh focused sharing list
						focus_shared_handler.reSet();
					}
				}
			};
		}
	}

	private void init() {
		// currentUser is set before any sign-in event can arrive, so a sign-in by the user already
		// shown does not reset the followed list.
		if (CybeFen_UserInfo.isLogin(this)) {
			currentUser = CybeFen_UserInfo.getUserName(mContext);
		} else {
			currentUser = null;
		}

		btn_recommend = (ImageButton) this.findViewById(R.id.main_recommend);
		btn_latest = (ImageButton) this.findViewById(R.id.main_latest);
		btn_sharing = (ImageButton) this.findViewById(R.id.main_sharing);
		btn_current = btn_sharing;

		rlt_recommend = (RelativeLayout) this
				.findViewById(R.id.main_recommend_layout);
		rlt_latest = (RelativeLayout) this.findViewById(R.id.main_latest_layout);
		ll_sharing = (LinearLayout) this.findViewById(R.id.main_sharing_layout);
		ll_public_sharing = (LinearLayout) findViewById(R.id.ll_public_sharing);
		ll_focus_sharing = (LinearLayout) findViewById(R.id.ll_focus_sharing);

		txt_goto_sharing = (TextView) this.findViewById(R.id.goto_sharing);

		btn_public_sharing = (Button) findViewById(R.id.btn_public_sharing);
		btn_focus_sharing = (Button) findViewById(R.id.btn_focus_sharing);
		// Public is the sub-tab the sharing tab opens on until the user picks followed.
		btn_default = btn_public_sharing;

		lv_recommend = (ListView) findViewById(R.id.recommend_list);
		lv_latest = (ListView) findViewById(R.id.latest_list);
		lv_public_sharing = (ListView) findViewById(R.id.public_sharing_list);
		lv_focus_sharing = (ListView) findViewById(R.id.focus_sharing_list);
		
		
		// Handlers are created before setListener runs, because its setLayoutTag stores them as
		// tags on the layouts.
		recommend_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.RECOMMEND, this, lv_recommend);
		latest_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.LATEST, this, lv_latest);
		public_shared_hadler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.PUBLIC_SHARING, this, lv_public_sharing);
		focus_shared_handler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.FOCUS_SHARING, this, lv_focus_sharing);
		
		setListener();
	}

	private void setListener() {
		// 设置头布局点击事件
		LayoutSelect_ClickListener clickListener = new LayoutSelect_ClickListener(
				btn_sharing, ll_sharing, LayoutSelect_ClickListener.TYPE_HANDLER) {

			@Override
			public void setLayoutTag() {
				// Each button's tag is its layout and each layout's tag is its handler; ll_sharing
				// gets null because its content is the two nested lists, each with its own
				// handler.
				rlt_recommend.setTag(recommend_handler);
				ll_sharing.setTag(null);
				rlt_latest.setTag(latest_handler);
			}

			@Override
			public void setButtonTag() {
				btn_recommend.setTag(rlt_recommend);
				btn_sharing.setTag(ll_sharing);
				btn_latest.setTag(rlt_latest);
			}

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// After the parent listener handles the sharing tab, the remembered sub-tab is
				// clicked again so that sub-tab's layout and list are the ones shown.
				if (v.equals(btn_sharing)) {
					btn_default.performClick();
				}

			}
		};
		btn_recommend.setOnClickListener(clickListener);
		btn_sharing.setOnClickListener(clickListener);
		btn_latest.setOnClickListener(clickListener);

		LayoutSelect_ClickListener sharingClickListener = new LayoutSelect_ClickListener(
				btn_public_sharing, ll_public_sharing,
				LayoutSelect_ClickListener.TYPE_HANDLER) {

			@Override
			public void setLayoutTag() {
				ll_public_sharing.setTag(public_shared_hadler);
				ll_focus_sharing.setTag(focus_shared_handler);
			}

			@Override
			public void setButtonTag() {
				btn_public_sharing.setTag(ll_public_sharing);
				btn_focus_sharing.setTag(ll_focus_sharing);
			}

			@Override
			public void onClick(View v) {
				// Without login the followed sub-tab is not selected and super.onClick is skipped;
				// the sign-in screen opens instead.
				if (v.equals(btn_focus_sharing)
						&& !CybeFen_UserInfo.isLogin(mContext)) {
					Toast.makeText(mContext, R.string.unsignin_notice,
							Toast.LENGTH_SHORT).show();
					Intent sign_in = new Intent(mContext,
							CybeFen_Sign_In.class);
					startActivity(sign_in);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else {
					if (v.equals(btn_public_sharing)) {
						// btn_default is updated before super.onClick so that the next click on
						// the sharing tab reselects this same sub-tab.
						btn_default = btn_public_sharing;
					} else {
						btn_default = btn_focus_sharing;
					}
					super.onClick(v);
				}
			}
		};
		// Only the sub-tab listener gets the tab_on and tab_off drawables; the top-tab listener is
		// given none.
		sharingClickListener.setImageResource(R.drawable.tab_on,
				R.drawable.tab_off);
		btn_public_sharing.setOnClickListener(sharingClickListener);
		btn_focus_sharing.setOnClickListener(sharingClickListener);

		txt_goto_sharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CybeFen_UserInfo.isLogin(mContext)) {
					// Signed-in users are sent to the unshared list through the CybeFen instance;
					// others get the same notice and sign-in screen as the followed sub-tab.
					CybeFen.instance.gotoUnsharingList();
				}
				else {
					Toast.makeText(mContext, R.string.unsignin_notice, Toast.LENGTH_SHORT).show();
					Intent sign_in = new Intent(mContext,
							CybeFen_Sign_In.class);
					startActivity(sign_in);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

	}

	/**
	 * Order matters: clicking btn_sharing re-clicks btn_default, which may be the followed
	 * sub-tab, so the public sub-tab is clicked after it and only then is its handler reset.
	 */
	public static void showPublicSharingList() {
		if(instance != null) {
			instance.btn_sharing.performClick();
			instance.btn_public_sharing.performClick();
			// refresh public sharing list
			instance.public_shared_hadler.reSet();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is passed to CybeFen when that instance exists.
		if(CybeFen.instance!=null) {
			CybeFen.instance.onBackPressed();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static fields keeps them from holding the destroyed activity and its views.
		btn_current = null;
		instance = null;
		// unregisterReceiver throws IllegalArgumentException for a receiver not registered with
		// that context; the empty catch swallows any exception here.
		try {
			this.getApplicationContext().unregisterReceiver(broadcastReceiver);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
