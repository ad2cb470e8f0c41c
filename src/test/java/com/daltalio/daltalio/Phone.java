package com.daltalio.daltalio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** DaltaLio started in MicroEmulator without a window, driven through its own commands. */
class Phone {
	DaltaLio midlet;

	Phone() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", DaltaLio.class.getName() });
		midlet = (DaltaLio) MIDletBridge.getCurrentMIDlet();
	}

	/** start the MIDlet again in the same emulator, which keeps the record stores */
	void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (DaltaLio) MIDletBridge.getCurrentMIDlet();
	}

	/** a field of the MIDlet or of another object */
	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) {
		try {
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
		midlet.commandAction((Command) get(command), (Displayable) get(screen));
	}

	/** labels of the commands on the current screen, in the order they were added */
	String commands() throws ReflectiveOperationException {
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		StringBuilder labels = new StringBuilder();
		for (Object command : (Vector<?>) getCommands.invoke(current()))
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
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
