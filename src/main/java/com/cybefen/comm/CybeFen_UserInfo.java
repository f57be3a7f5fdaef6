/*
 * Keeps the signed-in user's state in two places: the user name and password in a private
 * SharedPreferences file named by CybeFenCommon.USER_INFO, and a list of saved accounts in the
 * database wrapped by DataHelper. A static set of focus names is held in memory as well and is
 * shared by every caller. All methods are static, and each one opens and closes its own
 * preferences or database handle, so no call order is needed. The one exception is the focus set,
 * which must be filled before anything is added to it or removed from it.
 */
package com.cybefen.comm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import bravelio.util.DataHelper;
import bravelio.util.UserInfo;

public class CybeFen_UserInfo {

	private static final String TAG = "CybeFen_UserInfo";
	
	/**
	 * Stays null until setUserFocusList first runs; isFocusListExist reports whether that has
	 * happened.
	 */
	private static HashSet<String> userFocusList = null;

	
	public static boolean isFocusListExist(){
		 return userFocusList != null;
	}
	
	
    public static HashSet<String> getUserFocusList() {
		return userFocusList;
	}

	/**
	 * Throws NullPointerException if setUserFocusList has never been called.
	 */
	public static void removeFocusName(String userName) {
		userFocusList.remove(userName);
	}

	/**
	 * Same precondition as removeFocusName; adding a name that is already present changes nothing.
	 */
	public static void addFocusName(String userName) {
		userFocusList.add(userName);
	}

	/**
	 * Reuses and clears the existing set, so a reference obtained earlier from getUserFocusList
	 * sees the new contents. Duplicates collapse; for example, ["a","b","a"] leaves {"a","b"}. A
	 * null list throws inside the try, which is caught and printed, leaving the set empty.
	 */
	public static void setUserFocusList(ArrayList<String> focusList) {
		if(userFocusList==null) userFocusList = new HashSet<String>();
		userFocusList.clear();
		try{
			for (int i = 0; i < focusList.size(); i++) {
				userFocusList.add(focusList.get(i));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * @param mContext
	 */
	public static boolean isLogin(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(CybeFenCommon.USER_INFO,
				Context.MODE_PRIVATE);
		String userName = settings.getString(CybeFenCommon.USER_NAME, "");
		// A name that is empty or only whitespace counts as signed out; for example, "  " trims to
		// "" and returns false.
		if(userName == null || userName.trim().equals("") ){
			return false;
		}
		return true;
	}
	
	
	/**
	 * @param mContext
	 */
	public static String getUserName(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(CybeFenCommon.USER_INFO,
				Context.MODE_PRIVATE);
		
		// Returns "" when no name was ever saved or after clearLoginState.
		String userName = settings.getString(CybeFenCommon.USER_NAME, "");
		return userName ;
	}
	
	/**
	 * @param userName
	 * @param password
	 */
	public static void saveLoginState(Context mContext, String userName,
			String password) {
		SharedPreferences settings = mContext.getSharedPreferences(CybeFenCommon.USER_INFO,
				Context.MODE_PRIVATE);
		// Both keys are written in one edit and commit writes them before returning.
		settings.edit().putString(CybeFenCommon.USER_NAME, userName)
		.putString(CybeFenCommon.PASSWORD, password).commit();
	}
	


	/**
	 * @param mContext
	 */
	public static void clearLoginState(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(CybeFenCommon.USER_INFO,
				Context.MODE_PRIVATE);
		// Stores empty strings rather than removing the keys, which isLogin then reads as signed
		// out.
		settings.edit().putString(CybeFenCommon.USER_NAME, "")
		.putString(CybeFenCommon.PASSWORD, "").commit();
	}

	public static void saveOrUpdateUserInfo(Context mContext, UserInfo userInfo) {
		DataHelper dh = new DataHelper(mContext);
		// For a user name already in the database only the password is updated; otherwise the
		// whole record is inserted. The helper is closed either way.
		if (dh.HaveUserInfoByUsername(userInfo.getUsername())) {
			dh.updateUserPasswordByUserName(userInfo.getUsername(), userInfo
					.getPassword());
		} else {
			dh.SaveUserInfo(userInfo);
		}
		dh.close();
	}

	/**
	 * get Sign in user list
	 * 
	 * @param mContext
	 * @param type
	 *            SinaWeibo or RTM
	 */
	public static List<UserInfo> getSignInList(Context mContext, String type) {
		DataHelper dh = new DataHelper(mContext);
		// The list is read before close, so the caller keeps it after the database is closed.
		List<UserInfo> list = dh.GetUserList(type);
		dh.close();
		return list;
	}
	
	public static Boolean isRemberPassword(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences(CybeFenCommon.USER_INFO,
				Context.MODE_PRIVATE);
		// Returns false when the key has never been stored.
		boolean result = settings.getBoolean(CybeFenCommon.REMEMBER_PASSWORD, false);
		return result;
	}
}
