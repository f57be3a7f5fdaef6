/*
 * Holds three tab buttons over one display area. A shared click listener swaps the tab
 * backgrounds, records the new btn_current and asks the LocalActivityManager for that tab's page.
 * The page's window view then replaces whatever the area showed. Pages are keyed by fixed ids, so
 * each tab reuses its own embedded activity.
 */
package com.cybefen.inset;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybefen.android.apps.R;

/**
 * The "My" panel in CybeFen_Manage: three tabs (basic info, focus, sharing) whose activities are
 * shown in ll_display_area. instance is non-null only between onCreate and onDestroy.
 */
public class Manage_My extends ActivityGroup {
	public static Manage_My instance = null;
	/**
	 * The selected tab. CybeFen_Manage clicks it each time the panel is shown.
	 */
	public Button btn_current;

	private Button btn_basic, btn_focus, btn_sharing;
	private LinearLayout ll_display_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inset_manager_my);
		instance = this;

		btn_basic = (Button) findViewById(R.id.btn_basic);
		btn_focus = (Button) findViewById(R.id.btn_focus);
		btn_sharing = (Button) findViewById(R.id.btn_sharing);
		ll_display_area = (LinearLayout) findViewById(R.id.ll_display_area);
		// Set to basic before any tab is shown, so the first click switches basic's background off
		// before turning the clicked tab on.
		btn_current = btn_basic;

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old tab is turned off before the new one is turned on, so clicking the
				// current tab leaves it on.
				btn_current.setBackgroundResource(R.drawable.tab_off);
				v.setBackgroundResource(R.drawable.tab_on);
				btn_current = (Button) v;

				if (v.equals(btn_basic)) {
					show("basic", Manage_My_Basic.class);
				} else if (v.equals(btn_focus)) {
					show("focus", Manage_My_Focus.class);
				} else {
					// Any view that is neither btn_basic nor btn_focus falls through to the
					// sharing page.
					show("sharing", Manage_My_Sharing.class);
				}
			}
		};
		btn_basic.setOnClickListener(clickListener);
		btn_focus.setOnClickListener(clickListener);
		btn_sharing.setOnClickListener(clickListener);
	}

	/**
	 * SINGLE_TOP brings a page started before back through its onNewIntent, where it reloads.
	 */
	private void show(String id, Class<?> page) {
		Intent intent = new Intent(this, page);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id decides reuse: calling again with the same id returns the embedded activity
		// already started for it.
		View view = getLocalActivityManager().startActivity(id, intent)
				.getDecorView();
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Cleared first so that the area holds exactly one page view.
		ll_display_area.removeAllViews();
		ll_display_area.addView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super, so instance no longer points at a destroyed panel.
		instance = null;
	}
}
