package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * An alert shown for timeout milliseconds, after which nextScreen is shown.
 */
public class TimedAlert extends Alert {
	/**
	 * how long the alert is shown, in milliseconds
	 */
	public int timeout;

	/**
	 * display manager object
	 */
	public Display display;

	/**
	 * screen to show when the alert times out
	 */
	public Displayable nextScreen;

	/**
	 * create an empty alert
	 */
	public TimedAlert() {
		super("");
	}

	/**
	 * set the alert's message
	 */
	public final void setText(String text) {
		setString(text);
	}

	/**
	 * show the alert, after the screens that are already on their way, then
	 * nextScreen
	 */
	public final void show() {
		// timeout is read at each show. setTimeout accepts Alert.FOREVER or a positive value and
		// throws IllegalArgumentException otherwise.
		setTimeout(timeout);
		display.callSerially(new Runnable() {
			public final void run() {
				// setCurrent throws if nextScreen is itself an Alert.
				display.setCurrent(TimedAlert.this, nextScreen);
			}
		});
	}
}
