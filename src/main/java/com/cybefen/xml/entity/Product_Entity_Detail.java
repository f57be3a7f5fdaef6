/*
 * Adds the detail fields of one product to the summary fields it inherits: description, developer
 * and provider lists, size, release date, language, format, platform, repute and disrepute counts,
 * comment count, screenshot list, list price and the flag mZiiD. It stays serializable through its
 * parent, and ArrayList, Date, String and the primitives all serialize. The list getters return
 * the stored list itself, so callers add to it in place, while the list setters replace the
 * reference, and null is accepted.
 */
package com.cybefen.xml.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * @Description: Product详细信息
 */
public class Product_Entity_Detail extends Product_Entity {

	private String mDescp = "";
	
	
	/**
	 * Starts as an empty list so callers can add to it without a null check.
	 */
	private ArrayList<String> mDevelopers = new ArrayList<String>();
	
	private ArrayList<String> mProviders = new ArrayList<String>();
	
	/**
	 * Has no initializer, so it reads as 0.0 until set.
	 */
	private float mSize;
	
	/**
	 * Null until set, unlike the string fields, which start empty.
	 */
	private Date mReleaseData;
	
	private String mLanguage = "";
	
	private String mFormat = "";
	
	private String mPlatform = "";
	
	private int mRepute = 0;
	
	private int mDisrepute = 0;
	
	private int mComment = 0;	
	
	private ArrayList<String> mScreenShots = new ArrayList<String>();
	
	private String mListPrice = "";
	
	private boolean mZiiD = false;

	

	public String getmDescp() {
		return mDescp;
	}

	public void setmDescp(String mDescp) {
		this.mDescp = mDescp;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show in this object.
	 */
	public ArrayList<String> getmDevelopers() {
		return mDevelopers;
	}

	public void setmDevelopers(ArrayList<String> mDevelopers) {
		this.mDevelopers = mDevelopers;
	}

	public ArrayList<String> getmProviders() {
		return mProviders;
	}

	public void setmProviders(ArrayList<String> mProviders) {
		this.mProviders = mProviders;
	}

	public float getmSize() {
		return mSize;
	}

	public void setmSize(float mSize) {
		this.mSize = mSize;
	}

	public Date getmReleaseData() {
		return mReleaseData;
	}

	public void setmReleaseData(Date mReleaseData) {
		this.mReleaseData = mReleaseData;
	}

	public String getmLanguage() {
		return mLanguage;
	}

	public void setmLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	public String getmFormat() {
		return mFormat;
	}

	public void setmFormat(String mFormat) {
		this.mFormat = mFormat;
	}

	public String getmPlatform() {
		return mPlatform;
	}

	public void setmPlatform(String mPlatform) {
		this.mPlatform = mPlatform;
	}

	public int getmRepute() {
		return mRepute;
	}

	public void setmRepute(int mRepute) {
		this.mRepute = mRepute;
	}

	public int getmDisrepute() {
		return mDisrepute;
	}

	public void setmDisrepute(int mDisrepute) {
		this.mDisrepute = mDisrepute;
	}

	public int getmComment() {
		return mComment;
	}

	public void setmComment(int mComment) {
		this.mComment = mComment;
	}

	public ArrayList<String> getmScreenShots() {
		return mScreenShots;
	}

	public void setmScreenShots(ArrayList<String> mScreenShots) {
		this.mScreenShots = mScreenShots;
	}

	public String getmListPrice() {
		return mListPrice;
	}

	public void setmListPrice(String mListPrice) {
		this.mListPrice = mListPrice;
	}

	public boolean ismZiiD() {
		return mZiiD;
	}

	public void setmZiiD(boolean mZiiD) {
		this.mZiiD = mZiiD;
	}


	
}
