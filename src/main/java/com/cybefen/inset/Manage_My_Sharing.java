/*
 * Lists what the signed-in user has shared, page by page, through a SoapDataHandler_General bound
 * to lv_sharing and UserSharingListAdapter. Tapping a row copies that Sharing_Entity's product
 * fields into a new Product_Entity and opens CybeFen_DetailPage with it. onNewIntent resets the
 * list only when CybeFen_AddSharing.isAddSharing_to_sharinged is set, clears that flag and always
 * calls refresh afterwards. A sign-in change resets the list.
 */
package com.cybefen.inset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.adapter.UserSharingListAdapter;
import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.detailview.CybeFen_AddSharing;
import com.cybefen.detailview.CybeFen_DetailPage;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.Product_Entity;
import com.cybefen.xml.entity.Sharing_Entity;
import com.cybefen.xml.parser.SharingList_Parser;

import java.util.Map;

public class Manage_My_Sharing extends LoginStateChanged_Activity {
	
	private ListView lv_sharing;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inset_manage_my_sharing);
		
		mContext = this;
		
		init();
	}
	
	private SoapDataHandler_General<Sharing_Entity> usersharing_shared_hadler;

	private void init() {
		this.lv_sharing = (ListView)findViewById(R.id.sharing_list);
		
		this.usersharing_shared_hadler = new SoapDataHandler_General<Sharing_Entity>(this, lv_sharing) {
			
			@Override
			public Map<String, String> getSoapData() {
				String userName = CybeFen_UserInfo.getUserName(mContext);
				
				// Requests page pageIndex of CybeFenCommon.PAGE_SIZE sharings for the stored user
				// name; the map is also kept in the inherited soapData field.
				return(soapData = GetDataBySoap.getUserSharingList(userName, CybeFenCommon.PAGE_SIZE, pageIndex));
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				SharingList_Parser parser = new SharingList_Parser();
				
				return(parserResult = parser.parse(parseContent));
			}

			@Override
			protected BaseAdapter getAdapter() {
				// The adapter gets the handler's entities list and the ListView itself.
				return new UserSharingListAdapter(mContext, entities, lv_sharing);
			}

			@Override
			protected View getListEmptyView() {

				TextView txt_sharing_empty = new TextView(mContext);
				txt_sharing_empty.setText(R.string.not_sharing_yet);
				txt_sharing_empty.setTextColor(Color.BLACK);
				txt_sharing_empty.setGravity(Gravity.CENTER);
				// FILL_PARENT in both directions makes the centred text fill the list area instead
				// of wrapping its content.
				txt_sharing_empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
					
				return txt_sharing_empty;
			}
		};
		usersharing_shared_hadler.refresh();
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> viewParent, View view, int position,
					long id) {
				// getItemAtPosition returns the adapter's item, which is cast to Sharing_Entity.
				// Only the eight fields below are copied into the Product_Entity the detail page
				// receives.
				Sharing_Entity entity = (Sharing_Entity)viewParent.getItemAtPosition(position);
				
				Product_Entity productEntity = new Product_Entity();
			    productEntity.setmDownloadCount(entity.getmDownloadCount());
			    productEntity.setmFilePath(entity.getmFilePath());
			    productEntity.setmImage(entity.getmProductImage());
			    productEntity.setmPackageName(entity.getmPackageName());
			    productEntity.setmProductID(entity.getmProductID());
			    productEntity.setmProductName(entity.getmProductName());
			    productEntity.setmScore(entity.getmScore());
			    productEntity.setmVersionCode(entity.getmVersionCode());
				
				Bundle bundle = new Bundle();
			    // The product goes in as a Serializable extra under product_entity, so the detail
			    // page reads a serialized copy, not this object.
			    bundle.putSerializable("product_entity", productEntity);
			    bundle.putString("detail_comment", "detail");//指定打开详情画面
			    
			    Intent detailPage = new Intent(mContext, CybeFen_DetailPage.class); 
			    detailPage.putExtras(bundle);
			    
			    startActivity(detailPage);
				Manage_My_Sharing.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);//渐隐动画
			}
		};
		lv_sharing.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("------------onNewIntent----------------");
		System.out.println("CybeFen_AddSharing.isAddSharing_to_sharinged  "+CybeFen_AddSharing.isAddSharing_to_sharinged);
		if(CybeFen_AddSharing.isAddSharing_to_sharinged) {
			usersharing_shared_hadler.reSet();
			
			// The flag is cleared right after the reset, so a later new intent with no new sharing
			// only calls refresh.
			CybeFen_AddSharing.isAddSharing_to_sharinged = false;
		}
		
		usersharing_shared_hadler.refresh();
	}

	@Override
	public void onSignInStateChanged() {
		// Signing in or out resets the list, because the requests are made for whichever user name
		// is stored.
		this.usersharing_shared_hadler.reSet();
	}
}
