// Stand-in for the Weibo client library (an outside sign-in service, with keys this project does
// not have). It plays the service inside this JVM: the tokens it issues, the users they belong to
// and the statuses posted are kept in memory. The verifier a user brings back is the account
// name he authorised.
package bravelio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import bravelio.http.AccessToken;
import bravelio.http.RequestToken;

public class Weibo {
	public static final String CONSUMER_KEY = "stand-in-key";
	public static final String CONSUMER_SECRET = "stand-in-secret";

	private static final String AUTHENTICATE_URL = "http://api.t.sina.com.cn/oauth/authenticate";

	/** Issued request tokens and access tokens: token -> secret. */
	private static final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	private static final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<String, AccessToken>();
	/** user id -> user, and user id -> texts he posted. */
	private static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private static final Map<String, Set<String>> statuses = new ConcurrentHashMap<String, Set<String>>();

	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		String token = newToken();
		String secret = newToken();
		requestTokens.put(token, secret);
		// The URL names the real service, which never issued these tokens; nothing here redirects
		// to callbackUrl or hands out a verifier, as the service does after sign-in.
		return new RequestToken(this, token, secret, AUTHENTICATE_URL + "?oauth_token=" + encode(token)
				+ "&oauth_callback=" + encode(callbackUrl));
	}

	/** Trades an issued request token and its verifier (the account name) for an access token. */
	public AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier) throws WeiboException {
		if (!requestToken.getTokenSecret().equals(requestTokens.get(requestToken.getToken()))) {
			throw new WeiboException("{\"error_code\":\"401\",\"error\":\"40113:Error: token_rejected!\"}", 401);
		}
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("{\"error_code\":\"401\",\"error\":\"40114:Error: verifier_fail!\"}", 401);
		}
		// Ids come from the verifier's hash with the sign bit cleared, not from the service, so
		// one name always maps to one id: "a" hashes to 97 and gets id 97.
		long userId = verifier.hashCode() & 0x7fffffffL;
		users.put(String.valueOf(userId), new User(verifier));
		AccessToken accessToken = new AccessToken(newToken(), newToken(), userId);
		accessTokens.put(accessToken.getToken(), accessToken);
		return accessToken;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public User showUser(String id) throws WeiboException {
		account();
		User user = users.get(id);
		if (user == null) {
			throw new WeiboException("{\"error_code\":\"400\",\"error\":\"20003:Error: user does not exists!\"}", 400);
		}
		return user;
	}

	public void updateStatus(String status) throws WeiboException {
		String id = String.valueOf(account().getUserId());
		Set<String> posted = statuses.computeIfAbsent(id, k -> ConcurrentHashMap.<String>newKeySet());
		if (!posted.add(status)) {
			throw new WeiboException("{\"request\":\"/statuses/update.json\",\"error_code\":\"400\","
					+ "\"error\":\"40025:Error: repeated weibo text!\"}", 400);
		}
	}

	/** The access token set by setToken, if this service issued it. */
	private AccessToken account() throws WeiboException {
		AccessToken accessToken = token == null ? null : accessTokens.get(token);
		if (accessToken == null || !accessToken.getTokenSecret().equals(tokenSecret)) {
			throw new WeiboException("{\"error_code\":\"401\",\"error\":\"40113:Error: token_rejected!\"}", 401);
		}
		return accessToken;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
