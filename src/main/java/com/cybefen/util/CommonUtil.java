/*
 * Two static helpers: one empties a directory tree and one formats a byte count as a B, KB or MB
 * string.
 */
package com.cybefen.util;

import java.io.File;
import java.text.DecimalFormat;

public class CommonUtil {

	/**
	 * 删除指定目录下所有文件
	 * 
	 * @param folderPath
	 */
	public static void deleteAllFile(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			return;
		}
		if (!folder.isDirectory()) {
			return;
		}
		// Only the contents are removed; the folder named by folderPath itself stays.
		String[] filenameList = folder.list();
		int length = filenameList.length;
		File tempFile = null;
		for (int i = 0; i < length; i++) {
			// Avoids a doubled separator when the caller passes a path that already ends in one.
			if (folderPath.endsWith(File.separator)) {
				tempFile = new File(folderPath + filenameList[i]);
			} else {
				tempFile = new File(folderPath + File.separator
						+ filenameList[i]);
			}
			if (tempFile.isFile()) {
				tempFile.delete();
			}
			// The recursion empties the subdirectory first, because File.delete removes only empty
			// directories.
			if (tempFile.isDirectory()) {
				deleteAllFile(folderPath + "/" + filenameList[i]);
				tempFile.delete();
			}
		}
	}

	/** 1024以下以B计算，大于1024(即1KB)以KB计算,大于1024*1024(即1M)以MB计算 */
	private static final long rangeKB = 1024;
	private static final long rangeMB = 1024 * 1024;

	/**
	 * 将字节数格式化为带单位(B/KB/MB)的字符串
	 */
	public static String calSize(long size) {
		DecimalFormat df = new DecimalFormat();
		// 保留两位小数
		df.setMaximumFractionDigits(2);
		String strSize = "";
		// Worked cases: 1023 gives "1023B", 1536 gives 1536/1024 = 1.5, so "1.5KB", and 3145728
		// gives "3MB"; at most two decimals are kept.
		if (size < rangeKB) {
			// 1024以下直接给B
			strSize = size + "B";
		} else if (size >= rangeKB && size < rangeMB) {
			// 1024~1024*1024给KB为单位
			strSize = df.format((float) size / rangeKB) + "KB";
		} else if (size >= rangeMB) {
			// 超过1024*1024给MB为单位
			strSize = df.format((float) size / rangeMB) + "MB";
		}
		return strSize;
	}
}
