/*
 * Hosts five tabs as child activities inside one ViewFlipper and switches between them from a row
 * of buttons. onCreate starts the tracker and the download service and wires the views. It then
 * clicks the latest tab, reports the version, rebuilds the software info on a worker thread and
 * asks for upgrade info. Every tab click goes through flipView, which starts the tab's activity on
 * first use in place of a placeholder view, clicks that activity's remembered button and shows the
 * matching child. The static instance and isRunning fields expose this activity while it lives,
 * and onDestroy resets them after broadcasting the exit action.
 */
package com.cybefen.android.apps;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.detailview.CybeFen_About;
import com.cybefen.detailview.CybeFen_Feedback;
import com.cybefen.detailview.CybeFen_Sign_In;
import com.cybefen.util.Cybefen_DownloadService;
import com.cybefen.util.UpgradeInfo;
import com.cybefen.web.GetDataBySoap;

import bravelio.andriodexamples.OAuthConstant;
import bravelio.util.ConfigureHelper;

public class CybeFen extends ActivityGroup {
	/**
	 * Set to true in onCreate and back to false in onDestroy, so it reads true only between those
	 * two calls.
	 */
	public static boolean isRunning = false;
	public static GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker
			.getInstance();
	/**
	 * Holds the live activity from onCreate until onDestroy; it is null before the first onCreate
	 * and after onDestroy.
	 */
	public static CybeFen instance = null;

	private Button btn_category;
	private Button btn_latest;
	private Button btn_rating;
	private Button btn_search;
	private Button btn_update;

	private ImageView img_category;
	private ImageView img_latest;
	private ImageView img_rating;
	private ImageView img_search;
	private ImageView img_update;

	/**
	 * The tab shown now; flipView reads its tag to pick the slide direction and resets its look
	 * before styling the new tab.
	 */
	private Button currentButton;
	private ImageView currentImg;
	private ViewFlipper viewFlipper;

	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private Context mContext;

	/**
	 * Each tag is both the value a button carries and the index of its child in the flipper, so
	 * the order 0 to 4 must match the five placeholders added in initViewFlipper.
	 */
	private final int TAG_BUTTON_LATEST = 0;
	private final int TAG_BUTTON_CATEGORY = 1;
	private final int TAG_BUTTON_RATING = 2;
	private final int TAG_BUTTON_SEARCH = 3;
	private final int TAG_BUTTON_UPDATE = 4;

	private final int MENU_SIGN_IN = Menu.FIRST;
	private final int MENU_ABOUT = Menu.FIRST + 1;
	private final int MENU_FEEDBACK = Menu.FIRST + 2;

	/**
	 * Passed to tracker.start as the tracker's dispatch period.
	 */
	private final int TRACE_INTERVAL = 10;

	private final String TAG = "CybeFen";

	private Intent service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.start("UA-00000000-1", TRACE_INTERVAL, this);
		setContentView(R.layout.cybefen);
		isRunning = true;

		instance = this;
		mContext = this;

		// Start download service
		service = new Intent(mContext, Cybefen_DownloadService.class);
		// The intent is kept in a field so that onDestroy can stop the same service.
		startService(service);

		init(this);

		// Must follow init, which sets the click listeners; the click runs flipView(0) and so
		// starts CybeFen_Main. Because currentButton already is btn_latest, no animation pair is
		// set on this first switch.
		btn_latest.performClick();

		traceVersion();

		// The cached software info is cleared and then fetched again on a separate thread, so the
		// main thread is not held up while the list is built.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemSoftwareInfo.clear();
				SystemSoftwareInfo.getInstance(getApplicationContext())
						.getSoftwareList();
			}
		}).start();

		// Check for upgrades
		upgrade();
	}

	private void init(Context context) {
		leftInAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_out);
		rightInAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);

		btn_latest = (Button) findViewById(R.id.btn_latest);
		btn_category = (Button) findViewById(R.id.btn_category);
		btn_rating = (Button) findViewById(R.id.btn_rating);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_update = (Button) findViewById(R.id.btn_update);

		img_latest = (ImageView) findViewById(R.id.img_latest);
		img_category = (ImageView) findViewById(R.id.img_category);
		img_rating = (ImageView) findViewById(R.id.img_rating);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_update = (ImageView) findViewById(R.id.img_update);

		// The start state matches the latest tab, which onCreate selects right after init.
		currentButton = btn_latest;
		currentImg = img_latest;

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		btn_latest.setTag(TAG_BUTTON_LATEST);
		btn_category.setTag(TAG_BUTTON_CATEGORY);
		btn_rating.setTag(TAG_BUTTON_RATING);
		btn_search.setTag(TAG_BUTTON_SEARCH);
		btn_update.setTag(TAG_BUTTON_UPDATE);

		setListener();
		initViewFlipper();
	}

	private void setListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in init is the tab index, so one listener serves all five buttons.
				v.requestFocusFromTouch();
				flipView((Integer) v.getTag());
			}
		};

		btn_latest.setOnClickListener(clickListener);
		btn_category.setOnClickListener(clickListener);
		btn_rating.setOnClickListener(clickListener);
		btn_search.setOnClickListener(clickListener);
		btn_update.setOnClickListener(clickListener);
	}

	/**
	 * Fills indexes 0 to 4 with empty views. flipView can then replace the child at a tab's index
	 * on first use with removeViewAt and addView, without shifting the other tabs.
	 */
	private void initViewFlipper() {
		View view1 = new View(mContext);
		View view2 = new View(mContext);
		View view3 = new View(mContext);
		View view4 = new View(mContext);
		View view5 = new View(mContext);
		viewFlipper.addView(view1);
		viewFlipper.addView(view2);
		viewFlipper.addView(view3);
		viewFlipper.addView(view4);
		viewFlipper.addView(view5);
	}

	/**
	 * Example: moving from latest (0) to rating (2) picks the left-push pair, and moving from
	 * rating to category picks the right-push pair. When which equals the current tag, the flipper
	 * keeps whatever pair it was given last.
	 */
	private void flipView(int which) {
		Integer currentPostion = (Integer) currentButton.getTag();
		if (currentPostion < which) {
			viewFlipper.setInAnimation(leftInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
		} else if (currentPostion > which) {
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(rightOutAnimation);
		}

		// Reset the previously selected tab
		currentButton.setTextColor(Color.BLACK);
		currentButton.setBackgroundResource(R.drawable.nav_selector);
		currentImg.setVisibility(View.INVISIBLE);
		currentButton.setSelected(false);

		switch (which) {
		case TAG_BUTTON_LATEST: {
			// Set Google Analytics
			tracker.trackPageView("/LatestView");

			btn_latest.setBackgroundResource(R.drawable.tab_selected);
			btn_latest.setTextColor(Color.WHITE);
			img_latest.setVisibility(View.VISIBLE);
			btn_latest.setSelected(true);

			// A null static field is taken to mean CybeFen_Main is not running. It is then started
			// under the id latestView, and its window's decor view replaces the placeholder at
			// index 0.
			if (CybeFen_Main.btn_current == null) {
				Intent latest = new Intent(mContext, CybeFen_Main.class);
				final View latestView = getLocalActivityManager().startActivity(
						"latestView", latest).getDecorView();

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				latestView.setLayoutParams(param);

				viewFlipper.removeViewAt(TAG_BUTTON_LATEST);
				viewFlipper.addView(latestView, TAG_BUTTON_LATEST);
			}

			// This field is read after the start above, so it relies on CybeFen_Main having
			// assigned btn_current during its onCreate; the click re-selects that tab's inner
			// button.
			CybeFen_Main.btn_current.performClick();
			viewFlipper.setDisplayedChild(TAG_BUTTON_LATEST);

			// Switch to current view
			currentButton = btn_latest;
			currentImg = img_latest;

			break;
		}

		case TAG_BUTTON_CATEGORY: {
			// Set Google Analytics
			tracker.trackPageView("/CategoryView");

			btn_category.setBackgroundResource(R.drawable.tab_selected);
			btn_category.setTextColor(Color.WHITE);
			img_category.setVisibility(View.VISIBLE);
			btn_category.setSelected(true);
			// CybeFen_Category sets this field in its init and clears it in onDestroy, so null
			// here means that activity is not running.
			if (CybeFen_Category.btn_current_category == null) {
				Intent category = new Intent(mContext,
						CybeFen_Category.class);

				View categoryView = getLocalActivityManager().startActivity(
						"categoryView", category).getDecorView();

				viewFlipper.removeViewAt(TAG_BUTTON_CATEGORY);
				viewFlipper.addView(categoryView, TAG_BUTTON_CATEGORY);

			}

			// CybeFen_Category.init assigns this field to the apps button during onCreate, so
			// after a fresh start the apps list is clicked; otherwise whatever button the field
			// holds is clicked again.
			CybeFen_Category.btn_current_category.performClick();
			viewFlipper.setDisplayedChild(TAG_BUTTON_CATEGORY);

			// Switch to current view
			currentButton = btn_category;
			currentImg = img_category;
			break;
		}

		case TAG_BUTTON_RATING: {
			// Set Google Analytics
			tracker.trackPageView("/RatingView");

			btn_rating.setBackgroundResource(R.drawable.tab_selected);
			btn_rating.setTextColor(Color.WHITE);
			img_rating.setVisibility(View.VISIBLE);
			btn_rating.setSelected(true);
			if (CybeFen_Rating.btn_current_rating == null) {
				Intent rating = new Intent(mContext, CybeFen_Rating.class);

				View ratingView = getLocalActivityManager().startActivity(
						"ratingView", rating).getDecorView();

				viewFlipper.removeViewAt(TAG_BUTTON_RATING);
				viewFlipper.addView(ratingView, TAG_BUTTON_RATING);

			}
			CybeFen_Rating.btn_current_rating.performClick();
			viewFlipper.setDisplayedChild(TAG_BUTTON_RATING);

			// Switch to current view
			currentButton = btn_rating;
			currentImg = img_rating;
			break;
		}

		case TAG_BUTTON_SEARCH: {
			// Set Google Analytics
			tracker.trackPageView("/SearchView");

			btn_search.setBackgroundResource(R.drawable.tab_selected);
			btn_search.setTextColor(Color.WHITE);
			img_search.setVisibility(View.VISIBLE);
			btn_search.setSelected(true);

			// The search tab checks its instance field instead of a button, and unlike the other
			// tabs it clicks no inner button after switching.
			if (CybeFen_Search.instance == null) {
				Intent search = new Intent(mContext, CybeFen_Search.class);

				View searchView = getLocalActivityManager().startActivity(
						"searchView", search).getDecorView();

				viewFlipper.removeViewAt(TAG_BUTTON_SEARCH);
				viewFlipper.addView(searchView, TAG_BUTTON_SEARCH);
			}

			viewFlipper.setDisplayedChild(TAG_BUTTON_SEARCH);

			// Switch to current view
			currentButton = btn_search;
			currentImg = img_search;

			break;
		}

		case TAG_BUTTON_UPDATE: {
			// Set Google Analytics
			tracker.trackPageView("/Manage");
			btn_update.setBackgroundResource(R.drawable.tab_selected);
			btn_update.setTextColor(Color.WHITE);
			img_update.setVisibility(View.VISIBLE);
			btn_update.setSelected(true);
			// Same lazy start as the other tabs: CybeFen_Manage is started only while its static
			// button field is null.
			if (CybeFen_Manage.btn_current == null) {

				Intent update = new Intent(mContext, CybeFen_Manage.class);

				View updateView = getLocalActivityManager().startActivity(
						"updateView", update).getDecorView();

				viewFlipper.removeViewAt(TAG_BUTTON_UPDATE);
				viewFlipper.addView(updateView, TAG_BUTTON_UPDATE);

			}

			CybeFen_Manage.btn_current.performClick();

			viewFlipper.setDisplayedChild(TAG_BUTTON_UPDATE);

			// Switch to current view
			currentButton = btn_update;
			currentImg = img_update;

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Switches to the manage tab first, so CybeFen_Manage has been started before its list is
	 * shown.
	 */
	public void gotoUnsharingList() {
		// performClick runs flipView synchronously, so the manage tab is shown and started before
		// the list call below.
		btn_update.performClick();
		CybeFen_Manage.showUnsharingedList();

		// Switch to current view
		currentButton = btn_update;
		currentImg = img_update;
	}

	/**
	 * Switches to the latest tab first, so CybeFen_Main has been started before its sharing
	 * list is shown.
	 */
	public void gotoPublishSharing() {
		btn_latest.performClick();

		// Called after the click, which has already run flipView(0) and so started CybeFen_Main if
		// it was not running.
		CybeFen_Main.showPublicSharingList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All three items share group 0 and order 0, so they appear in the order they are added.
		menu.add(0, MENU_SIGN_IN, 0, R.string.menu_sign_in).setIcon(
				R.drawable.menu_login);

		menu.add(0, MENU_ABOUT, 0, R.string.menu_about).setIcon(
				R.drawable.menu_about);

		menu.add(0, MENU_FEEDBACK, 0, R.string.menu_feedback).setIcon(
				R.drawable.menu_feedback);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu opens, so the first item's icon and title follow the current
		// login state.
		if (CybeFen_UserInfo.isLogin(mContext)) {
			menu.findItem(MENU_SIGN_IN).setIcon(R.drawable.menu_logout)
					.setTitle(R.string.menu_sign_out);
		} else {
			menu.findItem(MENU_SIGN_IN).setIcon(R.drawable.menu_login)
					.setTitle(R.string.menu_sign_in);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// One item toggles. When signed out it opens the sign-in screen; when signed in it
		// broadcasts the sign-out action, clears the stored login state and the current user, then
		// shows a toast.
		case MENU_SIGN_IN:
			if (!CybeFen_UserInfo.isLogin(mContext)) {
				Intent sign_in = new Intent(this, CybeFen_Sign_In.class);
				startActivity(sign_in);
			} else {
				Intent signout = new Intent("com.cybefen.user.signout");
				sendBroadcast(signout);
				CybeFen_UserInfo.clearLoginState(mContext);
				ConfigureHelper.currentUser = null;
				Toast.makeText(mContext, R.string.sign_out_success,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case MENU_ABOUT:
			Intent about = new Intent(this, CybeFen_About.class);
			startActivity(about);
			break;

		case MENU_FEEDBACK:
			Intent feedback = new Intent(this, CybeFen_Feedback.class);
			startActivity(feedback);
			break;

		default:
			break;
		}

		// Applied after every selection, including sign-out, where no activity was started.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		return true;
	}

	private void upgrade() {
		// The handler is created on the main thread in onCreate, so the dialog is shown on that
		// thread. Only what == 1 is handled, with obj expected to be an AlertDialog.Builder, and
		// any other message is ignored.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
					builder.create().show();
				}
			}

		};

		new UpgradeInfo(mContext, handler).getUpgradeInfo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Layout changes
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching is dropped, and the event is reported as consumed
		// because result keeps its initial true.
		boolean result = true;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return result;
	}

	private void traceVersion() {

		// Stays 1 if the package lookup throws NameNotFoundException.
		int versionCode = 1;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		tracker.trackPageView("/MainProcess_versionCode:" + versionCode);

		// Stays empty when nobody is logged in.
		String userName = "";
		if (CybeFen_UserInfo.isLogin(mContext)) {
			userName = CybeFen_UserInfo.getUserName(mContext);
		}

		String deviceId = ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// getDeviceId can return null, for example on devices without telephony, so a fixed
		// fallback id is sent instead.
		if (deviceId == null) {
			deviceId = "000000000000000";
		}

		// Concatenation turns a null MODEL into the text null instead of passing null on.
		String model = "" + Build.MODEL;

		GetDataBySoap.traceVersion(deviceId, versionCode, userName, model,
				"RTM");
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "--------------------------onBackPressed");
		// Back does not leave directly: Yes finishes this activity, and No only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(CybeFen.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.exit);
		builder.setMessage(R.string.exit_confirmation);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	@Override
	protected void onDestroy() {

		Log.d(TAG, "---------------------------onDestroy");
		// The exit action is broadcast first, while the service is still running; the tracker, the
		// service and the static fields are torn down after it.
		Intent intent = new Intent("com.cybefen.application.exit");
		sendBroadcast(intent);
		tracker.stop();
		stopService(service);
		instance = null;
		isRunning = false;

		// Clear the temporary variable
		OAuthConstant.clear();

		super.onDestroy();
	}
}
