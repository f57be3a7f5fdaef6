/*
 * Mutable, serializable holder for the summary of one product as shown in a list: id, name, image,
 * version name and code, package name, file path, download count, score, whether it is free, and
 * type. Product_Entity_Detail extends it with the detail fields. Every field has a non-null
 * default, so an instance read before it is filled gives empty strings, zeros and free set to
 * true.
 */
package com.cybefen.xml.entity;

import java.io.Serializable;

/**
 * @Description: Product简单信息（单个列表中）
 */
public class Product_Entity implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mProductID = "";
	
	private String mProductName = "";
	
	private String mImage = "";
	
	private String mVersion = "";
	
	private int mVersionCode = 0;
	
	private String mPackageName = "";
	
	private String mFilePath = "";
	
	private int mDownloadCount = 0;
	
	private float mScore = 0.0f;
	
	/**
	 * Defaults to true, so a product counts as free unless the setter says otherwise.
	 */
	private boolean mIsFree = true;
	
	private String mType = "";
	
	

	
	public String getmProductID() {
		return mProductID;
	}

	public void setmProductID(String mProductID) {
		this.mProductID = mProductID;
	}

	public String getmProductName() {
		return mProductName;
	}

	public void setmProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public int getmVersionCode() {
		return mVersionCode;
	}

	public void setmVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackagename) {
		this.mPackageName = mPackagename;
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

	public float getmScore() {
		return mScore;
	}

	public void setmScore(float mScore) {
		this.mScore = mScore;
	}

	public boolean ismIsFree() {
		return mIsFree;
	}

	public void setmIsFree(boolean mIsFree) {
		this.mIsFree = mIsFree;
	}

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    /**
     * Static, so it returns the constant without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
