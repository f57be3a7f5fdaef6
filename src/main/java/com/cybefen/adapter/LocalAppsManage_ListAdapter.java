/*
 * Lists installed packages with the icon, label and version of each, the size of its source file,
 * and an uninstall button per row. A receiver registered on the application context listens for
 * the app's own package-added, package-removed and exit broadcasts. On a removal broadcast it
 * finds the row through a package-to-position map and drops it from the list. It then redraws and
 * rebuilds the map so later positions stay right.
 */
package com.cybefen.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybefen.android.apps.R;
import com.cybefen.util.AppsOperation;
import com.cybefen.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class LocalAppsManage_ListAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	PackageManager mPackageManager;
	String str_version;
	String str_size;
	List<PackageInfo> mApps;
	PackageRemoveBroadcastReceiver broadcastReceiver;
	Context mContext;
	/**
	 * Package name to index in mApps; loadAppsPair rebuilds it in full after each removal.
	 */
	HashMap<String, Integer> packageNamePostionMap = new HashMap<String, Integer>();

	public LocalAppsManage_ListAdapter(Context context,
			PackageManager pm, List<PackageInfo> apps) {
		mContext = context;
		mPackageManager = pm;
		mApps = apps;
		mInflater = LayoutInflater.from(context);
		// Labels read once and put in front of the version and size text of every row.
		str_version = context.getResources().getString(R.string.application_version);
		str_size = context.getResources().getString(R.string.application_size);
		// Creating the receiver registers it at once, on the application context. It stays
		// registered until the exit broadcast arrives or the screen showing the list is destroyed.
		broadcastReceiver = new PackageRemoveBroadcastReceiver(context);
		UnregisterOnDestroy.register(context, broadcastReceiver);
		loadAppsPair();
	}
	
	private void loadAppsPair(){
		packageNamePostionMap.clear();
		for (int i = 0; i < mApps.size(); i++) {
			packageNamePostionMap.put(mApps.get(i).packageName, i);
		}
	}

	public final int getCount() {
		return mApps.size();
	}

	public final Object getItem(int position) {
		return mApps.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_local_apps, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.app_name = (TextView) convertView.findViewById(R.id.application_name);
			holder.app_version = (TextView) convertView.findViewById(R.id.application_version);
			holder.app_size = (TextView) convertView.findViewById(R.id.application_size);
			holder.uninstall = (ImageView) convertView.findViewById(R.id.btn_uninstall);
			// The listener is attached once per row view and reads packagename when clicked, so it
			// uninstalls whichever package the row shows at that moment.
			holder.setListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PackageInfo packageInfo = mApps.get(position);
		try {
			holder.icon.setImageDrawable(mPackageManager
					.getApplicationIcon(packageInfo.packageName));
			holder.app_name.setText(mPackageManager
					.getApplicationLabel(packageInfo.applicationInfo));
			holder.app_version.setText(str_version + packageInfo.versionName);
			holder.packagename = packageInfo.packageName;
			// The size is the length in bytes of the file at publicSourceDir, formatted by
			// CommonUtil.calSize.
			String dir = packageInfo.applicationInfo.publicSourceDir;
			long sizebyte = new File(dir).length();
			holder.app_size.setText(str_size + CommonUtil.calSize(sizebyte));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		String packagename;
		ImageView icon;
		TextView app_name;
		TextView app_version;
		TextView app_size;
		ImageView uninstall;
		public void setListener() {
			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppsOperation.removeApps(mContext, packagename);
				}
			});
		}
	}
	
	public class PackageRemoveBroadcastReceiver extends BroadcastReceiver {

		public PackageRemoveBroadcastReceiver(Context context) {
			// Registering on the application context ties the receiver to the application rather
			// than to the passed screen context.
			context = context.getApplicationContext();
			IntentFilter filter_application_exit = new IntentFilter("com.cybefen.application.exit");
			IntentFilter filter_package_added = new IntentFilter("com.cybefen.package.added");
			IntentFilter filter_package_removed = new IntentFilter("com.cybefen.package.removed");
			context.registerReceiver(this, filter_application_exit);
			context.registerReceiver(this, filter_package_added);
			context.registerReceiver(this, filter_package_removed);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.cybefen.application.exit")){
				try {
					// already unregistered if the screen showing the list was destroyed first
					context.getApplicationContext().unregisterReceiver(this);
				} catch (Exception e) {
				}
			}else if(action.equals("com.cybefen.package.removed")){
				// The package name arrives in the pkg extra; names not in this list are ignored.
				String packageName = intent.getStringExtra("pkg");
				if(packageNamePostionMap.containsKey(packageName)){
					// The int unboxed here makes remove pick the by-index overload: with a, b, c,
					// removing b deletes index 1, and loadAppsPair then maps c to 1.
					int index = packageNamePostionMap.get(packageName);
					packageNamePostionMap.remove(packageName);
					mApps.remove(index);
					notifyDataSetChanged();
					loadAppsPair();
				}
			}else if(action.equals("com.cybefen.package.added")){
				
			}
		}
		
	}

}
