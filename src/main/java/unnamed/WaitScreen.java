package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * A form without commands, shown while the application is busy.
 */
public class WaitScreen {
	/**
	 * the form shown, filled by the caller
	 */
	public final Form form;

	/**
	 * display manager object
	 */
	public Display display;

	/**
	 * create the wait screen with its title
	 */
	public WaitScreen(String title) {
		form = new Form(title);
	}

	/**
	 * show the wait screen
	 */
	public final void show() {
		// display must be set first. The form has no commands, so it stays until other code shows
		// another screen.
		display.setCurrent(form);
	}
}
