/*
 * Shows products in a list and keeps each row's download button image in step with download and
 * install events. A ManagerDownload_BroadcastReceiver created in the constructor reports events by
 * package name to a listener built here. That listener finds the matching row through the list of
 * holders and swaps the button image. A package-to-position map, rebuilt on every
 * notifyDataSetChanged, records which packages belong to this list and where they sit. When a
 * package is removed and an OnPackageChangedListener is set, its entry is dropped from the list
 * and the shortened list is handed to that listener.
 */
package com.cybefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.android.apps.CybeFen;
import com.cybefen.broadcastreceiver.ManagerDownload_BroadcastReceiver;
import com.cybefen.comm.CybeFenCommon;
import com.cybefen.comm.SystemSoftwareInfo;
import com.cybefen.util.AsyncImageLoader;
import com.cybefen.util.DownloadUtil;
import com.cybefen.xml.entity.Product_Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CybeFen_ProductListAdapter extends
		BaseAdapter {

	private static final String TAG = "CybeFen_ProductBaseListAdapter";

	private List<Product_Entity> entities;
	private Context mContext;
	private LayoutInflater mInflater;
	private ListView listView;
	private String from;
	private ManagerDownload_BroadcastReceiver broadcastReceiver;
	private ManagerDownload_BroadcastReceiver.OnAppStateChangedListener appStateChangedListener;
	/**
	 * Package name to index in entities; with duplicate package names the later index wins.
	 */
	private Map<String, Integer> packageName_Position_Map = new HashMap<String, Integer>();
	/**
	 * One holder for each row view ever inflated; holders are never removed, and each one names
	 * the package it was last bound to.
	 */
	private List<ViewHolder> viewHolders = new ArrayList<ViewHolder>();
	/**
	 * When set, removed packages are also dropped from the list; when null, only the button image
	 * changes.
	 */
	private OnPackageChangedListener packageChangedListener;

	public void setPackageChangedListener(
			OnPackageChangedListener packageChangedListener) {
		this.packageChangedListener = packageChangedListener;
	}

	/**
	 * The entities list is held by reference and is changed in place when a package is removed.
	 */
	public CybeFen_ProductListAdapter(String from, Context context,
			List<Product_Entity> entities, ListView listView) {
		this.from = from;
		mContext = context;
		this.entities = entities;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		registerReceiver(context);
		// maps the products the list starts with
		notifyDataSetChanged();
	}

	/**
	 * Only rows inflated afterwards use the new value, because each holder captures from when its
	 * click listener is set.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	private void registerReceiver(Context context) {
		broadcastReceiver = new ManagerDownload_BroadcastReceiver(context);
		appStateChangedListener = new ManagerDownload_BroadcastReceiver.OnAppStateChangedListener() {

			@Override
			public boolean onReceiveBroadcast(String packageName) {
				// True only for packages listed in this adapter, as the position map records them.
				return packageName_Position_Map.containsKey(packageName);
			}

			// Linear scan that returns the first holder bound to the package, or null when no row
			// view currently shows it.
			private ViewHolder findViewHolder(String packageName) {
				Iterator<ViewHolder> iterator = viewHolders.iterator();
				ViewHolder viewHolder = null;
				while (iterator.hasNext()) {
					viewHolder = iterator.next();
					if (viewHolder.packageName.equals(packageName)) {
						return viewHolder;
					}
				}
				return null;
			}

			@Override
			public void onPackageRemoved(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				if (viewHolder != null) {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_normal_selector);
				}
				if (packageChangedListener != null) {
					// remove(int) drops by index: with products a, b, c, removing b deletes index
					// 1, and the following notifyDataSetChanged remaps c to 1 before the listener
					// sees the list.
					int position = packageName_Position_Map.get(packageName);
					entities.remove(position);
					CybeFen_ProductListAdapter.this.notifyDataSetChanged();
					packageChangedListener.onPackageRemoved(entities);
				}
			}

			@Override
			public void onPackageAdded(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				if (viewHolder != null) {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_uninstall_selector);
				}
			}

			@Override
			public void onDownloadStart(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				if (viewHolder != null) {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_cancel_selector);
				}
			}

			@Override
			public void onDownloadException(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				if (viewHolder != null) {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_normal_selector);
				}
			}

			@Override
			public void onDownloadCompletet(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				if (viewHolder != null) {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_complete_selector);
				}
			}

			@Override
			public void onDownloadCancel(String packageName) {
				ViewHolder viewHolder = findViewHolder(packageName);
				// no visible row currently shows this package
				if (viewHolder == null) {
					return;
				}
				// The button follows the install state: installed version 3 against a listed
				// version 5 shows update, installed 5 shows uninstall, and a package that is not
				// installed shows the normal download image.
				if (SystemSoftwareInfo.installedPackageList
						.containsKey(packageName)) {
					int localVersionCode = SystemSoftwareInfo.installedPackageList
							.get(packageName);
					if (localVersionCode < viewHolder.versionCode) {
						viewHolder.download
								.setImageResource(R.drawable.btn_list_download_update_selector);
					} else {
						viewHolder.download
								.setImageResource(R.drawable.btn_list_download_uninstall_selector);
					}
				} else {
					viewHolder.download
							.setImageResource(R.drawable.btn_list_download_normal_selector);
				}
			}

			@Override
			public void onApplicationExit() {
				// Unregisters the receiver from the application context when the exit event
				// arrives.
				mContext.getApplicationContext().unregisterReceiver(
						broadcastReceiver);
			}

		};
		broadcastReceiver.setOnAppStateChangedListener(appStateChangedListener);
		// The receiver is let go when the screen showing this list is destroyed.
		UnregisterOnDestroy.register(context, broadcastReceiver);
	}

	@Override
	public void notifyDataSetChanged() {
		// The map is rebuilt on every change: contents can change while the size stays.
		System.out
				.println("------------------notifyDataSetChanged and entity size:"
						+ entities.size());
		packageName_Position_Map.clear();
		for (int i = 0; i < entities.size(); i++) {
			packageName_Position_Map.put(entities.get(i).getmPackageName(),
					i);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Product_Entity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Product_Entity entity = entities.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_product, null);
			holder = new ViewHolder(mContext);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			holder.name = (TextView) convertView
					.findViewById(R.id.application_name);
			holder.type = (TextView) convertView
					.findViewById(R.id.application_category);
			holder.score = (RatingBar) convertView
					.findViewById(R.id.application_rating);
			holder.downloadCount = (TextView) convertView
					.findViewById(R.id.application_downloadcount);
			holder.download = (ImageView) convertView
					.findViewById(R.id.application_download);
			holder.setListener(from);
			convertView.setTag(holder);
			// Only newly inflated rows are recorded, so the holder list grows with the number of
			// row views the list creates, not with the number of products.
			viewHolders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
		}
		// Binds the entity first so the button image and later clicks refer to this row's current
		// product.
		holder.setValue(entity);
		holder.name.setText(entity.getmProductName());
		holder.type.setText(entity.getmType());
		holder.score.setRating(entity.getmScore());
		holder.downloadCount.setText(mContext.getResources().getString(
				R.string.download)
				+ ":" + entity.getmDownloadCount());

		// The URL tag lets the image callback find this row only while it still shows this
		// product.
		holder.thumbnail.setTag(entity.getmImage());
		Drawable cacheImage = AsyncImageLoader.loadDrawable(
				entity.getmImage(), new AsyncImageLoader.ImageCallback() {
					public void imageloaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageView != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// When no drawable is returned, the default thumbnail covers any image left from the row's
		// previous product.
		if (cacheImage == null) {
			holder.thumbnail.setImageResource(R.drawable.cybefen_default);
		} else {
			holder.thumbnail.setImageDrawable(cacheImage);
		}
		return convertView;
	}

	/**
	 * Receives the list after a removed package has been taken out of it.
	 */
	public static interface OnPackageChangedListener {

		public void onPackageRemoved(List<Product_Entity> entities);

	}

	static class ViewHolder {

		ImageView thumbnail;
		TextView name;
		TextView type;
		RatingBar score;
		TextView downloadCount;
		ImageView download;
		Product_Entity entity;
		String packageName = "";
		int versionCode;
		Context mContext;

		public ViewHolder(Context context) {
			this.mContext = context;
		}

		/**
		 * Must run before setDownloadPerformance, which reads entity; packageName and versionCode
		 * set here are what the broadcast listener matches and compares.
		 */
		public void setValue(Product_Entity entity) {
			this.entity = entity;
			packageName = entity.getmPackageName();
			versionCode = entity.getmVersionCode();
			setDownloadPerformance();
		}

		// picks the button image for the state code reported by DownloadUtil
		public void setDownloadPerformance() {
			// A code outside the five cases leaves the button image as it was.
			switch (DownloadUtil.getDownloadButton_Performance(entity)) {
			case CybeFenCommon.STATUS_PREPARE_DOWNLOAD:
				download.setImageResource(R.drawable.btn_list_download_normal_selector);
				break;
			case CybeFenCommon.STATUS_DOWNLOADING:
				download.setImageResource(R.drawable.btn_list_download_cancel_selector);
				break;
			case CybeFenCommon.STATUS_DOWNLOAD_COMPLETE:
				download.setImageResource(R.drawable.btn_list_download_complete_selector);
				break;
			case CybeFenCommon.STATUS_UPDATE:
				download.setImageResource(R.drawable.btn_list_download_update_selector);
				break;
			case CybeFenCommon.STATUS_UNINSTALL:
				download.setImageResource(R.drawable.btn_list_download_uninstall_selector);
				break;
			}
		}

		/**
		 * The click reads the holder's entity at click time, so a reused row acts on the product
		 * it currently shows and reports the event under from.
		 */
		public void setListener(final String from) {
			download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadUtil.setDownloadButton_ClickListener(mContext,
							entity);
					CybeFen.tracker.trackEvent(from, "Download",
							entity.getmProductName(), 1);
				}
			});
		}
	}

}
