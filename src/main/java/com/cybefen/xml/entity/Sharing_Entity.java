/*
 * Mutable holder for one entry in a sharing list: the user who shared and when, the comment text,
 * and the shared product's name, image, id, package name, version code, score, file path and
 * download count. It does not extend or reference Product_Entity and is not Serializable, so its
 * product fields are kept here as separate copies. Every field except the time starts at an empty
 * string or zero.
 */
package com.cybefen.xml.entity;

import java.util.Date;

/**
 * @Description: Sharing简单信息（单个列表中）
 */
public class Sharing_Entity {

	private String mUserName = "";
	
	/**
	 * The only field without a default, so getmSharingTime returns null until set.
	 */
	private Date mSharingTime;
	
	private String mProductName = "";
	
	private String mProductImage = "";
	
	private String mContent = "";
	
	private String mProductID = "";
	
	private String mPackageName = "";
	
	private int mVersionCode = 0;
	
	private float mScore = 0.0f;
	
	private String mFilePath = "";
	
	private int mDownloadCount = 0;
	

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	
	public Date getmSharingTime() {
		return mSharingTime;
	}

	public void setmSharingTime(Date mSharingTime) {
		this.mSharingTime = mSharingTime;
	}

	public String getmProductName() {
		return mProductName;
	}

	public void setmProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public String getmProductImage() {
		return mProductImage;
	}

	public void setmProductImage(String mProductImage) {
		this.mProductImage = mProductImage;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getmProductID() {
		return mProductID;
	}

	public void setmProductID(String mProductID) {
		this.mProductID = mProductID;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public int getmVersionCode() {
		return mVersionCode;
	}

	public void setmVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public float getmScore() {
		return mScore;
	}

	public void setmScore(float mScore) {
		this.mScore = mScore;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public int getmDownloadCount() {
		return mDownloadCount;
	}

	public void setmDownloadCount(int mDownloadCount) {
		this.mDownloadCount = mDownloadCount;
	}

	

	
}
