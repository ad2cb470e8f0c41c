package com.daltalio.daltalio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** DaltaLio started in MicroEmulator without a window, driven through its own commands. */
class Phone {
	DaltaLio midlet;

	/** a new emulator with empty record stores; the MIDlet of an earlier one ends first */
	Phone() {
		// Only one DaltaLio should be current, so the MIDlet left by an earlier test is ended
		// first.
		if (MIDletBridge.getCurrentMIDlet() instanceof DaltaLio)
			MIDletBridge.getCurrentMIDlet().notifyDestroyed();
		// The system class loader lets the test cast to DaltaLio and read its fields. In-memory
		// record stores make every new Phone start with empty settings.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", DaltaLio.class.getName() });
		midlet = (DaltaLio) MIDletBridge.getCurrentMIDlet();
	}

	/** start the MIDlet again in the same emulator, which keeps the record stores */
	void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Read again, because the restarted MIDlet is now the current one.
		midlet = (DaltaLio) MIDletBridge.getCurrentMIDlet();
	}

	/** start the map site's stand-in as the README says, on a free port, ended with the JVM */
	static int mapSite(String... login) throws Exception {
		int port = freePort();
		// The paths are relative, so tests must run from the project root, where stubs and target
		// are.
		java.util.List<String> command = new ArrayList<>(Arrays.asList("java", "stubs/MapSite.java", "" + port));
		command.addAll(Arrays.asList(login));
		// MapSite prints every request. SearchTest counts the /search lines in this log.
		Process site = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/mapsite-" + port + ".log")).start();
		// The site is a separate process, so without this hook it would outlive the tests.
		Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
		// The site is ready once a connection to its port succeeds.
		waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		return port;
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** koklenme: proxy on at 127.0.0.1, then Yadda saxla */
	void useProxy(int port, String user, String password) {
		press("settingsCommand", "mapCanvas");
		((ChoiceGroup) get("proxyStatusChoice")).setSelectedIndex(0, true);
		((TextField) get("proxyServerField")).setString("127.0.0.1");
		((TextField) get("proxyPortField")).setString("" + port);
		((TextField) get("proxyUserField")).setString(user);
		((TextField) get("proxyPasswordField")).setString(password);
		press("saveCommand", "proxyForm");
	}

	/** wait until the canvas draws the stand-in's map tile at its centre */
	void tilesDrawn() throws InterruptedException {
		waitFor(() -> {
			try {
				// 0xF2EFE9 is the mode 0 fill colour of MapSite's tiles, so a match means a tile
				// is painted at the centre.
				return centerPixel() == 0xF2EFE9;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** the colour of the map canvas's centre pixel, as it paints now */
	int centerPixel() throws ReflectiveOperationException {
		Canvas canvas = get("mapCanvas");
		// The canvas paints into an offscreen image, and paint is called by reflection because it
		// is not public.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
		// The alpha byte is dropped so the value compares with a plain 0xRRGGBB colour.
		return pixel[0] & 0xffffff;
	}

	/** a field of the MIDlet or of another object */
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
			// Only fields declared on the runtime class itself are found. An inherited field gives
			// an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	<T> T get(String name) {
		return get(midlet, name);
	}

	/** the user gives a command on a screen, both named by the MIDlet's fields */
	void press(String command, String screen) {
		// commandAction is called directly on the test's thread, as if the user had chosen the
		// command.
		midlet.commandAction((Command) get(command), (Displayable) get(screen));
	}

	/** labels of the commands on a screen, in the order they were added */
	String commands(String screen) throws ReflectiveOperationException {
		// getCommands is not public on Displayable, so it is reached by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		StringBuilder labels = new StringBuilder();
		for (Object command : (Vector<?>) getCommands.invoke(get(screen)))
			labels.append(((Command) command).getLabel()).append(' ');
		return labels.toString().trim();
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** wait until the screen in the MIDlet's field is shown */
	void shows(String screen) throws InterruptedException {
		waitFor(() -> current() == get(screen));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 50 ms give about ten seconds. The condition is checked once more after the
		// last sleep.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
