/*
 * Binds category entries to list rows, each showing a thumbnail, the category name and its size in
 * square brackets. Row views are inflated once and reused through a holder kept in the view's tag.
 * Thumbnails come from AsyncImageLoader. A drawable it returns is used at once. Otherwise a
 * default image is shown, and a later callback finds the row's image view by its URL tag inside
 * the ListView passed to the constructor.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.xml.entity.Category_Entity;

import java.util.List;

public class CybeFen_CategoryListAdapter extends
		ArrayAdapter<Category_Entity> {

	private List<Category_Entity> categoryEntities;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Searched by the image callback for the view whose tag equals the loaded thumbnail URL.
	 */
	private ListView listView;
	
	public CybeFen_CategoryListAdapter(Context context,
			List<Category_Entity> entities, ListView listView) {
		super(context, 0, entities);
		mContext = context;
		categoryEntities = entities;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_category, null);
			holder = new ViewHolder();
			holder.thumbImg = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.category_name = (TextView) convertView
					.findViewById(R.id.category_name);
			holder.category_size = (TextView) convertView
					.findViewById(R.id.category_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category_Entity entity = categoryEntities.get(position);
		
		// Tagging the image view with the URL before loading lets the callback reach only a row
		// still showing this entry, since a reused row has been retagged with another URL.
		holder.thumbImg.setTag(entity.getmThumbImg());
		Drawable cacheImage = AsyncImageLoader.loadDrawable(
				entity.getmThumbImg(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageloaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageView != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cacheImage == null) {
			holder.thumbImg.setImageDrawable(mContext
					.getResources().getDrawable(
							R.drawable.cybefen_default));
		} else {
			holder.thumbImg.setImageDrawable(cacheImage);
		}

		holder.category_name.setText(entity.getmCategory_name());
		// A size of 12 is shown as [12].
		holder.category_size.setText("[" + entity.getmCategory_size() + "]");

		return convertView;
	}

	private static class ViewHolder {
		ImageView thumbImg;
		TextView category_name;
		TextView category_size;
	}

}
