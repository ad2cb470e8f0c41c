/*
 * Starts DaltaLio in a new headless Phone for the screen and pause/resume tests, and checks the
 * Coords fixed-point conversions on their own.
 */
package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.Coords;

public class StartTest {
	@Test
	public void startOpensTheMapWithItsCommandsAndAbout() throws Exception {
		Phone phone = new Phone();
		// Polls until the map canvas is the displayed screen, failing after about ten seconds.
		phone.shows("mapCanvas");
		assertEquals("Peyk Boyutme Erazi axtar koklenme Haqqinda Cix", phone.commands("mapCanvas"));
		phone.press("aboutCommand", "mapCanvas");
		phone.shows("aboutForm");
		phone.press("backCommand", "aboutForm");
		phone.shows("mapCanvas");
	}

	@Test
	public void resumeAfterPauseKeepsTheScreensAndTheLoader() throws Exception {
		Phone phone = new Phone();
		Thread loader = phone.midlet.mapLoader;
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
		// Pause and start go through the emulator's MIDletAccess, and afterwards the loader must
		// be the same thread object.
		access.pauseApp();
		access.startApp();
		assertSame(loader, phone.midlet.mapLoader);
		assertEquals(3, ((List) phone.get("areaList")).size());
	}

	@Test
	public void coordsFormatAndParse() {
		assertEquals("-0.500000", Coords.format(-500000, 6));
		assertEquals("49.867100", Coords.format(49867100, 6));
		// parse scales by 10^6: 1.5 gives 1500000. Digits past the sixth decimal are cut, so
		// -1.23456789 gives -1234567, not -1234568.
		assertEquals(1500000, Coords.parse("1.5", 6));
		assertEquals(-1234567, Coords.parse(" -1.23456789", 6));
		assertEquals(-500000, Coords.parse("-.5", 6));
		assertEquals(42000000, Coords.parse("42", 6));
		// Each of these must throw NumberFormatException: empty text, a sign or point alone,
		// letters, a second point, a comma, and trailing letters.
		for (String invalid : new String[] { "", "-", ".", "abc", "1.2.3", "1,5", "4x" })
			try {
				Coords.parse(invalid, 6);
				fail(invalid);
			} catch (NumberFormatException e) {
				// told
			}
	}
}
