/*
 * Runs searches through the map's search form against a MapSite server whose /search answers from
 * its place list. It checks the results list and its view, info, save and new-search commands,
 * plus the alerts for a blank query and an unreachable proxy. Each test starts a new Phone routed
 * through the server. The server's log file, one line per request, shows how many searches were
 * sent.
 */
package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Area;
import unnamed.MapCanvas;
import unnamed.Settings;

public class SearchTest {
	static int port;
	Phone phone;

	@BeforeClass
	public static void startSite() throws Exception {
		port = Phone.mapSite();
	}

	@Before
	public void start() {
		phone = new Phone();
		phone.useProxy(port, "", "");
	}

	void search(String what) {
		// The same searchCommand opens searchForm from the map and, pressed on searchForm, sends
		// the query.
		phone.press("searchCommand", "mapCanvas");
		((TextField) phone.get("queryField")).setString(what);
		phone.press("searchCommand", "searchForm");
	}

	/** wait for an alert with this text */
	void told(String text) throws Exception {
		// Polls until the displayed screen is an Alert with exactly this text, failing after about
		// ten seconds.
		Phone.waitFor(() -> {
			Displayable shown = phone.current();
			return shown instanceof Alert && text.equals(((Alert) shown).getString());
		});
	}

	@Test
	public void resultsCanBeViewedShownSavedAndCleared() throws Exception {
		search("xan");
		phone.shows("resultsList");
		List results = phone.get("resultsList");
		// Three rows come back for xan; only rows 1 and 2 are checked by name.
		assertEquals(3, results.size());
		assertEquals("Xan Sarayi", results.getString(1));
		assertEquals("Xan Bagi", results.getString(2));

		results.setSelectedIndex(1, true);
		phone.press("viewCommand", "resultsList");
		Area view = ((MapCanvas) phone.get("mapCanvas")).getCurrentArea();
		// Viewing a result centres the map on its coordinates in millionths of a degree, at zoom
		// 4.
		assertEquals(47193600, view.longitude);
		assertEquals(41205500, view.latitude);
		assertEquals(4, view.zoom);

		phone.press("viewInfoCommand", "resultsList");
		phone.shows("areaForm");
		assertEquals("Xan Sarayi", ((StringItem) phone.get("areaNameItem")).getText());

		phone.press("saveCommand", "resultsList");
		phone.shows("editForm");
		phone.press("saveCommand", "editForm");
		Settings settings = phone.get("settings");
		// Saving the edit form stores the result after the first stored area, so it sits at index
		// 1 and the count reads 2.
		assertEquals(2, settings.areas.count);
		assertEquals("bashlangic", settings.areas.names[0]);
		assertEquals("Xan Sarayi", settings.areas.names[1]);

		phone.press("newSearchCommand", "resultsList");
		phone.shows("searchForm");
		// newSearchCommand empties the same list object read above and returns to searchForm.
		assertEquals(0, results.size());
	}

	static long searchesSent() throws Exception {
		// MapSite prints one line per request, so lines naming /search count the searches it
		// received.
		return Files.lines(Paths.get("target/mapsite-" + port + ".log")).filter(line -> line.contains("/search")).count();
	}

	@Test
	public void emptyQueryAndFailedRequestAreTold() throws Exception {
		long searches = searchesSent();
		search("  ");
		told("axtarmaq ucun soz yazin");
		// A blank query is refused before any request is made, so the count is unchanged.
		assertEquals(searches, searchesSent());
		// The port freePort has just released is expected to have no listener, so the search
		// request fails and the failure alert shows.
		phone.useProxy(Phone.freePort(), "", "");
		search("xan");
		told("axtarish alinmadi");
	}
}
