/*
 * Builds list handlers for two kinds of entity, sharing lists and category lists, chosen by an int
 * type code. createHandler maps the code to an anonymous subclass of SharingHandler or
 * CategoryHandler. That subclass supplies the web-service call (getSoapData) and, for categories,
 * the parser. The nested abstract classes supply the adapter, the item-click behaviour and, for
 * sharing, the parser. Each subclass writes the inherited soapData and parserResult fields and
 * reads the inherited pageIndex, mContext, entities and mListView. A row click starts a detail
 * activity and then applies a fade transition through CybeFen.instance.
 */
package com.cybefen.handler.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.adapter.PublicSharingListAdapter;
import com.cybefen.adapter.CybeFen_CategoryListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.android.apps.CybeFen_CategoryDetail;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.util.ClassConvertUtil;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Category_Entity;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Sharing_Entity;
import com.cybefen.xml.parser.CategoryList_Parser;
import com.cybefen.xml.parser.EssentialList_Parser;
import com.cybefen.xml.parser.SharingList_Parser;
import com.cybefen.xml.parser.ThemeList_Parser;

import java.util.Map;

public class GeneralHandlerFactory {
	
	/**
	 * These are the type codes createHandler accepts. Their values overlap with
	 * ProductHandlerFactory's codes, so a code only has meaning with the factory it was taken
	 * from.
	 */
	public static final int PUBLIC_SHARING = 1;
	
	public static final int FOCUS_SHARING = 2;
	
	public static final int CATEGORY_APPS = 3;
	
	public static final int CATEGORY_GAME = 4;
	
	public static final int CATEGORY_ESSENTIAL = 5;
	
	public static final int CATEGORY_THEME = 6;
	
	/**
	 * Returns a new handler for the type code, or null when no case matches, so callers must check
	 * the result before using it.
	 */
	public static SoapDataHandler_General createHandler(int type,
			Context context , ListView listView){
				
		SoapDataHandler_General handlerGeneral = null;	
		
		switch (type) {
		case PUBLIC_SHARING:
			handlerGeneral = new SharingHandler(context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// Pages through the public list with the fixed CybeFenCommon.PAGE_SIZE and the
					// inherited pageIndex. The reply is stored in soapData and also returned.
					soapData = GetDataBySoap.getPublicSharingList(CybeFenCommon.PAGE_SIZE, pageIndex);
					return soapData;
				}

				@Override
				protected View getListEmptyView() {
					// Builds a centred black TextView with the no_match_content message; the focus
					// case builds the same view with no_focus instead.
					TextView txt_sharing_empty = new TextView(mContext);
					txt_sharing_empty.setText(R.string.no_match_content);
					txt_sharing_empty.setTextColor(Color.BLACK);
					txt_sharing_empty.setGravity(Gravity.CENTER);
					return txt_sharing_empty;
				}
			};
			
			break;

		case FOCUS_SHARING:
			handlerGeneral = new SharingHandler(context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// The focus list is per user, so the stored user name is sent along with the
					// page size and page index.
					String userName = CybeFen_UserInfo.getUserName(mContext);
					soapData = GetDataBySoap.getUserFocusSharingList(userName, CybeFenCommon.PAGE_SIZE, pageIndex);
					return soapData;
				}

				@Override
				protected View getListEmptyView() {
					TextView txt_sharing_empty = new TextView(mContext);
					txt_sharing_empty.setText(R.string.no_focus);
					txt_sharing_empty.setTextColor(Color.BLACK);
					txt_sharing_empty.setGravity(Gravity.CENTER);
					return txt_sharing_empty;
				}
			};
			
			break;
			
		case CATEGORY_APPS:
			// This label becomes CategoryHandler.type and must match one of the strings tested in
			// its click listener ("AppCategory", "GameCategory", "Essential", "Theme"). Otherwise
			// a click opens the detail page with no "from" extra and records no tracking event.
			handlerGeneral = new CategoryHandler("AppCategory", context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// Apps and games both use CategoryList_Parser and differ only in the argument
					// to getCategoryList ("App" or "Game").
					soapData = GetDataBySoap.getCategoryList("App");
					return soapData;
				}

				@Override
				public Map<String, Object> getParser_Result(String parseContent) {
					CategoryList_Parser parser = new CategoryList_Parser();
					parserResult = parser.parse(parseContent);
					return parserResult;
				}
			};
			
			
			break;
			
		case CATEGORY_GAME:
			handlerGeneral = new CategoryHandler("GameCategory", context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getCategoryList("Game");
					return soapData;
				}

				@Override
				public Map<String, Object> getParser_Result(String parseContent) {
					CategoryList_Parser parser = new CategoryList_Parser();
					parserResult = parser.parse(parseContent);
					return parserResult;
				}
			};
			break;
			
		case CATEGORY_ESSENTIAL:
			handlerGeneral = new CategoryHandler("Essential", context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// Essentials and themes call services that take no paging arguments, and each
					// has its own parser.
					soapData = GetDataBySoap.getEssentialList();
					return soapData;
				}

				@Override
				public Map<String, Object> getParser_Result(String parseContent) {
					EssentialList_Parser parser = new EssentialList_Parser();
					parserResult = parser.parse(parseContent);
					return parserResult;
				}
			};
			break;
			
		case CATEGORY_THEME:
			handlerGeneral = new CategoryHandler("Theme", context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getThemeList();
					return soapData;
				}

				@Override
				public Map<String, Object> getParser_Result(String parseContent) {
					ThemeList_Parser parser = new ThemeList_Parser();
					parserResult = parser.parse(parseContent);
					return parserResult;
				}
			};
			break;

		default:
			break;
		}
		
		return handlerGeneral;
	}
	
	/**
	 * Base for the two sharing lists: it fixes the adapter, the parser and the click behaviour.
	 * Each case in createHandler adds getSoapData and getListEmptyView.
	 */
	abstract static class SharingHandler extends SoapDataHandler_General<Sharing_Entity>{

		public SharingHandler(Context context, ListView listView) {
			super(context, listView);
		}

		@Override
		protected BaseAdapter getAdapter() {
			return new PublicSharingListAdapter(mContext, entities, mListView);
		}

		@Override
		public Map<String, Object> getParser_Result(String parseContent) {
			SharingList_Parser sharingList_Parser = new SharingList_Parser();
			parserResult = sharingList_Parser.parse(parseContent);
			return parserResult;
		}
		
		@Override
		protected void setListener() {

			OnItemClickListener itemClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> viewParent, View view,
						int position, long id) {

					// The cast relies on the adapter returning a Sharing_Entity for the row. The
					// detail page is handed a Product_Entity, so the row is converted before it
					// goes into the bundle.
					Sharing_Entity entity = (Sharing_Entity) viewParent
							.getItemAtPosition(position);

					Product_Entity productEntity = ClassConvertUtil.convertSharingEntiy_to_ProductEntity(entity);

					Bundle bundle = new Bundle();
					bundle.putSerializable("product_entity", productEntity);
					bundle.putString("detail_comment", "detail");
					Intent detailPage = new Intent(mContext,
							CybeFen_DetailPage.class);
					detailPage.putExtras(bundle);
					mContext.startActivity(detailPage);
					// overridePendingTransition must come right after startActivity to replace
					// that launch's animation with the fade pair. It is called on
					// CybeFen.instance, not on mContext.
					CybeFen.instance.overridePendingTransition(
							R.anim.fade_in, R.anim.fade_out);
				}
			};
			
			mListView.setOnItemClickListener(itemClickListener);

			// The item-click listener is installed first, then the base setListener runs.
			super.setListener();
		}
		
	}
	
	/**
	 * Base for the four category lists: it fixes the adapter and the click behaviour, while each
	 * case in createHandler supplies the service call and the parser.
	 */
	abstract static class CategoryHandler extends SoapDataHandler_General<Category_Entity>{

		/**
		 * The label chosen in createHandler. It is sent as the "category_type" extra and selects
		 * the "from" extra and the tracking action.
		 */
		String type = "";
		
		public CategoryHandler(String type , Context context, ListView listView) {
			super(context, listView);
			this.type = type;
		}
		
		@Override
		protected BaseAdapter getAdapter() {
			return new CybeFen_CategoryListAdapter(mContext, entities, mListView);
		}
		
		@Override
		protected void setListener() {
			OnItemClickListener itemClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent category_detail = new Intent(mContext,
							CybeFen_CategoryDetail.class);

					Category_Entity categoryEntity = (Category_Entity) parent
							.getItemAtPosition(position);

					category_detail.putExtra("category_type", type);
					category_detail.putExtra("categoryId",
							categoryEntity.getmCategory_id());
					category_detail.putExtra("category_name",
							categoryEntity.getmCategory_name());

					// For example, a CATEGORY_GAME handler has type "GameCategory". A click then
					// puts "from" = "CategoryView_Games" and sends a "Category"/"Games" event
					// labelled with the category name, with value 1.
					if (type.equals("AppCategory")) {
						category_detail.putExtra("from", "CategoryView_Apps");
						CybeFen.tracker.trackEvent("Category", /* category */
								"Apps", /* action */
								categoryEntity.getmCategory_name(), /* label */
								1); /* value */
					} else if (type.equals("GameCategory")) {
						category_detail.putExtra("from", "CategoryView_Games");
						CybeFen.tracker.trackEvent("Category", /* category */
								"Games", /* action */
								categoryEntity.getmCategory_name(), /* label */
								1); /* value */
					} else if (type.equals("Essential")) {
						category_detail.putExtra("from",
								"CategoryView_Essentials");
						CybeFen.tracker.trackEvent("Category", /* category */
								"Essentials", /* action */
								categoryEntity.getmCategory_name(), /* label */
								1); /* value */
					} else if (type.equals("Theme")) {
						category_detail.putExtra("from", "CategoryView_Theme");
						CybeFen.tracker.trackEvent("Category", /* category */
								"Theme", /* action */
								categoryEntity.getmCategory_name(), /* label */
								1); /* value */
					}
					// The launch and the transition happen on every click, including when the type
					// label matched no branch.
					mContext.startActivity(category_detail);
					CybeFen.instance.overridePendingTransition(
							R.anim.fade_in, R.anim.fade_out);
				
				}
			};
			
			mListView.setOnItemClickListener(itemClickListener);
			super.setListener();
		}
		
	}
}
