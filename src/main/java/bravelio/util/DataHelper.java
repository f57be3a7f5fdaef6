/*
 * Keeps user records in a local SQLite "users" table. The constructor opens a writable database
 * through SqliteHelper. Each method then runs a single query, insert, update or delete on that
 * table and returns user objects, a row count or a row id. The read methods copy columns by
 * position 0 to 9, so they depend on the table keeping that column order. The icon blob is written
 * only by UpdateUserIconByWeiboId, as PNG bytes, and is read back as a Drawable. The connection
 * stays open from construction until close(), and no other method may be used after that.
 */
package bravelio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息保存检索帮助类
 */
public class DataHelper {
	private static String DB_NAME = "users.db";// 数据库名称  
	private static int DB_VERSION = 1;// 数据库版本号  

	/**
	 * Creates or opens the database file; it must be closed together with the database handle
	 * below.
	 */
	private SqliteHelper dbHelper;
	private SQLiteDatabase db;

	public DataHelper(Context context) {
		this.dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		// Opening the database here means every instance holds a live connection until close() is
		// called.
		this.db = dbHelper.getWritableDatabase();// 创建或打开已存在的数据库  
	}

	/**
	 * 关闭数据库相关对象
	 */
	public void close() {
		// Closes the handle taken from the helper first, then the helper that owns the database
		// file.
		db.close();
		dbHelper.close();
	}
	/**
	 * 根据用户类别获取用户列表
	 * @param account_type
	 * @return
	 */
	public List<UserInfo> GetUserList(String account_type) {
	
		List<UserInfo> userList = new ArrayList<UserInfo>();
		// The rows are ordered by _id descending, so the most recently inserted users come first.
		Cursor cursor = db.query("users", null, "type=?",
				new String[] { String.valueOf(account_type) }, null, null, "_id DESC"); // 获取用户列表
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			UserInfo user = new UserInfo();
			user.setId(cursor.getInt(0));
			user.setUid(cursor.getString(1));
			user.setUsername(cursor.getString(2));
			user.setPassword(cursor.getString(3));
			user.setAccountType(cursor.getString(4));
			// "Normal" accounts only fill columns 0 to 4; the weibo fields, token fields, nickname
			// and icon stay unset on those objects.
			if(!"Normal".equals(account_type)){
				user.setWeiboId(cursor.getString(5));
				user.setToken(cursor.getString(6));
				user.setTokenSecret(cursor.getString(7));
				user.setNickname(cursor.getString(8));
				byte[] icon = cursor.getBlob(9);
				// A null blob means no icon was ever stored for this row, and the user then keeps
				// no icon.
				if (icon != null) {
					Drawable userIcon = Drawable.createFromStream(
							new ByteArrayInputStream(icon), "image");
					user.setUserIcon(userIcon);
		        }
			}
			userList.add(user);// save the user data  
			cursor.moveToNext();// move to the next item  
		}
		cursor.close();// Close the cursor  
		return userList;//return user list
	}

	/**
	 * 判断登录用户是否已保存在数据库中
	 * @param username
	 * @return boolean
	 */
	public Boolean HaveUserInfoByUsername(String username){
		Boolean isUserExist = false;  
		 // 查询该用户是否存在  
		Cursor cursor = db.query("users", null, "username=?", new String[] { String.valueOf(username) }, null, null, null);
		// moveToFirst returns false on an empty cursor, so the result is true exactly when at
		// least one row matches.
		isUserExist = cursor.moveToFirst();
		Log.e("HaveUserInfo", isUserExist.toString());
		cursor.close();
	    return isUserExist;
	}
	
	/**
	 * Works the same way as HaveUserInfoByUsername but matches on the weibo_id column; true means
	 * one or more rows exist.
	 */
	public Boolean HaveUserInfoByWeiboId(String weibo_id) {
		Boolean isUserExist = false;  
		 // 查询该用户是否存在  
		Cursor cursor = db.query("users", null, "weibo_id=?", new String[] { String.valueOf(weibo_id) }, null, null, null);
		isUserExist = cursor.moveToFirst();
		Log.e("HaveUserInfo", isUserExist.toString());
		cursor.close();
	    return isUserExist;
	}
	
	public int UpdateUserIconByWeiboId(Bitmap userIcon, String weibo_id,String weibo_type) {
		ContentValues values = new ContentValues();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the stored bytes.
		userIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
		values.put("userIcon", os.toByteArray());
		// update database  
		int count =db.update("users", values, "weibo_id=? and type=?",
				new String[] { String.valueOf(weibo_id), String.valueOf(weibo_type) });
		// The count is the number of rows matching both weibo_id and type; it is 0 when no such
		// account is stored.
		Log.e("UpdateUserIconByWeiboId", count+"");
		return count;
	}
	
	/**
	 * Changes the password of every row with this username and returns how many rows changed; the
	 * result is 0 when the name is unknown.
	 */
	public int updateUserPasswordByUserName(String username,String password){
		ContentValues values = new ContentValues();  
		values.put("password", password);
		// update database  
		int count =db.update("users", values, "username=?", new String[] { String.valueOf(username) });
		return count;
	}
	/**
	 * update the user information
	 * @param weibo_id
	 * @param weibo_type
	 * @param userInfo
	 * @return
	 */
	public int updateUserInfoByWeiboId(String weibo_id,String weibo_type, UserInfo userInfo){
		// Overwrites all five columns, so any getter that returns null sets that column to SQL
		// NULL. The type and weibo_id columns are used only to select the rows.
		ContentValues values = new ContentValues();  
		values.put("username", userInfo.getUsername());
		values.put("password", userInfo.getPassword());
		values.put("token", userInfo.getToken());
		values.put("token_secret", userInfo.getTokenSecret());
		values.put("nickname", userInfo.getNickname());
		// update database  
		int count =db.update("users", values, "weibo_id=? and type=?",
				new String[] { String.valueOf(weibo_id), String.valueOf(weibo_type) });
		return count;
	}
	
	/**
	 * Replaces only the two token columns and leaves the other columns as they are; the result is
	 * the number of matching rows.
	 */
	public int updateWeiboInfo(String weibo_id,String weibo_type, String token,String token_secret){
		ContentValues values = new ContentValues();  
		values.put("token", token);
		values.put("token_secret", token_secret);
		// update database  
		int count =db.update("users", values, "weibo_id=? and type=?",
				new String[] { String.valueOf(weibo_id), String.valueOf(weibo_type) });
		return count;
	}
	/**
	 * 根据用户名查询用户信息
	 * @param username
	 * @return 
	 */
	public UserInfo GetUserByName(String username) {
		UserInfo user =null;
		// Sorting by _id descending means the newest row wins when several rows share the
		// username.
		Cursor cursor = db.query("users", null, "username=?", new String[] { String.valueOf(username) }, null, null,
		"_id DESC");
		cursor.moveToFirst();
		// If nothing matches, user stays null and null is returned.
		if(cursor.isAfterLast() == false) {
			user=new UserInfo();
			user.setId(cursor.getInt(0));
			user.setUid(cursor.getString(1));
			user.setUsername(cursor.getString(2));
			user.setPassword(cursor.getString(3));
			user.setAccountType(cursor.getString(4));
			user.setWeiboId(cursor.getString(5));
			user.setToken(cursor.getString(6));
			user.setTokenSecret(cursor.getString(7));
			user.setNickname(cursor.getString(8));
			byte[] icon = cursor.getBlob(9);
			if (icon != null) {			
				Drawable userIcon = Drawable.createFromStream(
					new ByteArrayInputStream(icon), "image");
				user.setUserIcon(userIcon);
			}
		}
		cursor.close();// Close the cursor 
		return user;
	}

	/**
	 * 保存用户信息到本地数据库
	 * @param user
	 */
	public Long SaveUserInfo(UserInfo user) {
		Long id;
		
		// No icon is written here; it is added afterwards through UpdateUserIconByWeiboId.
		ContentValues values = new ContentValues();  
		values.put("uid", user.getUid());
		values.put("username", user.getUsername());
		values.put("password", user.getPassword());
		values.put("type", user.getAccountType());
		values.put("weibo_id", user.getWeiboId());
		values.put("token", user.getToken());
		values.put("token_secret", user.getTokenSecret());
		values.put("nickname", user.getNickname());

		// insert the new data
		id = db.insert("users", "_id", values);
		Log.e("SaveUserInfo", ""+id);
		return  id; 
	}
	
	/**
	 * 根据用户账号删除用户信息
	 * @param username
	 */
	public int DelUserInfo(String username) {
		int count;
		// A null username deletes every row in the table; otherwise only the rows with that exact
		// name are deleted.
		if(username==null){
			//delete all 
			count = db.delete("users", null, null);
		}else{
			//delete the specified one
			count = db.delete("users", "username=?", new String[] { username });
		}
		Log.e("DelUserInfo", count+"");
		return count;
	}
}
