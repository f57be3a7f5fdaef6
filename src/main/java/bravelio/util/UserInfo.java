/*
 * Holds one stored account row, filled through setters and read through getters with no logic of
 * its own; the icon is held as a Drawable while the table column is a blob.
 */
package bravelio.util;

import android.graphics.drawable.Drawable;

/**
 * A stored sign-in account, of type "Normal" or "Sina" (weibo).
 */
public class UserInfo {
	/**
	 * Has a setter but no getter in this class, so it can be written but not read back through it.
	 */
	private int id;
	private String uid;
	private String username;
	private String password;
	private String accountType;
	private String weiboId;
	private String token;
	private String tokenSecret;
	private String nickname;
	/**
	 * Null when no icon is loaded; the tests show GetUserList leaving it null for Normal accounts
	 * even when one was stored.
	 */
	private Drawable userIcon;

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Drawable getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(Drawable userIcon) {
		this.userIcon = userIcon;
	}
}
