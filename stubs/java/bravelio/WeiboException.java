// Stand-in for the Weibo client library's WeiboException (an outside sign-in service, with keys
// this project does not have): the service's error text and HTTP status.
package bravelio;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
