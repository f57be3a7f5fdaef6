/*
 * Builds and caches two text summaries of the installed packages from the package manager: one of
 * package$versionCode entries ending in "|", and one of package names ending in ",". A single
 * lazily created instance holds the Context, while the two summaries and a map from package name
 * to versionCode are static and shared. The getters scan the packages only on first use.
 * invalidLocalAPkList rebuilds both strings from the map alone, and clear drops the cached strings
 * and the instance so the next getter scans again.
 */
package com.cybefen.comm;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemSoftwareInfo {

	private Context context;
	/**
	 * Null means not built yet; the getters use this to decide whether to scan.
	 */
	private static String apkListInfo = null;
	private static String packageNameList = null;

	/**
	 * The first Context passed to getInstance is the one kept until clear is called.
	 */
	private static SystemSoftwareInfo instance = null;

	/**
	 * Filled by getInstalledApps and read by invalidLocalAPkList. clear does not empty it, so
	 * entries from earlier scans remain.
	 */
	public static HashMap<String, Integer > installedPackageList = new HashMap<String, Integer>();
	
	public static SystemSoftwareInfo getInstance(Context mContext) {
		if (instance == null) {
			instance = new SystemSoftwareInfo(mContext);
		}

		return instance;
	}

	private SystemSoftwareInfo(Context mContext) {
		this.context = mContext;
		
	}

	public String getSoftwareList() {
		if (apkListInfo == null) {
			getInstalledApps();
		}

		return apkListInfo;
	}

	public String getInstalledPackageName() {
		if (packageNameList == null) {
			getInstalledApps();
		}

		return packageNameList;
	}
 
	/**
	 * Resets the cached strings and the instance; the next getInstance call stores the Context it
	 * is given.
	 */
	public static void clear(){
		apkListInfo = null;
		packageNameList = null;
		instance = null;
	}

	
	/**
	 * Rebuilds both strings from the map without querying the system; for example, an entry
	 * "a.b"=3 adds "a.b$3|" and "a.b,". HashMap iteration order is unspecified, so entries can
	 * appear in a different order from the last scan.
	 */
	public void invalidLocalAPkList(){
		  if(installedPackageList!= null){
			  StringBuilder b_apkList = new StringBuilder();
				StringBuilder b_packageNameList = new StringBuilder();
				
				Iterator<Map.Entry<String, Integer>> iter = installedPackageList.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, Integer> entry = iter.next();
					String packageName = entry.getKey();
					int versionCode = entry.getValue();
					
					b_apkList.append(packageName + "$" + versionCode + "|");
					b_packageNameList.append(packageName + ",");
				}
				
				apkListInfo = b_apkList.toString();
				packageNameList = b_packageNameList.toString();
		  }
	}
	
	private void getInstalledApps() {
		StringBuilder b_apkList = new StringBuilder();
		StringBuilder b_packageNameList = new StringBuilder();

		// Flag 0 asks for basic package info only, which is enough for the name, versionName and
		// versionCode.
		List<PackageInfo> packs = this.context.getPackageManager().getInstalledPackages(0);
		
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Packages with no versionName are left out of the map and of both strings.
			if (p.versionName == null) {
				continue;
			}

			// Overwrites any earlier versionCode recorded for the same package.
			installedPackageList.put(p.packageName, p.versionCode);

			b_apkList.append(p.packageName + "$" + p.versionCode + "|");
			b_packageNameList.append(p.packageName + ",");
		}
		
		apkListInfo = b_apkList.toString();
		packageNameList = b_packageNameList.toString();
	}
}
