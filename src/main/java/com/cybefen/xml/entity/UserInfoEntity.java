/*
 * Mutable holder for one user's profile: name, focus, sharing and fan counts, signature and
 * avatar. The counts start at 0 and the name starts empty, but signature and avatar have no
 * initializer and read as null until set, so callers must check those two.
 */
package com.cybefen.xml.entity;

/**
 * @Description: 用户信息实体类
 */
public class UserInfoEntity {
	
	private String mUserName = "";
	
	private int mFocusCount;
	
	private int mSharingCount;
	
	private int mFansCount;
	
	private String mSignature;
	
	private String mAvatar;
	
	
	

	public UserInfoEntity() {
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public int getmFocusCount() {
		return mFocusCount;
	}

	public void setmFocusCount(int mFocusCount) {
		this.mFocusCount = mFocusCount;
	}

	public int getmSharingCount() {
		return mSharingCount;
	}

	public void setmSharingCount(int mSharingCount) {
		this.mSharingCount = mSharingCount;
	}

	public int getmFansCount() {
		return mFansCount;
	}

	public void setmFansCount(int mFansCount) {
		this.mFansCount = mFansCount;
	}

	public String getmSignature() {
		return mSignature;
	}

	public void setmSignature(String mSignature) {
		this.mSignature = mSignature;
	}

	public String getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}


    
}
