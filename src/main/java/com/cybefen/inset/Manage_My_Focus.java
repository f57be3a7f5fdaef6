/*
 * Lists the users the signed-in user follows, page by page, and lets each row unfollow its user.
 * userFocusList_handler loads pages of UserInfoEntity into lv_user_focus through
 * UserFocusListAdapter and shows a centred no_focus text when the list is empty.
 * getMyUserFocusList_handler separately fetches only the followed names, keeps them in
 * userFocusList and hands them to CybeFen_UserInfo. onNewIntent compares the local set with the
 * set from CybeFen_UserInfo to decide whether to reload both. A successful unfollow drops the row
 * and removes the name from both sets, so the two sets stay equal and no reload follows.
 */
package com.cybefen.inset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SoapDataHandler_General;
import com.cybefen.comm.SoapDataHandler_SingleRequest;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.detailview.User_Info;
import com.cybefen.web.GetDataBySoap;
import com.cybefen.xml.entity.UserInfoEntity;
import com.cybefen.xml.parser.SimpleUserInfoList_Parser;
import com.cybefen.xml.parser.UserInfoListParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Manage_My_Focus extends LoginStateChanged_Activity {
	
	/**
	 * Set to this activity in onCreate; the adapter, the holders and the handlers all reach the
	 * activity through it.
	 */
	private Context mContext;
	
	private ListView lv_user_focus;
	
	private SoapDataHandler_General<UserInfoEntity> userFocusList_handler;
	
	/**
	 * Null until getMyUserFocusList_handler succeeds. onNewIntent compares it with the set from
	 * CybeFen_UserInfo to spot changes made on other screens.
	 */
	private HashSet<String> userFocusList;//用户关注列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.inset_manage_my_focus);
		
		this.mContext = this;
		
		this.init();
	}
	
	private void init() {
		
		lv_user_focus = (ListView)findViewById(R.id.lv_user_focus);
		
		// getSoapData stores its request map in the inherited soapData field, and getParser_Result
		// stores the parse map in parserResult. pageIndex picks which page of
		// CybeFenCommon.PAGE_SIZE users is requested.
		userFocusList_handler = 
			new SoapDataHandler_General<UserInfoEntity> (mContext, lv_user_focus) {

			@Override
			public Map<String, String> getSoapData() {
				
				String userName = CybeFen_UserInfo.getUserName(mContext);
				
				return (soapData = GetDataBySoap.getUserFocusList(userName, CybeFenCommon.PAGE_SIZE, pageIndex));
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				return (parserResult = new UserInfoListParser().parse(parseContent));
			}

			@Override
			protected BaseAdapter getAdapter() {
				// The adapter gets the handler's entities list itself, not a copy, and reads its
				// rows straight from that list.
				return new UserFocusListAdapter(mContext, entities);
			}
			

			@Override
			protected View getListEmptyView() {
				// A new plain TextView is built on each call: black text, centred, with no layout
				// params of its own.
				TextView txt_focus_empty = new TextView(mContext);
				txt_focus_empty.setText(R.string.no_focus);
				txt_focus_empty.setTextColor(Color.BLACK);
				txt_focus_empty.setGravity(Gravity.CENTER);
				
				return txt_focus_empty;
			}
		};
		userFocusList_handler.refresh();
		
		// Fetches only the followed user names, and keeps the parse map so that handle can read
		// its Result list. A failed reply leaves userFocusList null, and the next onNewIntent then
		// retries both requests.
		this.getMyUserFocusList_handler = new SoapDataHandler_SingleRequest(){
			private Map<String, Object> parserResult;

			@Override
			public Map<String, String> getSoapData() {
				String fromUser = CybeFen_UserInfo.getUserName(mContext);
				
				return GetDataBySoap.getUserFocusNameList(fromUser);
			}
			
			@Override
			protected void handle(Message msg) {
				if(msg.what==1) {
					
					ArrayList<String> userFocusNameList = (ArrayList<String>)parserResult.get("Result");
					// A set gives the membership checks used in onNewIntent. The same names go to
					// CybeFen_UserInfo, whose size Manage_My_Basic compares with its focus
					// count.
					userFocusList = new HashSet<String>(userFocusNameList);
					
					CybeFen_UserInfo.setUserFocusList(userFocusNameList);
				}
			}

			@Override
			public Map<String, Object> getParser_Result(String parseContent) {
				return (parserResult = new SimpleUserInfoList_Parser().parse(parseContent));
			}
		};
		
		this.getMyUserFocusList_handler.process();
	}
	
	@Override
	public void onSignInStateChanged() {
		// A sign-in change resets only the list handler; the name set is not fetched again here.
		userFocusList_handler.reSet();
	}
	
	private SoapDataHandler_SingleRequest getMyUserFocusList_handler;
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// With no name set yet, both the list and the names are reloaded. Otherwise they are
		// reloaded only when the sets differ. The sizes are compared first, then containsAll in
		// both directions. For example, {a,b} and {a,c} have the same size but fail the
		// containment check. refresh runs on every new intent in either case.
		if(userFocusList==null) {
			userFocusList_handler.reSet();
			this.getMyUserFocusList_handler.process();
		} else {
			HashSet<String> latestFocusList = CybeFen_UserInfo.getUserFocusList();
			if(userFocusList.size()!=latestFocusList.size() || 
					!(latestFocusList.containsAll(userFocusList) && userFocusList.containsAll(latestFocusList)) ) {
				userFocusList_handler.reSet();
				this.getMyUserFocusList_handler.process();
			}
		}
		
		userFocusList_handler.refresh();
	}
	
    
    private class UserFocusListAdapter extends BaseAdapter {
    	
    	
    	/**
    	 * The handler's entity list; getCount, getItem and getView all index into it directly.
    	 */
    	private List<UserInfoEntity> userInfoEntities;
    	private LayoutInflater mInflater;

        public UserFocusListAdapter(Context context, List<UserInfoEntity> userInfoEntities) {
            this.userInfoEntities = userInfoEntities;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return userInfoEntities.size();
        }

        public Object getItem(int position) {
            return userInfoEntities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            
            // A new row gets its holder and its listeners once, and the listeners read the
            // holder's current fields. A recycled row therefore only needs setValue to rebind it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_user_focus, null);

                holder = new ViewHolder();
                holder.avatar = (ImageView)convertView.findViewById(R.id.user_avatar);
                holder.userName = (TextView)convertView.findViewById(R.id.username);
                holder.img_remove_focus = (ImageButton)convertView.findViewById(R.id.btn_focus);
                holder.btn_remove_focus = (Button)convertView.findViewById(R.id.btn_remove_focus);
                holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);
                
                holder.setListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInfoEntity userInfoEntity = userInfoEntities.get(position);
            

            holder.setValue(position, userInfoEntity);
            return convertView;
        }
        
        private class ViewHolder { 
        	/**
        	 * position and entity are overwritten on every getView, and the click listeners and
        	 * new remove handlers read these current values.
        	 */
        	int position;
        	UserInfoEntity entity;
        	ImageView avatar;
        	TextView userName;
        	ImageButton img_remove_focus;
        	Button btn_remove_focus;
        	ProgressBar progress;
        	
        	RemoveFromUserFocus_Handler removeFromUserFocus_handler;
        	
        	public void setValue(int position, UserInfoEntity entity) {
        		this.position = position;
        		this.entity = entity;
        		

        		userName.setText(entity.getmUserName());
        		// A new handler is made on every bind, and it keeps that bind's position and
        		// entity for its request and its reply.
        		removeFromUserFocus_handler = new RemoveFromUserFocus_Handler();
        	}
        	
        	public void setListener() { 
        		avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens User_Info for the row's current entity and passes its name under
						// the userName extra.
						Intent user_info = new Intent(mContext, User_Info.class);
						user_info.putExtra("userName", entity.getmUserName());
						mContext.startActivity(user_info);
					}
        		});
        		
        		userName.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						System.out.println("-------------onItemClickListener------------");
						// Tapping the name toggles between the remove icon and the confirm-remove
						// button, and scales in whichever one becomes visible.
						if(img_remove_focus.isShown()) {
							img_remove_focus.setVisibility(View.GONE);
							btn_remove_focus.setVisibility(View.VISIBLE);
							
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
							btn_remove_focus.startAnimation(animation);
						} else {
							btn_remove_focus.setVisibility(View.GONE);
							img_remove_focus.setVisibility(View.VISIBLE);
							
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
							img_remove_focus.startAnimation(animation);
						}
						
					}
        			
        		});
        		
        		// The icon only reveals the confirm button; no request is sent until that button
        		// is pressed.
        		img_remove_focus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						img_remove_focus.setVisibility(View.GONE);
						btn_remove_focus.setVisibility(View.VISIBLE);
						
						Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
						btn_remove_focus.startAnimation(animation);
					}
        			
        		});

        		btn_remove_focus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// INVISIBLE, unlike GONE, keeps the button's space in the layout while the
						// spinner shows in its place.
						btn_remove_focus.setVisibility(View.INVISIBLE);
						progress.setVisibility(View.VISIBLE);
						
						// Runs the handler made at the last bind, which carries that bind's
						// position and entity.
						removeFromUserFocus_handler.process();
					}
        		});
        	}
        	
            private class RemoveFromUserFocus_Handler extends SoapDataHandler_SingleRequest {
            	// the row this handler was made for: the holder may be bound to another one by the
            	// time the reply comes
            	private final int position = ViewHolder.this.position;
            	private final UserInfoEntity entity = ViewHolder.this.entity;
    			
				@Override
				protected void handle(Message msg) {
					// Both outcomes bring back the icon and hide the spinner; the confirm button
					// stays invisible until the name is tapped again.
					img_remove_focus.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					
					if(msg.what==1) {
						Toast.makeText(mContext, R.string.success, Toast.LENGTH_SHORT).show();
					
						// On success, the row is dropped and the name is removed from both the
						// local set and the set from CybeFen_UserInfo, which onNewIntent
						// compares.
						userFocusList_handler.removeView(position);
						
						// Either set is missing while its name list has not loaded.
						if (userFocusList != null) {
							userFocusList.remove(entity.getmUserName());
						}
						if (CybeFen_UserInfo.isFocusListExist()) {
							CybeFen_UserInfo.getUserFocusList().remove(entity.getmUserName());
						}
					} else {
						Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public Map<String, String> getSoapData() {
					// The request pairs the signed-in user with the name of the entity captured
					// when this handler was created.
					String fromUser = CybeFen_UserInfo.getUserName(mContext);

					return GetDataBySoap.removeFromUserFocus(fromUser, entity.getmUserName());
				}
        	    		
        	};
        }
    }

	@Override
	public void onBackPressed() {
		// Back goes to CybeFen.instance when it is set; otherwise the activity's own back handling
		// runs.
		if(CybeFen.instance!=null) {
			CybeFen.instance.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
