/*
 * Shows the details of one product, read from the launching intent's "product_entity" extra, with
 * a description tab and a comment tab. Each tab's content is a child activity started through the
 * group's local activity manager, and its window's decor view is placed inside displayArea. The
 * download button's image and label are set once from the download status, then kept current by
 * callbacks from a download broadcast receiver. The favourite button sends a SOAP request and is
 * disabled until the reply arrives. A successful add-sharing result closes the page and opens the
 * publish-sharing screen.
 */
package com.cybefen.detailview;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.CybeFen_Manage;
import com.cybefen.broadcastreceiver.ManagerDownload_BroadcastReceiver;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.inset.DetailPage_Comment;
import com.cybefen.inset.DetailPage_Content;
import com.cybefen.util.DownloadUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;

import java.util.Map;

public class CybeFen_DetailPage extends ActivityGroup
{

	// control
	private Product_Entity entity;
	/**
	 * Cached from the entity so that receiver callbacks can compare incoming package names and
	 * look up the installed version.
	 */
	private String product_pkgName;
	/**
	 * Extras of the launching intent; the description tab forwards all of them to its child
	 * activity.
	 */
	private Bundle bundle;
	private Context mContext;
	private ImageView backforward, imv_download, imv_fav, imv_sharing;
	private LinearLayout ll_sharing_layout;
	private TextView title, txt_download, txt_sharing;
	private Button btn_detail_description, btn_detail_comment;
	private LinearLayout displayArea, optionArea;
	private ManagerDownload_BroadcastReceiver broadcastReceiver;

	/**
	 * Created in initHandler before any click can call process() on it.
	 */
	private SoapDataHandler_SingleRequest addAppToFavList_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailview_product_detail);
		mContext = this;

		// Views are looked up in init, so the content view must be set first.
		init();
	}

	@Override
	protected void onStart()
	{

		super.onStart();
		// The receiver and its listener are built only on the first start; later starts reuse
		// them.
		if (broadcastReceiver == null)
		{
			broadcastReceiver = new ManagerDownload_BroadcastReceiver(this);
			ManagerDownload_BroadcastReceiver.OnAppStateChangedListener appStateChangedListener = new ManagerDownload_BroadcastReceiver.OnAppStateChangedListener()
			{
				@Override
				public boolean onReceiveBroadcast(String packagename)
				{
					// A null package name is treated as an exit signal: the receiver is
					// unregistered and the page closes.
					if (packagename == null)
					{
						onApplicationExit();
						return false;
					}
					// True only for broadcasts about this page's product.
					return packagename.equals(product_pkgName);
				}

				@Override
				public void onPackageRemoved(String packagename)
				{
					// change view
					imv_download
							.setImageResource(R.drawable.detail_download_normal_selector);
					txt_download.setText(R.string.download);

					// sharing view
					ll_sharing_layout.setVisibility(View.GONE);
					txt_sharing.setVisibility(View.GONE);
				}

				@Override
				public void onPackageAdded(String packagename)
				{
					// change view
					imv_download
							.setImageResource(R.drawable.detail_download_uninstall_selector);
					txt_download.setText(R.string.uninstall);

					// sharing view
					ll_sharing_layout.setVisibility(View.VISIBLE);
					txt_sharing.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDownloadStart(String packagename)
				{
					imv_download
							.setImageResource(R.drawable.detail_download_cancel_selector);
					txt_download.setText(R.string.download_cancel);
				}

				@Override
				public void onDownloadException(String packagename)
				{
					imv_download
							.setImageResource(R.drawable.detail_download_normal_selector);
					txt_download.setText(R.string.download);
				}

				@Override
				public void onDownloadCompletet(String packagename)
				{
					imv_download
							.setImageResource(R.drawable.detail_download_complete_selector);
					txt_download.setText(R.string.install);
				}

				@Override
				public void onDownloadCancel(String packagename)
				{
					// After a cancel the button falls back to the install state. For example,
					// installed version 3 against product version 5 gives "update", while
					// installed version 5 gives "uninstall"; a package that is not installed gives
					// "download".
					if (SystemSoftwareInfo.installedPackageList
							.containsKey(product_pkgName))
					{
						int localVersion = SystemSoftwareInfo.installedPackageList
								.get(product_pkgName);

						if (localVersion < entity.getmVersionCode())
						{
							imv_download
									.setImageResource(R.drawable.detail_download_update_selector);
							txt_download.setText(R.string.update);
						}
						else
						{
							imv_download
									.setImageResource(R.drawable.detail_download_uninstall_selector);
							txt_download.setText(R.string.uninstall);
						}

					}
					else
					{
						imv_download
								.setImageResource(R.drawable.detail_download_normal_selector);
						txt_download.setText(R.string.download);
					}
				}

				@Override
				public void onApplicationExit()
				{
					// Uses the application context, which must match the context the receiver was
					// registered with.
					mContext.getApplicationContext().unregisterReceiver(
							broadcastReceiver);
					finish();
				}
			};
			broadcastReceiver
					.setOnAppStateChangedListener(appStateChangedListener);
		}

	}

	private void init()
	{
		// Initial Variable
		bundle = getIntent().getExtras();
		// The page cannot work without this extra: a missing bundle or entity throws on the next
		// lines.
		entity = (Product_Entity) bundle.getSerializable("product_entity");
		product_pkgName = entity.getmPackageName();
		backforward = (ImageView) findViewById(R.id.backforward);
		title = (TextView) findViewById(R.id.title);

		btn_detail_description = (Button) findViewById(R.id.btn_detail_description);
		btn_detail_comment = (Button) findViewById(R.id.btn_detail_comment);
		displayArea = (LinearLayout) findViewById(R.id.displayarea);
		optionArea = (LinearLayout) findViewById(R.id.option_area);
		ll_sharing_layout = (LinearLayout) findViewById(R.id.sharing_layout);
		// The download, favourite and sharing views are looked up inside optionArea rather than
		// the whole layout.
		imv_download = (ImageView) optionArea
				.findViewById(R.id.detailpage_download);
		imv_fav = (ImageView) optionArea.findViewById(R.id.detailpage_fav);
		imv_sharing = (ImageView) optionArea
				.findViewById(R.id.detailpage_sharing);
		txt_download = (TextView) optionArea.findViewById(R.id.txt_download);
		txt_sharing = (TextView) optionArea.findViewById(R.id.txt_sharing);

		// Set listener
		initHandler();
		setListener();

		// Set vaule
		setVaule(getIntent());
	}

	/**
	 * set default vaule
	 * 
	 * @param intent
	 */
	private void setVaule(Intent intent)
	{
		title.setText(entity.getmProductName());
		// Sharing is hidden unless the product's package is already installed.
		if (!SystemSoftwareInfo.installedPackageList
				.containsKey(product_pkgName))
		{
			ll_sharing_layout.setVisibility(View.GONE);
			txt_sharing.setVisibility(View.GONE);
		}

		// The mere presence of a "detail_comment" extra opens the comment tab first; otherwise the
		// description tab opens.
		if (bundle.getString("detail_comment") == null)
			btn_detail_description.performClick();
		else
			btn_detail_comment.performClick();

	}

	/**
	 * initial SOAP handler
	 */
	private void initHandler()
	{
		addAppToFavList_handler = new SoapDataHandler_SingleRequest()
		{

			@Override
			public Map<String, String> getSoapData()
			{
				// The user name and product data are read when the request is built, not when the
				// handler is created.
				String userName = CybeFen_UserInfo
						.getUserName(CybeFen_DetailPage.this.mContext);
				return GetDataBySoap.addAppToFavList(userName,
						entity.getmProductID(), entity.getmVersionCode());
			}

			@Override
			protected void handle(Message msg)
			{
				int result = msg.what;
				// Result 1 means the app was added, and it is also recorded in the local favourite
				// list. Any other non-negative code, such as 0 or 2, is reported as already added.
				// Negative codes are reported as failure.
				if (result == 1)
				{
					Toast.makeText(mContext, R.string.success,
							Toast.LENGTH_SHORT).show();

					CybeFen_Manage.addAppToFavList(entity);

				}
				else if (result >= 0)
					Toast.makeText(
							mContext,
							entity.getmProductName()
									+ getResources().getString(
											R.string.already_add_to_fav),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, R.string.failed,
							Toast.LENGTH_SHORT).show();

				// Re-enabled whatever the result, undoing the disable done when the button was
				// clicked.
				imv_fav.setEnabled(true);
			}

		};

	}

	/**
	 * Set all of button listener
	 */
	private void setListener()
	{
		// Listener View
		backforward.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		btn_detail_description.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btn_detail_comment
						.setBackgroundResource(R.drawable.tab_off);
				btn_detail_description
						.setBackgroundResource(R.drawable.tab_on);
				// Clears the previous tab's view before the new child window is added.
				displayArea.removeAllViews();

				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.rise_up);
				animation.setAnimationListener(new AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
						// The option bar becomes visible as the rise animation starts, so it can
						// be seen sliding in.
						optionArea.setVisibility(View.VISIBLE);

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
					}
				});
				optionArea.startAnimation(animation);
				Intent detail_description = new Intent(mContext,
						DetailPage_Content.class);
				// The child receives every extra of this page, not only the entity.
				detail_description.putExtras(bundle);

				// The "desp" id names this tab's embedded activity in the local activity manager.
				// Its window's decor view is then shown inside displayArea.
				Window activity_window = getLocalActivityManager()
						.startActivity("desp", detail_description);
				View gmainWindow = activity_window.getDecorView();
				LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				gmainWindow.setLayoutParams(param);
				displayArea.addView(gmainWindow);
			}
		});
		btn_detail_comment.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btn_detail_description
						.setBackgroundResource(R.drawable.tab_off);
				btn_detail_comment.setBackgroundResource(R.drawable.tab_on);
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.drop_down);
				animation.setAnimationListener(new AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The option bar is hidden only after the drop animation ends, so the
						// slide-out stays visible.
						optionArea.setVisibility(View.GONE);

					}
				});
				optionArea.startAnimation(animation);

				displayArea.removeAllViews();
				Intent detail_comment = new Intent(mContext,
						DetailPage_Comment.class);
				// Unlike the description tab, only the entity is passed to the comment activity.
				detail_comment.putExtra("product_entity", entity);

				Window activity_window = getLocalActivityManager()
						.startActivity("comment", detail_comment);
				View gmainWindow = activity_window.getDecorView();
				LayoutParams comment_param = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				gmainWindow.setLayoutParams(comment_param);
				displayArea.addView(gmainWindow);
			}
		});
		imv_fav.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Users who are not logged in are sent to sign-in and no request is made.
				if (!CybeFen_UserInfo.isLogin(mContext))
				{
					Toast.makeText(mContext, R.string.unsignin_notice,
							Toast.LENGTH_SHORT).show();
					Intent sign_in = new Intent(mContext,
							CybeFen_Sign_In.class);
					startActivity(sign_in);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				}
				else
				{
					addAppToFavList_handler.process();
					// Disabled so a second tap cannot send a duplicate request while the first is
					// pending.
					imv_fav.setEnabled(false);
				}

			}
		});
		imv_sharing.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!CybeFen_UserInfo.isLogin(mContext))
				{
					Intent signIn = new Intent(mContext,
							CybeFen_Sign_In.class);
					startActivity(signIn);

				}
				else
				{
					Intent addSharing = new Intent(mContext,
							CybeFen_AddSharing.class);
					addSharing.putExtra("product_entity", entity);
					// The request code lets onActivityResult recognise the return from the
					// add-sharing screen.
					startActivityForResult(addSharing, REQUEST_CODE_ADDSHARING);
				}

			}
		});

		// Sets the button's initial state before any broadcast arrives.
		setDownloadButtonPerformance();
		imv_download.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DownloadUtil.setDownloadButton_ClickListener(mContext, entity);
			}

		});

	}

	/**
	 * Request code for the add-sharing activity, checked in onActivityResult.
	 */
	private final int REQUEST_CODE_ADDSHARING = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from other requests, and cancelled results, are ignored.
		if (requestCode == REQUEST_CODE_ADDSHARING
				&& resultCode == Activity.RESULT_OK)
		{
			// Goto Sharing list
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// CybeFen.instance must be non-null here, because this page has already finished.
			CybeFen.instance.gotoPublishSharing();
		}
	}

	/** Back button */
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// not registered any more if the exit broadcast came first
			getApplicationContext().unregisterReceiver(broadcastReceiver);
		} catch (Exception e)
		{
		}
		super.onDestroy();
	}

	/**
	 * Setup download button performance
	 */
	public void setDownloadButtonPerformance()
	{
		// Maps the product's download status to the button's image and label. Any status not
		// listed, such as not yet downloaded, falls to the plain download state.
		switch (DownloadUtil.getDownloadButton_Performance(entity))
		{
		case CybeFenCommon.STATUS_DOWNLOADING:
			imv_download
					.setImageResource(R.drawable.detail_download_cancel_selector);
			txt_download.setText(R.string.download_cancel);
			break;
		case CybeFenCommon.STATUS_DOWNLOAD_COMPLETE:
			imv_download
					.setImageResource(R.drawable.detail_download_complete_selector);
			txt_download.setText(R.string.install);
			break;
		case CybeFenCommon.STATUS_UPDATE:
			imv_download
					.setImageResource(R.drawable.detail_download_update_selector);
			txt_download.setText(R.string.update);
			break;
		case CybeFenCommon.STATUS_UNINSTALL:
			imv_download
					.setImageResource(R.drawable.detail_download_uninstall_selector);
			txt_download.setText(R.string.uninstall);
			break;
		default:
			imv_download
					.setImageResource(R.drawable.detail_download_normal_selector);
			txt_download.setText(R.string.download);
			break;
		}
	}

}
