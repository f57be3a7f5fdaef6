/*
 * Holds one shared UserInfo slot, null until some caller assigns it.
 */
package bravelio.util;

public class ConfigureHelper {
	public static UserInfo currentUser = null;
}
