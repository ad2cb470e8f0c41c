package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Downloads the tiles that the canvas asks for and keeps the last cacheSize of
 * them. Also does the requests of the search.
 */
public class MapLoader extends Thread {
	/**
	 * address of the map site
	 */
	private static final String SITE = "http://mapsite.example/";

	/**
	 * server to send requests to, or null for the map site
	 */
	public Proxy proxy;

	/**
	 * whether tiles are kept as PNG data and decoded when painted
	 */
	public boolean lowMemory;

	/**
	 * most tiles kept
	 */
	private int cacheSize;

	/**
	 * canvas to repaint when a tile arrives
	 */
	private final MapCanvas canvas;

	/**
	 * kept tiles by request path: PNG data or images
	 */
	private final Hashtable cache = new Hashtable();

	/**
	 * paths of the kept tiles, oldest first
	 */
	private final Vector order = new Vector();

	/**
	 * paths of the tiles on the screen, in load order
	 */
	private Vector wanted = new Vector();

	/**
	 * the wanted paths when the current download began
	 */
	private Vector asked;

	/**
	 * paths that could not be loaded since the last refresh
	 */
	private final Vector failed = new Vector();

	/**
	 * cleared to end the thread
	 */
	private boolean running = true;

	/**
	 * create the loader; start() runs it
	 */
	public MapLoader(int cacheSize, Proxy proxy, MapCanvas canvas) {
		this.cacheSize = cacheSize;
		this.proxy = proxy;
		this.canvas = canvas;
	}

	/**
	 * send a GET request to the map site, or to the proxy with its login, and
	 * return the answer, or null when it failed
	 */
	public static byte[] request(Proxy proxy, String path) {
		HttpConnection connection = null;
		try {
			// With a proxy, the whole request goes to the proxy host and port.
			connection = (HttpConnection) Connector.open((proxy == null) ? SITE + path
					: "http://" + proxy.host + ":" + proxy.port + "/" + path);
			// An empty user name sends no Proxy-Authorization header.
			if (proxy != null && proxy.user.length() > 0)
				connection.setRequestProperty("Proxy-Authorization", "Basic "
						+ base64((proxy.user + ":" + proxy.password).getBytes()));
			// Any status other than 200 counts as a failure.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	/**
	 * Base64 text of the data, as Basic authentication sends it
	 */
	private static String base64(byte[] data) {
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			// Packs up to three bytes into 24 bits, with missing bytes as 0.
			int bits = (data[i] & 0xff) << 16
					| ((i + 1 < data.length) ? (data[i + 1] & 0xff) << 8 : 0)
					| ((i + 2 < data.length) ? data[i + 2] & 0xff : 0);
			for (int j = 0; j < 4; j++)
				text.append((i + j <= data.length) ? digits.charAt(bits >> (18 - 6 * j) & 63) : '=');
		}
		return text.toString();
	}

	/**
	 * load these tiles, in this order, and retry those that failed
	 */
	public final synchronized void load(Vector paths) {
		// Clearing failed retries every failed path on each refresh.
		wanted = paths;
		failed.removeAllElements();
		// Wakes next() if it waits for work.
		notify();
	}

	/**
	 * the image of a kept tile, or null
	 */
	public final synchronized Image getImage(String path) {
		Object tile = cache.get(path);
		try {
			// Data that does not decode returns null, so the tile paints as missing.
			if (tile instanceof byte[])
				return Image.createImage((byte[]) tile, 0, ((byte[]) tile).length);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return (Image) tile;
	}

	/**
	 * change the most tiles kept, dropping the oldest at once
	 */
	public final synchronized void setCacheSize(int size) {
		cacheSize = size;
		// size + 1 leaves at most size tiles but drops only off-screen ones. The loop then drops
		// the oldest even if they are on screen.
		makeRoom(size + 1);
		while (order.size() > size) {
			cache.remove(order.elementAt(0));
			order.removeElementAt(0);
		}
		// A larger cache can unblock next().
		notify();
	}

	/**
	 * end the thread after the current download
	 */
	public final synchronized void stopLoading() {
		running = false;
		notify();
	}

	/**
	 * download missing tiles until stopped
	 */
	public void run() {
		// Downloads outside the lock, so load, getImage and setCacheSize are not held up by the
		// network.
		String path;
		while ((path = next()) != null) {
			store(path, request(proxy, path));
			canvas.repaint();
		}
	}

	/**
	 * wait for a wanted tile that is missing and has room, or null when stopped
	 */
	private synchronized String next() {
		// A path is returned only if makeRoom can free a slot, possibly evicting off-screen tiles.
		// If on-screen tiles fill the cache, the thread waits for a refresh or a larger cache.
		while (running) {
			for (int i = 0; i < wanted.size(); i++) {
				String path = (String) wanted.elementAt(i);
				if (!cache.containsKey(path) && !failed.contains(path) && makeRoom(cacheSize)) {
					// Remembers which list this download serves; store compares by identity.
					asked = wanted;
					return path;
				}
			}
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * keep a downloaded tile, or remember that it failed since the last refresh
	 */
	private synchronized void store(String path, byte[] data) {
		try {
			// Checks room again, since wanted may have changed during the download.
			if (data != null && makeRoom(cacheSize)) {
				// Non-image data makes createImage throw, and the path is then recorded as failed.
				cache.put(path, lowMemory ? (Object) data : Image.createImage(data, 0, data.length));
				order.addElement(path);
				return;
			}
		} catch (IllegalArgumentException e) {
			// not an image
		}
		// a refresh during the download retries the path
		if (asked == wanted)
			failed.addElement(path);
	}

	/**
	 * drop the oldest tiles that are not on the screen until fewer than limit
	 * are kept; false if that is not possible
	 */
	private boolean makeRoom(int limit) {
		// Called only with the lock held. Scans oldest first and skips on-screen tiles. i advances
		// only past kept tiles, because a removal shifts the next tile to i.
		for (int i = 0; order.size() >= limit && i < order.size();) {
			Object path = order.elementAt(i);
			if (wanted.contains(path)) {
				i++;
			} else {
				order.removeElementAt(i);
				cache.remove(path);
			}
		}
		return order.size() < limit;
	}
}
