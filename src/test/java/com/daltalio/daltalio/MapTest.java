/*
 * Drives the map canvas of a DaltaLio instance run headless by Phone, against one MapSite server
 * started per class on a free port. Each test gets a new Phone routed to that server through the
 * proxy settings. It presses the MIDlet's commands by field name, then reads back canvas fields
 * and the tile paths queued in the loader's wanted vector.
 */
package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Area;
import unnamed.MapCanvas;

public class MapTest {
	static int port;
	Phone phone;

	@BeforeClass
	public static void startSite() throws Exception {
		// Phone.mapSite returns only once the port accepts connections, and the process ends with
		// the JVM, so every test in the class shares it.
		port = Phone.mapSite();
	}

	@Before
	public void start() {
		phone = new Phone();
		// Empty user and password work because this server was started without a login, so it
		// never answers 407.
		phone.useProxy(port, "", "");
	}

	MapCanvas canvas() {
		// The canvas is read from the MIDlet's field on each call, so assertions see the object it
		// holds now.
		return phone.get("mapCanvas");
	}

	@Test
	public void tilesFromTheStandInAreDrawn() throws Exception {
		// Passes once a fresh paint's centre pixel has the mode-0 tile colour; it fails with
		// "timed out" after 200 tries 50 ms apart.
		phone.tilesDrawn();
	}

	@Test
	public void peykSwitchesToSatelliteAndBack() throws Exception {
		phone.press("setSatelliteCommand", "mapCanvas");
		assertEquals(1, canvas().mode);
		// Only the first label changes with the mode: setSatelliteCommand swaps Peyk for xerite,
		// and setMapCommand swaps it back.
		assertEquals("xerite Boyutme Erazi axtar koklenme Haqqinda Cix", phone.commands("mapCanvas"));
		phone.press("setMapCommand", "mapCanvas");
		assertEquals(0, canvas().mode);
		assertEquals("Peyk Boyutme Erazi axtar koklenme Haqqinda Cix", phone.commands("mapCanvas"));
	}

	@Test
	public void boyutmeZoomsInOutAndToTheGaugeLevel() throws Exception {
		List sizeList = phone.get("sizeList");
		int zoom = canvas().zoom;
		// Entry 0 lowers the zoom by one, entry 1 raises it by one, and entry 2 opens sizeForm,
		// whose gauge sets the zoom directly.
		sizeList.setSelectedIndex(0, true);
		phone.press("selectCommand", "sizeList");
		assertEquals(zoom - 1, canvas().zoom);
		sizeList.setSelectedIndex(1, true);
		phone.press("selectCommand", "sizeList");
		assertEquals(zoom, canvas().zoom);
		sizeList.setSelectedIndex(2, true);
		phone.press("selectCommand", "sizeList");
		Gauge gauge = phone.get("sizeGauge");
		assertEquals(17, gauge.getMaxValue());
		gauge.setValue(9);
		phone.press("okCommand", "sizeForm");
		assertEquals(9, canvas().zoom);
		sizeList.setSelectedIndex(0, true);
		// Twelve steps down from level 9 would reach -3, yet the zoom ends at 0, so stepping down
		// stops at the lowest level.
		for (int i = 0; i < 12; i++)
			phone.press("selectCommand", "sizeList");
		assertEquals(0, canvas().zoom);
	}

	/** the startup area, Baku at zoom 6, is tile 1307/564; at zoom 16 tile 1/0 */
	@Test
	public void coordinatesGiveTilesAndPanningMovesTheCentre() throws Exception {
		Area start = canvas().getCurrentArea();
		Vector<?> wanted = Phone.get(phone.midlet.mapLoader, "wanted");
		assertEquals("tile?mode=0&zoom=6&x=1307&y=563", wanted.firstElement());
		((ChoiceGroup) phone.get("directionChoice")).setSelectedIndex(0, true);
		// With the first directionChoice entry selected, saving the proxy form moves the first
		// queued tile from y 563 to y 564.
		phone.press("saveCommand", "proxyForm");
		wanted = Phone.get(phone.midlet.mapLoader, "wanted");
		assertEquals("tile?mode=0&zoom=6&x=1307&y=564", wanted.firstElement());

		// keyPressed is reached by reflection and given the key codes the canvas itself maps to
		// RIGHT and UP, as a key event would.
		Method keyPressed = MapCanvas.class.getDeclaredMethod("keyPressed", int.class);
		keyPressed.setAccessible(true);
		keyPressed.invoke(canvas(), canvas().getKeyCode(Canvas.RIGHT));
		keyPressed.invoke(canvas(), canvas().getKeyCode(Canvas.UP));
		Area moved = canvas().getCurrentArea();
		// One RIGHT plus one UP shifts the centre by 43945 in longitude and 21972 in latitude.
		assertEquals(start.longitude + 43945, moved.longitude);
		assertEquals(start.latitude + 21972, moved.latitude);

		// After setZoom, refresh makes the loader queue tiles again; at zoom 16 the first wanted
		// tile is x 1, y 0.
		canvas().setZoom(16);
		canvas().refresh();
		wanted = Phone.get(phone.midlet.mapLoader, "wanted");
		assertEquals("tile?mode=0&zoom=16&x=1&y=0", wanted.firstElement());
	}
}
