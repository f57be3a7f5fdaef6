/*
 * Mutable holder for one user comment: user name, date, score, text and a flag marking the sharing
 * kind. Its fields are set one at a time through setters after the no-argument constructor.
 */
package com.cybefen.xml.entity;

import java.util.Date;

/**
 * @Description: 用户评论实体类
 */
public class Comment_Entity {

	private String mUserName = "";
	
	/**
	 * The only field without a default, so getmComment_Date returns null until a date is set.
	 */
	private Date mComment_Date;
	
	private float mScore = 0.0f;
	
	private String mComment_Content = "";
	
	//标识是否是神分享
	private boolean isSharing = false;


	public Comment_Entity(){
		super();
	}
	
	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public Date getmComment_Date() {
		return mComment_Date;
	}

	public void setmComment_Date(Date mComment_Date) {
		this.mComment_Date = mComment_Date;
	}

	public float getmScore() {
		return mScore;
	}

	public void setmScore(float mScore) {
		this.mScore = mScore;
	}

	public String getmComment_Content() {
		return mComment_Content;
	}

	public void setmComment_Content(String mComment_Content) {
		this.mComment_Content = mComment_Content;
	}

	public boolean isSharing() {
		return isSharing;
	}

	public void setSharing(boolean isSharing) {
		this.isSharing = isSharing;
	}
}
