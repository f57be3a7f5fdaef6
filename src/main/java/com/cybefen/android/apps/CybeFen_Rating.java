/*
 * Shows a rating screen with two top-level tabs, download and sharing, each holding a weekly and
 * an annually sub-tab with its own list view and product data handler. init looks up the views,
 * builds the handlers and wires two LayoutSelect_ClickListener instances: one for the top-level
 * tabs and one for the sub-tabs. Button tags point to the layout each button shows, and layout
 * tags point to the handler that fills it. Each top-level click replays a click on the sub-tab
 * last chosen in that tab, so weekly opens first and afterwards the user's last choice is
 * restored.
 */
package com.cybefen.android.apps;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.handler.factory.ProductHandlerFactory;
import com.cybefen.util.LayoutSelect_ClickListener;

public class CybeFen_Rating extends Activity {

	private ImageButton btn_download, btn_sharing;

	/**
	 * Static, so it outlives a single activity object; it is set in init and cleared in onDestroy,
	 * so it is null outside the activity's lifetime.
	 */
	public static ImageButton btn_current_rating = null;

	private RelativeLayout rlt_download_weekly, rlt_download_annually;

	private RelativeLayout rlt_sharing_weekly, rlt_sharing_annually;

	private LinearLayout rlt_download_layout;

	private LinearLayout rlt_sharing_layout;

	private ListView lv_download_annually;
	private ListView lv_download_weekly;
	private ListView lv_sharing_weekly;
	private ListView lv_sharing_annually;

	private Button btn_download_weekly;

	private Button btn_download_annually;

	private Button btn_sharing_weekly;

	private Button btn_sharing_annually;

	/**
	 * Sub-tab last chosen under the download tab; it starts as weekly, is updated by the sub-tab
	 * listener, and is replayed whenever the download tab is clicked.
	 */
	private Button btn_download_default;

	/**
	 * Same role as btn_download_default, for the sharing tab.
	 */
	private Button btn_sharing_default;

	private SoapDataHandler_ProductEntity download_weekly_handler,
			download_annually_handler, sharing_weekly_handler,
			sharing_annually_handler;

	private final String TAG = "CybeFen_RatingView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cybefen_rating);

		init();

		// Must follow init, which assigns btn_current_rating; clicking it opens the download tab
		// and, through its listener, the remembered download sub-tab, so the screen starts on
		// download weekly.
		btn_current_rating.performClick();

	}

	private void init() {
		btn_download = (ImageButton) findViewById(R.id.rating_download);
		btn_sharing = (ImageButton) findViewById(R.id.rating_sharing);
		btn_current_rating = btn_download;

		rlt_download_layout = (LinearLayout) findViewById(R.id.rating_download_layout);
		rlt_download_weekly = (RelativeLayout) findViewById(R.id.download_weekly_layout);
		rlt_download_annually = (RelativeLayout) findViewById(R.id.download_annually_layout);

		rlt_sharing_layout = (LinearLayout) findViewById(R.id.rating_sharing_layout);
		rlt_sharing_weekly = (RelativeLayout) findViewById(R.id.sharing_weekly_layout);
		rlt_sharing_annually = (RelativeLayout) findViewById(R.id.sharing_annually_layout);

		lv_download_weekly = (ListView) findViewById(R.id.download_weekly_list);
		lv_download_annually = (ListView) findViewById(R.id.download_annually_list);
		lv_sharing_weekly = (ListView) findViewById(R.id.sharing_weekly_list);
		lv_sharing_annually = (ListView) findViewById(R.id.sharing_annually_list);

		btn_download_weekly = (Button) findViewById(R.id.rating_download_weekly);
		btn_download_annually = (Button) findViewById(R.id.rating_download_annually);
		btn_download_default = btn_download_weekly;

		btn_sharing_weekly = (Button) findViewById(R.id.rating_sharing_weekly);
		btn_sharing_annually = (Button) findViewById(R.id.rating_sharing_annually);
		btn_sharing_default = btn_sharing_weekly;

		initHandler();

		setListener();

	}

	private void initHandler() {

		// Each list view is paired with its own handler; the constant passed selects which handler
		// the factory builds.
		download_weekly_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.DOWNLOAD_WEEKLY, this,
				lv_download_weekly);
		download_annually_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.DOWNLOAD_ANNUALLY, this,
				lv_download_annually);

		sharing_weekly_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.SHARING_WEEKLY, this,
				lv_sharing_weekly);
		sharing_annually_handler = ProductHandlerFactory.createHandler(ProductHandlerFactory.SHARING_ANNUALLY, this,
				lv_sharing_annually);

	}

	private void setListener() {
		// Top-level listener: super.onClick runs first, then the click is forwarded to the
		// remembered sub-tab of whichever tab was pressed.
		LayoutSelect_ClickListener clickListener = new LayoutSelect_ClickListener(
				btn_download, rlt_download_layout, LayoutSelect_ClickListener.TYPE_NORMAL) {

			// No handlers are tied to the top-level layouts, so this stays empty.
			public void setLayoutTag() {

			}

			public void setButtonTag() {
				btn_download.setTag(rlt_download_layout);
				btn_sharing.setTag(rlt_sharing_layout);
			}

			public void onClick(View v) {
				super.onClick(v);
				if (v.equals(btn_download)) {
					btn_download_default.performClick();					
				} else {
					// Any view other than btn_download counts as the sharing tab; only the two
					// top-level buttons are given this listener.
					btn_sharing_default.performClick();
				}
			}
		};

		btn_download.setOnClickListener(clickListener);
		btn_sharing.setOnClickListener(clickListener);

		LayoutSelect_ClickListener detailButtonClickListener = new LayoutSelect_ClickListener(
				btn_download_weekly, rlt_download_weekly, LayoutSelect_ClickListener.TYPE_HANDLER) {

			// Links each sub-tab layout to the handler that fills its list, matching on both
			// download or sharing and weekly or annually.
			public void setLayoutTag() {
				rlt_download_weekly.setTag(download_weekly_handler);
				rlt_download_annually.setTag(download_annually_handler);

				rlt_sharing_weekly.setTag(sharing_weekly_handler);
				rlt_sharing_annually.setTag(sharing_annually_handler);
			}

			public void setButtonTag() {
				btn_download_weekly.setTag(rlt_download_weekly);
				btn_download_annually.setTag(rlt_download_annually);

				btn_sharing_weekly.setTag(rlt_sharing_weekly);
				btn_sharing_annually.setTag(rlt_sharing_annually);
			}

			public void onClick(View v) {
				// The default for the matching tab is updated before super.onClick, so a later
				// top-level click returns to this sub-tab; each choice also logs a page view.
				if (v.equals(btn_download_weekly)) {
					btn_download_default = btn_download_weekly;
					CybeFen.tracker
							.trackPageView("/RatingView_Download_Weekly");
				} else if (v.equals(btn_download_annually)) {
					btn_download_default = btn_download_annually;
					CybeFen.tracker
							.trackPageView("/RatingView_Download_Annually");
				} else if (v.equals(btn_sharing_weekly)) {
					btn_sharing_default = btn_sharing_weekly;
					CybeFen.tracker
							.trackPageView("/RatingView_Sharing_Weekly");
				} else if (v.equals(btn_sharing_annually)) {
					btn_sharing_default = btn_sharing_annually;
					CybeFen.tracker
							.trackPageView("/RatingView_Sharing_Annually");
				}
				super.onClick(v);
			}
		};

		// Images for the selected and unselected sub-tab states; they are set only on the sub-tab
		// listener.
		detailButtonClickListener.setImageResource(R.drawable.tab_on,
				R.drawable.tab_off);

		btn_download_weekly.setOnClickListener(detailButtonClickListener);
		btn_download_annually.setOnClickListener(detailButtonClickListener);
		btn_sharing_weekly.setOnClickListener(detailButtonClickListener);
		btn_sharing_annually.setOnClickListener(detailButtonClickListener);
	}

	public void onBackPressed() {
		// Back is passed to the CybeFen instance when it exists; otherwise it is handled as a
		// normal activity back press.
		if(CybeFen.instance!=null)
			CybeFen.instance.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared so the static field does not keep a view of a destroyed activity.
		btn_current_rating = null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
