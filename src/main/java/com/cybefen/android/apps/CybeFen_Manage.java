/*
 * Runs the manage screen as an ActivityGroup with five tabs: updates, installed apps, the user's
 * unshared items, favourites and a nested Manage_My activity. init finds the views, fills the
 * installed-app list on the UI thread through loadApps, creates the three list handlers and then
 * wires one listener for all tabs. onCreate then starts a background thread that collects the
 * software list into apkListInfo; its message to apkListReady_handler refreshes the update
 * handler, whose request sends that string. The sharing, favourites and my tabs require sign-in,
 * and static methods let other screens open the unshared list or add a favourite.
 */
package com.cybefen.android.apps;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.adapter.LocalAppsManage_ListAdapter;
import com.cybefen.adapter.CybeFen_ProductListAdapter;
import com.cybefen.broadcastreceiver.SignIn_SignOut_BroadcastReceiver;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.detailview.CybeFen_AddSharing;
import com.cybefen.detailview.CybeFen_Sign_In;
import com.cybefen.handler.factory.ProductHandlerFactory;
import com.cybefen.inset.Manage_My;
import com.cybefen.util.AppsOperation;
import com.cybefen.util.LayoutSelect_ClickListener;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于管理本地和我的分享、收藏等
 * 
 */
public class CybeFen_Manage extends ActivityGroup {
	private static final String TAG = "CybeFen_Update";
	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers check it for null, so they do
	 * nothing while no manage screen exists.
	 */
	private static CybeFen_Manage instance = null;

	private Context mContext;
	/**
	 * Static selected tab: it starts as btn_update and the tab listener overwrites it before the
	 * parent handles each accepted click.
	 */
	public static ImageButton btn_current = null;
	/**
	 * User whose sharing and favourite lists are loaded, or null; onSignIn compares the new user
	 * name against it.
	 */
	private String currentUser;

	// 手机安装的应用列表
	private ListView lv_update;
	private ListView lv_local;
	private ListView lv_unsharing;
	private ListView lv_fav;
	/**
	 * Launchable apps keyed by package name, filled in loadApps and read by the start action to
	 * find the activity class. A package with no launcher activity has no entry, so start does
	 * nothing for it, and for a package with several launcher activities the last one returned
	 * wins.
	 */
	private HashMap<String, ResolveInfo> packageNameInfoMap = 
		new HashMap<String, ResolveInfo>();

	private RelativeLayout rlt_update;
	private RelativeLayout rlt_local;
	private RelativeLayout rlt_sharing;
	private RelativeLayout rlt_fav;
	private RelativeLayout rlt_my;

	private Button btn_update_num;
	private ImageButton btn_update;
	private ImageButton btn_local;
	private ImageButton btn_sharing;
	private ImageButton btn_fav;
	private ImageButton btn_my;
	
	private SignIn_SignOut_BroadcastReceiver broadcastReceiver;
	/**
	 * Stays empty until the background thread stores the software list; update_handler sends this
	 * string in its request, and the refresh from apkListReady_handler is the load that runs after
	 * it is filled.
	 */
	private String apkListInfo = "";

	private SoapDataHandler_ProductEntity update_handler;
	private SoapDataHandler_ProductEntity usersharing_unshared_handler;
	private SoapDataHandler_ProductEntity fav_handler;
	
	public static final String SHARING_POSITION = "sharing_position";
	
	/**
	 * Request code checked in onActivityResult; a RESULT_OK for it opens the publish screen.
	 */
	private final int REQUEST_CODE_ADD_SHARING = 1;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the list; any message,
	 * whatever its what value, refreshes the update list.
	 */
	Handler apkListReady_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			update_handler.refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybefen_manage);
		CybeFen.tracker.trackPageView("/Manage");
		
		mContext = this;
		instance = this;
		init();
		// The software list is gathered off the UI thread. Only the message is sent back, and
		// apkListReady_handler does not read its value.
		new Thread(new Runnable() {
			public void run() {
				apkListInfo = SystemSoftwareInfo
						.getInstance(
								CybeFen_Manage.this.getApplicationContext())
						.getSoftwareList();

				apkListReady_handler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (broadcastReceiver == null) {
			broadcastReceiver = new SignIn_SignOut_BroadcastReceiver(this) {
				
				@Override
				public void onSignOut() {
					// After sign-out the update tab, which needs no login, is selected through its
					// listener.
					btn_update.performClick();
				}
				
				@Override
				public void onSignIn() {
					String username = CybeFen_UserInfo
							.getUserName(mContext);
					// Both user-specific lists are reset only when the account changed; the same
					// user signing in again keeps them as loaded.
					if (!username.equals(currentUser)) {
						currentUser = username;
						// refresh 我的分享 list
						usersharing_unshared_handler.reSet();
						// refresh 收藏 list
						fav_handler.reSet();
					}
				}
			};
		}
	}

	private void init() {
		if (CybeFen_UserInfo.isLogin(this)) {
			currentUser = CybeFen_UserInfo.getUserName(mContext);
		} else {
			currentUser = null;
		}

		rlt_update = (RelativeLayout) findViewById(R.id.manage_update_layout);
		rlt_local = (RelativeLayout) findViewById(R.id.manage_local_layout);
		rlt_sharing = (RelativeLayout) findViewById(R.id.manage_sharing_layout);
		rlt_fav = (RelativeLayout) findViewById(R.id.manage_fav_layout);
		rlt_my = (RelativeLayout) findViewById(R.id.manage_my_layout);

		lv_update = (ListView) findViewById(R.id.update_list);
		lv_local = (ListView) findViewById(R.id.local_list);
		lv_unsharing = (ListView) findViewById(R.id.unsharinged_list);
		lv_fav = (ListView) findViewById(R.id.fav_list);

		btn_update = (ImageButton) findViewById(R.id.manage_update);
		btn_local = (ImageButton) findViewById(R.id.manage_local);
		btn_sharing = (ImageButton) findViewById(R.id.manage_sharing);
		btn_fav = (ImageButton) findViewById(R.id.manage_fav);
		btn_my = (ImageButton) findViewById(R.id.manage_my);
		// The update tab is selected at start, with the same layout tag that setButtonTag later
		// gives it.
		btn_current = btn_update;
		btn_current.setTag(rlt_update);

		btn_update_num = (Button) findViewById(R.id.update_num);
		loadApps();
		// initHandler must run before setListener, since setLayoutTag stores the handlers it
		// creates.
		initHandler();
		setListener();
	}

	private void loadApps() {
		List<PackageInfo> mApps = new ArrayList<PackageInfo>();

		List<PackageInfo> apps = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < apps.size(); i++) {
			PackageInfo pakage = apps.get(i);
			// Keeps only packages whose FLAG_SYSTEM bit is clear; a package with that bit set
			// gives a positive result and is skipped.
			if ((pakage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				mApps.add(pakage);
			}
		}

		lv_local.setAdapter(new LocalAppsManage_ListAdapter(this,
				getPackageManager(), mApps));
		
		/*
		 * The ResolveInfo object represents a result from resolving an intent 
		 * filter. The returned resolutions can point to either an activity, 
		 * a broadcast or an intent. Only one of these is non-null. 
		 */
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Only packages with a main launcher activity come back here, each giving the activity
		// class needed to start the app.
		List<ResolveInfo> localApps = getPackageManager().queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : localApps) {
			packageNameInfoMap.put(
					resolveInfo.activityInfo.applicationInfo.packageName,
					resolveInfo);
		}
		// dismiss or launch these applications
		lv_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The items are PackageInfo because the adapter was built from mApps.
				final PackageInfo packageInfo = (PackageInfo) parent
						.getItemAtPosition(position);
				final String packageName = packageInfo.packageName;
				Dialog dailog_oparation = new AlertDialog.Builder(
						CybeFen_Manage.this.mContext)
						.setItems(R.array.apps_operation,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the index of the entry picked from
										// R.array.apps_operation, so reordering that array changes
										// which action each entry runs.
										switch (which) {
										// uninstall
										case 0:
											AppsOperation.removeApps(
													CybeFen_Manage.this.mContext,
													packageName);
											break;
										// start
										case 1:
											if (packageNameInfoMap
													.containsKey(packageName)) {
												String className = packageNameInfoMap
														.get(packageName).activityInfo.name;
												AppsOperation.launchApps(
														CybeFen_Manage.this.mContext,
														packageName, className);
											}
											break;
										// detail
										case 2:
											AppsOperation
													.showInstalledAppDetails(
															CybeFen_Manage.this.mContext,
															packageName);
											break;
										}
									}
								}).create();
				dailog_oparation.show();
			}
		});

	}

	private void initHandler() {
		// Built here rather than by the factory because the request needs apkListInfo and the
		// update count button.
		update_handler = new SoapDataHandler_ProductEntity("Update",CybeFen.instance,this,lv_update) {
			
			@Override
			public Map<String, String> getSoapData() {
				// pageIndex picks which page of PAGE_SIZE results is requested; the result is kept
				// in soapData as well as returned.
				soapData = GetDataBySoap.getProductEntityList("Update", apkListInfo, CybeFenCommon.PAGE_SIZE, pageIndex);
				return soapData;
			}

			@Override
			protected BaseAdapter getAdapter() {
				CybeFen_ProductListAdapter adapter = new CybeFen_ProductListAdapter("Update", mContext, entities, mListView);
					// 列表中的应用被移除时，更新可更新数量
					CybeFen_ProductListAdapter.OnPackageChangedListener changedListener = new CybeFen_ProductListAdapter.OnPackageChangedListener() {
						@Override
						public void onPackageRemoved(List<Product_Entity> entityList) {
							// The badge shows the entries left after a removal, e.g. removing one
							// of 5 shows 4.
							btn_update_num.setText("" + entityList.size());
						}
					};
					adapter.setPackageChangedListener(changedListener);
				return adapter;
			}
			
			@Override
			protected View getListEmptyView() {
				TextView txt_nothing_update = new TextView(mContext);
				txt_nothing_update.setText(R.string.no_update_content);
				txt_nothing_update.setTextColor(Color.BLACK);
				txt_nothing_update.setGravity(Gravity.CENTER);
				
				return txt_nothing_update;
			}
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// After the parent handles the message, a what of 1 makes the badge visible with
				// the number of loaded entries, e.g. 3 entities show "3".
				if (msg.what == 1) {
					int avaliable_update = entities.size();
					btn_update_num.setVisibility(View.VISIBLE);
					btn_update_num.setText("" + avaliable_update);
				}
			}
		};
		usersharing_unshared_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.UNSHARING,this, lv_unsharing);
		fav_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.FAV, this, lv_fav);
	}

	private void setListener() {
		LayoutSelect_ClickListener unsignin_ClickListener = new LayoutSelect_ClickListener(
				btn_update, rlt_update, LayoutSelect_ClickListener.TYPE_HANDLER) {
			@Override
			public void setLayoutTag() {
				rlt_update.setTag(update_handler);
				// The local and my layouts get null because their content comes from elsewhere:
				// loadApps fills the local list and the nested Manage_My activity fills rlt_my.
				rlt_local.setTag(null);
				rlt_sharing.setTag(usersharing_unshared_handler);
				rlt_fav.setTag(fav_handler);
				rlt_my.setTag(null);

			}

			@Override
			public void setButtonTag() {
				btn_update.setTag(rlt_update);
				btn_local.setTag(rlt_local);
				btn_sharing.setTag(rlt_sharing);
				btn_fav.setTag(rlt_fav);
				btn_my.setTag(rlt_my);
			}

			@Override
			public void onClick(View v) {
				// Without login, return skips both the btn_current update and super.onClick, so
				// the previously selected tab stays selected while the sign-in screen opens.
				if (v.equals(btn_sharing) || v.equals(btn_fav)
						|| v.equals(btn_my)) {
					if (!CybeFen_UserInfo.isLogin(mContext)) {
						singIn();
						return;
					}
					else {
						if (v.equals(btn_sharing)) {
							// After CybeFen_AddSharing raises its flag, the list is reset once
							// and the flag cleared. Later visits only refresh.
							if (CybeFen_AddSharing.isAddSharing_to_unsharing) {
								usersharing_unshared_handler.reSet();
								CybeFen_AddSharing.isAddSharing_to_unsharing = false;
							}
							// refresh runs on every visit to the sharing tab, after the one-off
							// reset when it applies.
							usersharing_unshared_handler.refresh();
						} 
						else if (v.equals(btn_fav)) {
							fav_handler.refresh();
						} 
						else if (v.equals(btn_my)) {
							// The nested activity is started and its decor view added to rlt_my
							// only on the first visit; later visits reuse it and just re-click its
							// own selected tab.
							if (Manage_My.instance == null) {
								Intent my = new Intent(mContext, Manage_My.class);
								View myView = getLocalActivityManager()
										.startActivity("my", my).getDecorView();
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT);
								myView.setLayoutParams(param);
								rlt_my.addView(myView);
							}
							Manage_My.instance.btn_current.performClick();
						}
					}
				}
				// Every tab click that gets past the login check reaches this point, so
				// btn_current always matches the tab the parent listener is about to show.
				CybeFen_Manage.btn_current = (ImageButton) v;
				super.onClick(v);
			}
		};
		btn_update.setOnClickListener(unsignin_ClickListener);
		btn_local.setOnClickListener(unsignin_ClickListener);
		btn_sharing.setOnClickListener(unsignin_ClickListener);
		btn_fav.setOnClickListener(unsignin_ClickListener);
		btn_my.setOnClickListener(unsignin_ClickListener);
	}

	private void singIn() {
		Toast.makeText(mContext, R.string.unsignin_notice, Toast.LENGTH_SHORT)
				.show();
		Intent sign_in = new Intent(mContext, CybeFen_Sign_In.class);
		startActivity(sign_in);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Goes through the sharing tab's listener, so the login check and the reset after adding a
	 * sharing both apply.
	 */
	public static void showUnsharingedList() {
		if(instance != null) {
			instance.btn_sharing.performClick();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("----------------onActivityResult----------------");
		if (requestCode == REQUEST_CODE_ADD_SHARING) {
			if (resultCode == RESULT_OK) {
				CybeFen.instance.gotoPublishSharing();
            }
        }
    }
	
	/**
	 * Adds the entity to the favourites handler while the manage screen exists; with no instance
	 * the call does nothing.
	 */
	public static void addAppToFavList(Product_Entity entity) {
		if(instance != null) {
			instance.fav_handler.insertRecord(entity);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// Back is passed to CybeFen when that instance exists.
		if (CybeFen.instance != null) {
			CybeFen.instance.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		btn_current = null;
		instance = null;
		
		// 取消注册广播接收器
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver not registered
			// with that context; the empty catch swallows any exception here.
			this.getApplicationContext().unregisterReceiver(broadcastReceiver);
		}
		catch (Exception e) {
		}
	}
}
