/*
 * Keeps one shared holder for a weibo OAuth sign-in. getInstance creates the holder on first use,
 * and the request token is stored in it and read back between sign-in steps. clear() discards the
 * whole holder, so a later getInstance starts with no tokens and a new Weibo.
 */
package bravelio.andriodexamples;

import bravelio.Weibo;
import bravelio.http.AccessToken;
import bravelio.http.RequestToken;

/**
 * Holds the state of the weibo OAuth sign-in (one instance).
 */
public class OAuthConstant {
	private static OAuthConstant instance = null;

	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	private OAuthConstant() {
	}

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	/**
	 * Drops the state; the next getInstance makes a new one.
	 */
	public static synchronized void clear() {
		instance = null;
	}

	public Weibo getWeibo() {
		// Created lazily, so one holder keeps the same Weibo from its first call until clear().
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
