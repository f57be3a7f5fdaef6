/*
 * Maps an int list code to an anonymous SoapDataHandler_ProductEntity whose getSoapData picks the
 * web-service query. The base class receives a view label, CybeFen.instance, the context and the
 * list view. Six codes call getProductEntityList with a list kind, a string argument and paging.
 * The unsharing list sends the installed package names instead of paging. The unsharing and
 * favourites lists also swap in their own adapters, and the favourites adapter's remove callback
 * calls the inherited removeView.
 */
package com.cybefen.handler.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.adapter.UserFavListAdapter;
import com.cybefen.adapter.UserFavListAdapter.OnRemoveListItem;
import com.cybefen.adapter.UserUnSharingListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.web.GetDataBySoap;

import java.util.Map;

/**
 * <h2>Overview</h2>
 * 
 * ProductHandlerFactory uses Factory pattern. It creates a
 * SoapDataHandler_ProductEntity for the given list type, which loads the
 * product data from the web service and shows it in the ListView.
 * 
 */
public class ProductHandlerFactory {

	/**
	 * These values overlap with GeneralHandlerFactory's codes, so a code only makes sense with
	 * this factory.
	 */
	public static final int RECOMMEND = 1;

	public static final int LATEST = 2;

	public static final int DOWNLOAD_WEEKLY = 3;

	public static final int DOWNLOAD_ANNUALLY = 4;
	
	public static final int SHARING_WEEKLY = 5;
	
	public static final int SHARING_ANNUALLY = 6;

	public static final int SEARCH = 7;
	
	public static final int UPDATE = 8;
	
	public static final int UNSHARING = 9;
	
	public static final int FAV = 10;
	
	/**
	 * create different type SoapDataHandler_ProductEntity; returns null for
	 * unsupported types
	 */
	public static SoapDataHandler_ProductEntity createHandler(int type,
			Context context, ListView listView) {

		// Stays null for any code without a case below.
		SoapDataHandler_ProductEntity productHandler = null;

		switch (type) {
		case RECOMMEND:
			productHandler = new SoapDataHandler_ProductEntity("RecommendView",
					CybeFen.instance, context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// getProductEntityList takes a list kind, a string argument, the page size and
					// the inherited pageIndex. Recommend and latest pass "0" as the argument.
					soapData = GetDataBySoap.getProductEntityList("Recommend",
							"0",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;

		case LATEST:
			productHandler = new SoapDataHandler_ProductEntity("LatestView",CybeFen.instance,
					context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getProductEntityList("Latest", "0",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;

		case DOWNLOAD_WEEKLY:
			productHandler = new SoapDataHandler_ProductEntity(
					"RatingView_Weekly", CybeFen.instance, context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					// The download and sharing rankings pass "7" for the weekly codes and "365"
					// for the annual ones. Each ranking kind therefore yields two handlers that
					// differ only in this argument and the view label.
					soapData = GetDataBySoap.getProductEntityList("DownloadCount",
							"7",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;

		case DOWNLOAD_ANNUALLY:
			productHandler = new SoapDataHandler_ProductEntity(
					"RatingView_Annually", CybeFen.instance, context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getProductEntityList("DownloadCount",
							"365",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;

		case SHARING_WEEKLY:
			productHandler = new SoapDataHandler_ProductEntity(
					"RatingView_Sharing_Weekly", CybeFen.instance, context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getProductEntityList("SharingCount",
							"7",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;

		case SHARING_ANNUALLY:
			productHandler = new SoapDataHandler_ProductEntity(
					"RatingView_Sharing_Annually", CybeFen.instance, context, listView) {

				@Override
				public Map<String, String> getSoapData() {
					soapData = GetDataBySoap.getProductEntityList("SharingCount",
							"365",CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};
			break;		
		
		case UNSHARING:
			productHandler = new SoapDataHandler_ProductEntity(
					"Manage_unsharing", CybeFen.instance, context, listView) {				
				
				@Override
				protected BaseAdapter getAdapter() {
					// Replaces the adapter with UserUnSharingListAdapter over the inherited
					// entities and list view.
					return new UserUnSharingListAdapter(mContext, entities, mListView);
				}
				
				@Override
				public Map<String, String> getSoapData() {
					String userName = CybeFen_UserInfo.getUserName(mContext);
					// The query is built from the user name and the installed package names read
					// through SystemSoftwareInfo. Unlike the other cases, it passes no page size
					// or index.
					String packageStringList = SystemSoftwareInfo.getInstance(mContext).getInstalledPackageName();	
					soapData = GetDataBySoap.getUserUnSharingList(userName,packageStringList);
					return soapData;
				}
				
				@Override
				protected View getListEmptyView() {
					// The empty-list text here is unsharing_list_empty, and favourites use no_fav.
					// The other product cases set no empty view of their own.
					TextView txt_unsharing_empty = new TextView(mContext);
					txt_unsharing_empty.setText(R.string.unsharing_list_empty);
					txt_unsharing_empty.setTextColor(Color.BLACK);
					txt_unsharing_empty.setGravity(Gravity.CENTER);
					return txt_unsharing_empty;
				}
			};				
			break;
			
		case FAV:
			productHandler = new SoapDataHandler_ProductEntity(
					"Manage_fav", CybeFen.instance, context, listView) {

				@Override
				protected BaseAdapter getAdapter() {
					UserFavListAdapter adapter =  new UserFavListAdapter(mContext, entities, mListView);
					
					// Links the adapter's remove callback to the inherited removeView, passing the
					// row position through unchanged.
					OnRemoveListItem removeListItem = new OnRemoveListItem() {
						
						@Override
						public void onRemove(int position) {
							removeView(position);
						}
					};
					
					adapter.setOnRemoveListItem(removeListItem);
					
					return adapter;
				}
				
				@Override
				protected View getListEmptyView() {
					TextView txt_fav_empty = new TextView(mContext);
					txt_fav_empty.setText(R.string.no_fav);
					txt_fav_empty.setTextColor(Color.BLACK);
					txt_fav_empty.setGravity(Gravity.CENTER);
					return txt_fav_empty;					
				}
				
				@Override
				public Map<String, String> getSoapData() {
					String userName = CybeFen_UserInfo.getUserName(mContext);
					// For favourites the user name takes the place of the string argument, so the
					// list is fetched per user and paged like the rankings.
					soapData = GetDataBySoap.getProductEntityList("Favourite", userName,CybeFenCommon.PAGE_SIZE,pageIndex);
					return soapData;
				}
			};				
			break;

		default:
			break;
		}
		return productHandler;
	}

}
