/*
 * Lists products the user has not shared yet, each with a name, a thumbnail loaded through
 * AsyncImageLoader and a share button. The button is wired once per inflated row through a
 * ViewHolder whose entity is reset in every getView call, so a tap acts on the product the row
 * currently shows. If no user is logged in, a tap opens the sign-in screen. Otherwise it opens the
 * add-sharing screen with the product.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.comm.CybeFen_UserInfo;
import com.cybefen.detailview.CybeFen_AddSharing;
import com.cybefen.detailview.CybeFen_Sign_In;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.xml.entity.Product_Entity;

import java.util.List;

/**
 * 未发表星什么列表适配器
 */
public class UserUnSharingListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Product_Entity> productEntities;
	private ListView listView;

	public UserUnSharingListAdapter(Context c, List<Product_Entity> productEntities, ListView listView) {
		mContext = c;
		this.productEntities = productEntities;
		this.listView = listView;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return productEntities.size();
	}

	public Object getItem(int position) {
		return productEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 如果已有缓存图片则直接显示；否则先显示自带星安卓标志，
	 * 同时通过AsyncImageLoader异步下载，完成后按tag找到对应的ImageView重新设置图片。
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_user_unsharing, null);
			viewHolder = new ViewHolder();
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			viewHolder.applicationName = (TextView) convertView.findViewById(R.id.application_name);
			viewHolder.sharing = (ImageView) convertView.findViewById(R.id.share);
			viewHolder.setListener();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Product_Entity entity = productEntities.get(position);
		// The share listener reads this field at tap time. Without this rebind, a recycled row
		// would share the product it showed before.
		viewHolder.entity = entity;
		viewHolder.applicationName.setText(entity.getmProductName());
		// Tagging by image URL lets the async callback set the image only on the view still
		// showing that URL.
		viewHolder.thumbnail.setTag(entity.getmImage());
		Drawable drawable = AsyncImageLoader.loadDrawable(entity.getmImage(),
				new AsyncImageLoader.ImageCallback() {
					public void imageloaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);

						}
					}

				});
		// The row shows the default logo until the download finishes.
		if (drawable == null) {
			viewHolder.thumbnail.setImageResource(R.drawable.cybefen_default);
		} else {
			viewHolder.thumbnail.setImageDrawable(drawable);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView thumbnail;
		TextView applicationName;
		ImageView sharing;
		Product_Entity entity;

		public void setListener() {
			sharing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked when the button is tapped, not when the row is bound. A
					// user who logs in while the list is open gets the sharing screen on the next
					// tap.
					if (!CybeFen_UserInfo.isLogin(mContext)) {
						Intent intent = new Intent(mContext, CybeFen_Sign_In.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, CybeFen_AddSharing.class);
						// The product goes into the intent directly under "product_entity", not
						// through a Bundle.
						intent.putExtra("product_entity", entity);
						mContext.startActivity(intent);
					}
				}
			});
		}
	}
}
