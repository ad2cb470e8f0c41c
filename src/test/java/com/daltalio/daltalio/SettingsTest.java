/*
 * Checks the proxy and cache settings form against a MapSite server that demands a Basic login,
 * with the JVM's HTTP proxy pointed at that server. Each test gets a new Phone from the field
 * initializer. Tests read the MIDlet's settings object and the loader's fields by reflection to
 * tell what Save, Cancel or Load defaults stored. The last test exits the MIDlet, waits for its
 * loader and search threads to end, then restarts it in the same emulator to read the saved
 * settings back.
 */
package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Settings;

public class SettingsTest {
	static int port;
	/**
	 * A field initializer runs once per test instance, so each test starts a new emulator with
	 * empty in-memory record stores.
	 */
	Phone phone = new Phone();

	@BeforeClass
	public static void startSite() throws Exception {
		// Given a login, the server answers 407 to every request lacking the matching
		// Proxy-Authorization header.
		port = Phone.mapSite("ali:gizli");
		// JDK 17 drops a Proxy-Authorization header that is set on a direct connection, so the
		// emulator's HTTP goes to the stand-in as the JVM's proxy, which keeps the header the
		// MIDlet sets, as a phone sends it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		// The JVM's default exclusion list skips the proxy for the loopback host; an empty list
		// sends those requests through it too.
		System.setProperty("http.nonProxyHosts", "");
	}


	/** the search thread that the MIDlet started after this loader, once it runs */
	static Thread searchThread(Thread loader) {
		// Picks a thread created after the loader, judged by a higher thread id, whose stack is
		// inside unnamed.SearchHandler; gives null until such a thread runs.
		return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getId() > loader.getId()
				&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals("unnamed.SearchHandler")))
				.map(Map.Entry::getKey).findFirst().orElse(null);
	}

	@Test
	public void proxyLoginGetsTilesAndAWrongPasswordNone() throws Exception {
		// With the wrong password every tile request gets 407; the test waits until four of them
		// sit in the loader's failed vector.
		phone.useProxy(port, "ali", "sehv");
		Phone.waitFor(() -> ((Vector<?>) Phone.get(phone.midlet.mapLoader, "failed")).size() == 4);
		// No tile was drawn, so the centre pixel is white rather than the tile colour.
		assertEquals(0xFFFFFF, phone.centerPixel());
		phone.useProxy(port, "ali", "gizli");
		phone.tilesDrawn();
	}

	@Test
	public void cacheGaugeKeepsItsMinimumAndOnlySaveStores() throws Exception {
		Settings settings = phone.get("settings");
		phone.press("settingsCommand", "mapCanvas");
		Gauge cache = phone.get("cacheSizeGauge");
		cache.setValue(1);
		// Setting a Gauge's value in code does not notify its listener, so itemStateChanged is
		// called by hand.
		phone.midlet.itemStateChanged(cache);
		// The listener raises the value 1 back up to the settings' minimum.
		assertEquals(settings.minCacheSize, cache.getValue());
		cache.setValue(7);
		((TextField) phone.get("proxyServerField")).setString("127.0.0.1");
		// Cancel discards both edits: the host keeps its default and the cache size stays 4, not
		// 7.
		phone.press("cancelCommand", "proxyForm");
		assertEquals("203.0.113.1", settings.proxy.host);
		assertEquals(4, settings.cacheSize);

		phone.useProxy(port, "ali", "gizli");
		phone.press("settingsCommand", "mapCanvas");
		// Load defaults refills only the form, showing the default host with the proxy off, while
		// the settings keep the saved host and proxy on.
		phone.press("loadDefaultsCommand", "proxyForm");
		assertEquals("203.0.113.1", ((TextField) phone.get("proxyServerField")).getString());
		assertFalse(((ChoiceGroup) phone.get("proxyStatusChoice")).isSelected(0));
		assertEquals("127.0.0.1", settings.proxy.host);
		assertTrue(settings.useProxy);
	}

	@Test
	public void anEmptyPortIsToldAndSavesNothing() throws Exception {
		Settings settings = phone.get("settings");
		phone.press("settingsCommand", "mapCanvas");
		((ChoiceGroup) phone.get("proxyStatusChoice")).setSelectedIndex(0, true);
		((TextField) phone.get("proxyServerField")).setString("127.0.0.1");
		((TextField) phone.get("proxyPortField")).setString("");
		// An empty port makes Save show invalidInputAlert and store nothing, so useProxy, host and
		// port stay at false, the default host and 8799.
		phone.press("saveCommand", "proxyForm");
		phone.shows("invalidInputAlert");
		assertEquals("false 203.0.113.1 8799", settings.useProxy + " " + settings.proxy.host + " " + settings.proxy.port);
	}

	@Test
	public void exitEndsTheThreadsAndTheSettingsComeBack() throws Exception {
		phone.useProxy(port, "ali", "gizli");
		phone.press("settingsCommand", "mapCanvas");
		((ChoiceGroup) phone.get("cacheModeChoice")).setSelectedIndex(0, true);
		((Gauge) phone.get("cacheSizeGauge")).setValue(6);
		phone.press("saveCommand", "proxyForm");
		// Save hands the cache size on to the loader's cacheSize field.
		assertEquals(6, (int) Phone.get(phone.midlet.mapLoader, "cacheSize"));
		// Waits for the search thread to appear, then keeps a reference so its end can be checked
		// after exit.
		Phone.waitFor(() -> searchThread(phone.midlet.mapLoader) != null);
		Thread search = searchThread(phone.midlet.mapLoader);
		phone.press("exitCommand", "mapCanvas");
		DaltaLio first = phone.midlet;
		// The first MIDlet counts as ended once the bridge's current MIDlet is another object. The
		// loader is checked dead right then, while the search thread is given time to finish.
		Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != first);
		assertFalse(first.mapLoader.isAlive());
		Phone.waitFor(() -> !search.isAlive());

		// restart keeps the record stores, so the new MIDlet reads the settings saved before exit:
		// cacheModeChoice entry 0 gives lowMemory false, and the cache size is 6.
		phone.restart();
		Settings settings = phone.get("settings");
		assertEquals("127.0.0.1 " + port + " ali gizli true false 6", settings.proxy.host + " " + settings.proxy.port + " "
				+ settings.proxy.user + " " + settings.proxy.password + " " + settings.useProxy + " " + settings.lowMemory
				+ " " + settings.cacheSize);
		// Tiles load again through the restored proxy login.
		phone.tilesDrawn();
	}
}
