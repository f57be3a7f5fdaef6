/*
 * Lists the products of one category passed in through the launching intent's extras. init shows
 * the category name and wires the back image. It then builds a SoapDataHandler_ProductEntity for
 * the list, whose getSoapData fetches one page of products from GetDataBySoap, and calls refresh
 * on it straight away. The back image and the back key both finish with a fade transition.
 */
package com.cybefen.android.apps;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_ProductEntity;
import com.cybefen.web.GetDataBySoap;

import java.util.Map;

public class CybeFen_CategoryDetail extends Activity {
	private TextView tv_category_name;
	private ImageView btn_backforward;
	private Bundle bundle;
	private ListView mListView;
	
	private final String TAG = "CybeFen_CategoryDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybefen_category_detail);
		init();
	}

	private void init() {
		btn_backforward = (ImageView) findViewById(R.id.backforward);
		tv_category_name = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list);

		// init assumes the intent carries extras; a missing categoryId reads as 0, and a missing
		// string reads as null.
		bundle = getIntent().getExtras();

		tv_category_name.setText(bundle.getString("category_name"));

		setListener();

		String from = bundle.getString("from");
		new SoapDataHandler_ProductEntity(from, this, this, mListView) {

			@Override
			public Map<String, String> getSoapData() {
				// The type and id are read from the extras on each call, so every page request
				// uses the same category while pageIndex comes from the handler.
				String category_type = CybeFen_CategoryDetail.this.bundle
						.getString("category_type");
				int id = CybeFen_CategoryDetail.this.bundle
						.getInt("categoryId");

				// The result is stored in the handler's soapData field as well as returned.
				soapData = GetDataBySoap.getProductEntityList(category_type,
						id, CybeFenCommon.PAGE_SIZE, pageIndex);
				return soapData;
			}
		}.refresh();

	}

	private void setListener() {
		btn_backforward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Exceptions during dispatch are dropped, and the event counts as consumed.
		boolean result = true;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Same as the back image: finish, then fade.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Layout changes
		super.onConfigurationChanged(newConfig);
	}

}
