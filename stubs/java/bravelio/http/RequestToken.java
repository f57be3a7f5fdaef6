// Stand-in for the Weibo client library's RequestToken (an outside sign-in service, with keys
// this project does not have): a token issued by the in-memory service in bravelio.Weibo.
package bravelio.http;

import bravelio.Weibo;
import bravelio.WeiboException;

public class RequestToken {
	private final Weibo weibo;
	private final String token;
	private final String tokenSecret;
	private final String authenticationURL;

	public RequestToken(Weibo weibo, String token, String tokenSecret, String authenticationURL) {
		this.weibo = weibo;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.authenticationURL = authenticationURL;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	/** Carries oauth_token and oauth_callback. */
	public String getAuthenticationURL() {
		return authenticationURL;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		return weibo.getOAuthAccessToken(this, verifier);
	}
}
