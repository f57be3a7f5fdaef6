// Stand-in for the Weibo client library's User (an outside sign-in service, with keys this
// project does not have): an account of the in-memory service in Weibo.
package bravelio;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class User {
	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** An image the web-service stand-in serves (it answers any .png path). */
	public URL getProfileImageURL() {
		try {
			// Built from the name, not taken from the service's profile data.
			return new URL("http://ws.cybefen.com/images/weibo/"
					+ URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png");
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}
