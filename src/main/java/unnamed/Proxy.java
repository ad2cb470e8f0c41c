package unnamed;

/**
 * The server that requests go to instead of the map site, and its login.
 */
public class Proxy {
	/**
	 * server name or address
	 */
	public String host;

	/**
	 * server port
	 */
	public int port;

	/**
	 * user name, empty for none
	 */
	public String user;

	/**
	 * password of the user
	 */
	public String password;
}
