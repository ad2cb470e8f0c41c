package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

/**
 * Sends searches to the map site in a thread of its own and shows the results
 * in resultsList, result i at index i + 1 after a status line.
 */
public class SearchHandler implements Runnable {
	/**
	 * list that shows the results
	 */
	public List resultsList;

	/**
	 * names of the results
	 */
	public String[] resultNames = new String[0];

	/**
	 * locations of the results
	 */
	public Area[] resultAreas = new Area[0];

	/**
	 * map mode given to the results
	 */
	public int mode;

	/**
	 * zoom level given to the results
	 */
	public int zoom;

	/**
	 * what to search
	 */
	public String query = "";

	/**
	 * where to search
	 */
	public String location = "";

	/**
	 * display manager object
	 */
	private final Display display;

	/**
	 * all application settings
	 */
	private final Settings settings;

	/**
	 * server to send requests to, or null for the map site
	 */
	private Proxy proxy;

	/**
	 * set when a search is asked for
	 */
	private boolean searching;

	/**
	 * cleared to end the thread
	 */
	private boolean running = true;

	/**
	 * create the handler and start its thread
	 */
	public SearchHandler(Display display, Settings settings) {
		this.display = display;
		this.settings = settings;
		updateSettings();
		// resultsList is not set here; it must be assigned before the first search or reset.
		new Thread(this).start();
	}

	/**
	 * take over the proxy from the settings
	 */
	public final void updateSettings() {
		// The proxy is read at this call only; later settings changes need another call.
		proxy = settings.useProxy ? settings.proxy : null;
	}

	/**
	 * search for query near location
	 */
	public final synchronized void search() {
		// Several calls before the thread wakes merge into one search. A call made during a search
		// runs once more afterwards.
		searching = true;
		notify();
	}

	/**
	 * end the thread
	 */
	public final synchronized void stop() {
		running = false;
		notify();
	}

	/**
	 * forget the results
	 */
	public final void reset() {
		resultNames = new String[0];
		resultAreas = new Area[0];
		resultsList.deleteAll();
	}

	/**
	 * wait for a search, false when stopped
	 */
	private synchronized boolean waitForSearch() {
		// The loop also covers wakeups with nothing to do.
		while (running && !searching) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		searching = false;
		// Returns false once stopped, even with a search pending.
		return running;
	}

	/**
	 * run the searches until stopped
	 */
	public void run() {
		while (waitForSearch()) {
			byte[] reply;
			// query and location are read without the lock, as they stand when the thread gets
			// here.
			if (query.length() == 0) {
				tell("axtarmaq ucun soz yazin");
			} else if ((reply = request()) == null) {
				tell("axtarish alinmadi");
			} else {
				showResults(reply);
			}
		}
	}

	/**
	 * send the search, null when it failed
	 */
	private byte[] request() {
		try {
			// encode throws IOException only if UTF-8 is unsupported.
			return MapLoader.request(proxy, "search?q=" + encode(query) + "&near=" + encode(location));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * read the reply lines "latitude,longitude,name" into the results
	 */
	private void showResults(byte[] reply) {
		String text;
		try {
			text = new String(reply, "UTF-8");
		} catch (IOException e) {
			// Falls back to the platform's default encoding.
			text = new String(reply);
		}
		Vector names = new Vector();
		Vector areas = new Vector();
		// Lines split on '\n', and trim drops a trailing '\r'. The reply gives latitude first, so
		// the two substrings swap for Area, which takes longitude first. "40.4093,49.8671,Name"
		// gives longitude 49867100, latitude 40409300.
		for (int start = 0, end; start < text.length(); start = end + 1) {
			if ((end = text.indexOf('\n', start)) < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			int first = line.indexOf(',');
			int second = line.indexOf(',', first + 1);
			if (first < 0 || second < 0)
				continue;
			try {
				areas.addElement(new Area(Coords.parse(line.substring(first + 1, second), 6),
						Coords.parse(line.substring(0, first), 6), zoom, mode));
				// The name is added only after the area parses, so both vectors keep the same
				// length. The name may contain commas.
				names.addElement(line.substring(second + 1));
			} catch (NumberFormatException e) {
				// not a result line
			}
		}
		resultNames = new String[names.size()];
		resultAreas = new Area[areas.size()];
		names.copyInto(resultNames);
		areas.copyInto(resultAreas);
		resultsList.deleteAll();
		resultsList.append(query + ": " + resultNames.length + " tapildi", null);
		for (int i = 0; i < resultNames.length; i++)
			resultsList.append(resultNames[i], null);
		// The list still shows the status line, and the alert appears in front of it.
		if (resultNames.length == 0)
			tell("hec ne tapilmadi");
		else
			display.setCurrent(resultsList);
	}

	/**
	 * show a message in front of the results list, after the screens that
	 * are already on their way
	 */
	private void tell(String message) {
		final Alert alert = new Alert("axtar", message, null, AlertType.INFO);
		display.callSerially(new Runnable() {
			public final void run() {
				// After the alert, resultsList is shown.
				display.setCurrent(alert, resultsList);
			}
		});
	}

	/**
	 * URL-encode text as UTF-8
	 */
	private static String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// Only ASCII letters and digits pass. Everything else, including space and '-',
			// becomes %XX per UTF-8 byte, so a space is "%20".
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9')
				encoded.append((char) b);
			else
				encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4))
						.append("0123456789ABCDEF".charAt(b & 15));
		}
		return encoded.toString();
	}
}
