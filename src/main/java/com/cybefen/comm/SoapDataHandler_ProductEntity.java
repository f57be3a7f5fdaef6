/*
 * Specializes the paged SOAP list for Product_Entity rows. It builds a CybeFen_ProductListAdapter
 * over the shared entities list and parses each response with ProductList_Parser into
 * parserResult. Tapping a product opens CybeFen_DetailPage, and selecting a row starts a marquee
 * on its application_name text. The class stays abstract because getSoapData, which decides the
 * request sent, is left to subclasses.
 */
package com.cybefen.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.adapter.CybeFen_ProductListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.parser.ProductList_Parser;

import java.util.Map;

public abstract class SoapDataHandler_ProductEntity extends SoapDataHandler_General<Product_Entity> {
	private Activity mActivity;
	private String mFrom;
	
	private final String TAG = SoapDataHandler_ProductEntity.class.getSimpleName();
	
	public SoapDataHandler_ProductEntity(String from, Activity activity, Context context, ListView listView) {
		super(context, listView);
		mFrom = from;
		mActivity = activity;
		// getAdapter ran in the base constructor, before mFrom was set
		if (listAdapter instanceof CybeFen_ProductListAdapter) {
			((CybeFen_ProductListAdapter) listAdapter).setFrom(from);
		}
	}

	/**
	 * Runs from the base constructor, before mActivity is assigned; the listeners read mActivity
	 * only on a click, by which time it is set. super.setListener comes last and adds the paging
	 * scroll listener.
	 */
	@Override
	protected void setListener() {
		final OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition is used rather than entities, so a footer row, which yields no
				// Product_Entity, is ignored.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof Product_Entity) {
					Product_Entity item = (Product_Entity) obj;
					Bundle bundle = new Bundle();
					// The whole entity is handed to the detail page under the "product_entity"
					// key.
					bundle.putSerializable("product_entity", item);
					Intent detailPage = new Intent(mContext, CybeFen_DetailPage.class);
					detailPage.putExtras(bundle);
					mActivity.startActivity(detailPage);
					mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} 
			}
		};
		
		final OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
			// Holds the title view found for the latest selection. A row without application_name
			// gets no marquee.
			TextView application_name = null;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				application_name = (TextView) view.findViewById(R.id.application_name);
				if (application_name != null) {
					application_name.setEllipsize(TruncateAt.MARQUEE);
					application_name.setMarqueeRepeatLimit(3);
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		};
		
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnItemSelectedListener(itemSelectedListener);
		
		super.setListener();
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		// entities was already created in init, so the adapter and this handler share one list,
		// and pages appended in handleMessage appear after notifyDataSetChanged.
		return new CybeFen_ProductListAdapter( mFrom, mContext, entities, mListView);
	}
	
	@Override
	public Map<String, Object> getParser_Result(String parseContent) {
		ProductList_Parser parser = new ProductList_Parser();
		// The result is stored in parserResult, which handleMessage reads, so parsing must finish
		// before the result message is handled.
		parserResult = parser.parse(parseContent);
		return parserResult;
	}

	/**
	 * Appends one product at the end only while no page is loading; a record given during a load
	 * is dropped.
	 */
	public void insertRecord(Product_Entity record) {
		if (listState != LIST_GETING_DATA) {
			try {
				entities.add(record);
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}
}
