/*
 * Tests the area list by driving a simulated phone: they press commands on named screens, type
 * into named fields, then check the settings, the area list and the map view. Saved area i shows
 * at list index i + 2, after "new area" at 0 and "current" at 1. So the startup entry sits at 2
 * and the first added area at 3. JUnit builds a fresh instance, and with it a fresh Phone, for
 * each test.
 */
package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.Area;
import unnamed.ConfirmDialog;
import unnamed.MapCanvas;
import unnamed.Settings;

public class AreasTest {
	Phone phone = new Phone();

	List areaList() {
		return phone.get("areaList");
	}

	Settings settings() {
		return phone.get("settings");
	}

	Area view() {
		return ((MapCanvas) phone.get("mapCanvas")).getCurrentArea();
	}

	/**
	 * The selection is set first, because the pressed command acts on the list's selected index.
	 */
	void select(int index, String command) {
		areaList().setSelectedIndex(index, true);
		phone.press(command, "areaList");
	}

	void type(String field, String text) {
		((TextField) phone.get(field)).setString(text);
	}

	/** Indikini saxla, then save the editor as a satellite area at zoom 3 */
	void addArea(String name, String east, String north) {
		phone.press("saveCurrentCommand", "areaList");
		type("nameField", name);
		type("eastField", east);
		type("northField", north);
		((ChoiceGroup) phone.get("modeChoice")).setSelectedIndex(1, true);
		phone.press("saveCommand", "editForm");
	}

	String text(String item) {
		return ((StringItem) phone.get(item)).getText();
	}

	@Test
	public void savedAreaIsListedAndSelectMovesTheMap() throws Exception {
		// Coords.parse with 6 decimals pads "10.5" to 10500000 and "-20.25" to -20250000.
		addArea("Ev", "10.5", "-20.25");
		assertEquals(2, settings().areas.count);
		// Index 3 is saved entry 1, since entry 0 is the startup area.
		assertEquals("Ev", areaList().getString(3));
		select(3, "selectCommand");
		Area view = view();
		assertEquals(10500000, view.longitude);
		assertEquals(-20250000, view.latitude);
		assertEquals(6, view.zoom);
		assertEquals(1, view.mode);
		assertEquals("xerite Boyutme Erazi axtar koklenme Haqqinda Cix", phone.commands("mapCanvas"));
	}

	@Test
	public void infoOnCurrentAndSavedAreasWarningOnNew() throws Exception {
		select(1, "infoCommand");
		phone.shows("areaForm");
		// The current view still holds the startup area. Its microdegrees are formatted with 6
		// decimals, so 49867100 becomes "49.867100". "6/17" is the zoom over the mode's size
		// limit.
		assertEquals("indiki 49.867100 E 40.409300 N 6/17 xerite", text("areaNameItem") + " " + text("eastItem")
				+ " " + text("northItem") + " " + text("sizeLevelItem") + " " + text("modeItem"));
		addArea("Ev", "-3.5", "-0.25");
		select(3, "infoCommand");
		// Negative values lose their sign and take W or S instead, so -3500000 reads "3.500000 W".
		assertEquals("Ev 3.500000 W 0.250000 S Peyk", text("areaNameItem") + " " + text("eastItem")
				+ " " + text("northItem") + " " + text("modeItem"));
		select(0, "infoCommand");
		phone.shows("warningAlert");
	}

	@Test
	public void editRenamesMovesRejectsBadCoordinatesAndViews() throws Exception {
		addArea("Ev", "1", "2");
		select(3, "editCommand");
		phone.shows("editForm");
		assertEquals("Ev", ((TextField) phone.get("nameField")).getString());
		type("nameField", "Is");
		type("eastField", "5.5");
		phone.press("saveCommand", "editForm");
		assertEquals("Is", areaList().getString(3));
		assertEquals("Is", settings().areas.names[1]);
		assertEquals(5500000, settings().areas.locations[1].longitude);

		// The comma is not a digit, so Coords.parse throws and the stored longitude keeps 5500000.
		type("eastField", "5,5");
		phone.press("saveCommand", "editForm");
		phone.shows("invalidInputAlert");
		assertEquals(5500000, settings().areas.locations[1].longitude);

		type("eastField", "-7.25");
		phone.press("viewCommand", "editForm");
		assertEquals(-7250000, view().longitude);
		assertEquals(1, view().mode);

		// Index 2 is the startup entry; saving an edit to it leaves its name unchanged.
		select(2, "editCommand");
		type("nameField", "X");
		phone.press("saveCommand", "editForm");
		assertEquals("bashlangic", settings().areas.names[0]);
		assertEquals("bashlangic", areaList().getString(2));
	}

	@Test
	public void deleteAsksFirstAndFixedEntriesWarn() throws Exception {
		addArea("A", "1", "1");
		addArea("B", "2", "2");
		ConfirmDialog dialog = phone.get("confirmDialog");
		select(3, "deleteCommand");
		phone.shows("confirmDialog");
		// The dialog's private commands are fetched by field name and invoked directly, as a press
		// on the form would.
		dialog.commandAction((Command) Phone.get(dialog, "noCommand"), dialog);
		phone.shows("areaList");
		assertEquals(3, settings().areas.count);
		select(3, "deleteCommand");
		dialog.commandAction((Command) Phone.get(dialog, "yesCommand"), dialog);
		assertEquals(2, settings().areas.count);
		assertEquals("B", settings().areas.names[1]);
		// Four rows remain: the two fixed rows, the startup entry and area B.
		assertEquals(4, areaList().size());
		assertEquals("B", areaList().getString(3));
		// Indices 0 to 2 (new, current, startup) cannot be deleted; each attempt warns and leaves
		// the list at four rows.
		for (int fixed = 0; fixed < 3; fixed++) {
			phone.press("backCommand", "areaList");
			phone.shows("mapCanvas");
			select(fixed, "deleteCommand");
			phone.shows("warningAlert");
			assertEquals(4, areaList().size());
		}
	}

	@Test
	public void startupFromViewOrSavedAreaOpensThereAfterExit() throws Exception {
		phone.press("setSatelliteCommand", "mapCanvas");
		select(1, "startupCommand");
		assertEquals(1, settings().areas.locations[0].mode);
		addArea("Ev", "10", "20");
		select(3, "startupCommand");
		// Choosing the startup entry as its own startup only warns, so the area Ev stays the
		// startup location.
		select(2, "startupCommand");
		phone.shows("warningAlert");
		phone.press("exitCommand", "mapCanvas");
		DaltaLio first = phone.midlet;
		// The restart waits until the emulator no longer runs the first MIDlet, so it reads the
		// settings that the exit saved.
		Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != first);
		phone.restart();
		assertEquals(10000000, view().longitude);
		assertEquals(20000000, view().latitude);
		assertEquals("Ev", areaList().getString(3));
		assertEquals("bashlangic", areaList().getString(2));
	}
}
