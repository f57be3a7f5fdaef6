/*
 * Shows four category lists (apps, games, essentials, themes) as sibling layouts, each chosen by
 * its own ImageButton. init looks up the views, makes one data handler per list with
 * GeneralHandlerFactory and gives all four buttons a single LayoutSelect_ClickListener. That
 * listener gets two tag chains through the overridden setButtonTag and setLayoutTag: each button
 * points to its layout, and each layout points to its handler. onCreate then clicks the apps
 * button, so that list is selected first.
 */
package com.cybefen.android.apps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.handler.factory.GeneralHandlerFactory;
import com.cybefen.util.LayoutSelect_ClickListener;
import com.cybefen.xml.entity.Category_Entity;

/**
 * Category tab shown inside CybeFen. The static btn_current_category is non-null only between
 * init and onDestroy, and the host uses it to decide whether this activity still needs starting.
 */
public class CybeFen_Category extends Activity {
	public static ImageButton btn_current_category = null;
	private ImageButton btn_category_app, btn_category_game,
			btn_category_essential, btn_category_theme;
	private RelativeLayout rlt_category_app, rlt_category_game,
			rlt_category_essential, rlt_category_theme;
	private SoapDataHandler_General<Category_Entity> category_app_handler,
			category_game_handler, category_essential_handler,
			category_theme_handler;
	private ListView lv_category_appView, lv_category_gameView,
			lv_category_essentialView, lv_category_themeView;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybefen_category);

		mContext = this;

		init();

		// This works only after init, which assigns the apps button to this field; CybeFen reads
		// the same field right after starting this activity.
		btn_current_category.performClick();
	}

	private void init() {
		btn_category_app = (ImageButton) findViewById(R.id.category_apps);
		btn_category_game = (ImageButton) findViewById(R.id.category_games);
		btn_category_essential = (ImageButton) findViewById(R.id.category_essentials);
		btn_category_theme = (ImageButton) findViewById(R.id.category_theme);

		// Must be set during onCreate, because CybeFen calls performClick on this field as soon as
		// startActivity returns.
		btn_current_category = btn_category_app;

		rlt_category_app = (RelativeLayout) findViewById(R.id.category_app_layout);
		rlt_category_game = (RelativeLayout) findViewById(R.id.category_game_layout);
		rlt_category_essential = (RelativeLayout) findViewById(R.id.category_essential_layout);
		rlt_category_theme = (RelativeLayout) findViewById(R.id.category_theme_layout);

		lv_category_appView = (ListView) findViewById(R.id.app_list);
		lv_category_gameView = (ListView) findViewById(R.id.game_list);
		lv_category_essentialView = (ListView) findViewById(R.id.essential_list);
		lv_category_themeView = (ListView) findViewById(R.id.theme_list);

		// Each handler is bound to its own list view and category type constant, and is later
		// reached through its layout's tag.
		category_app_handler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.CATEGORY_APPS, this,
				lv_category_appView);
		category_game_handler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.CATEGORY_GAME, this,
				lv_category_gameView);
		category_essential_handler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.CATEGORY_ESSENTIAL,
				this, lv_category_essentialView);
		category_theme_handler = GeneralHandlerFactory.createHandler(GeneralHandlerFactory.CATEGORY_THEME, this,
				lv_category_themeView);

		setListener();
	}

	private void setListener() {
		// The constructor receives the apps button and layout with TYPE_HANDLER, and the two
		// overrides supply the tag links for all four buttons.
		LayoutSelect_ClickListener clickListener = new LayoutSelect_ClickListener(
				btn_category_app, rlt_category_app, LayoutSelect_ClickListener.TYPE_HANDLER) {

			@Override
			public void setButtonTag() {
				btn_category_app.setTag(rlt_category_app);
				btn_category_game.setTag(rlt_category_game);
				btn_category_essential.setTag(rlt_category_essential);
				btn_category_theme.setTag(rlt_category_theme);
			}

			@Override
			public void setLayoutTag() {
				rlt_category_app.setTag(category_app_handler);
				rlt_category_game.setTag(category_game_handler);
				rlt_category_essential.setTag(category_essential_handler);
				rlt_category_theme.setTag(category_theme_handler);
			}
		};

		btn_category_app.setOnClickListener(clickListener);
		btn_category_game.setOnClickListener(clickListener);
		btn_category_essential.setOnClickListener(clickListener);
		btn_category_theme.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field makes CybeFen start this activity again the next time its tab is
		// chosen.
		btn_current_category = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Layout changes
		super.onConfigurationChanged(newConfig);
	}

}
