// Stand-in for the Weibo client library's AccessToken (an outside sign-in service, with keys
// this project does not have): a token issued by the in-memory service in bravelio.Weibo.
package bravelio.http;

public class AccessToken {
	private final String token;
	private final String tokenSecret;
	private final long userId;

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}
}
