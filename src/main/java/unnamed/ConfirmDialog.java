package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A screen that asks a yes/no question. Both answers go back to returnScreen,
 * yes also tells the listener.
 */
public class ConfirmDialog extends Form implements CommandListener {
	/**
	 * display manager object
	 */
	public Display display;

	/**
	 * screen to show after the answer
	 */
	public Displayable returnScreen;

	/**
	 * told when the user answers yes
	 */
	public DialogListener listener;

	/**
	 * the question
	 */
	private final StringItem messageItem = new StringItem("", "");

	/**
	 * The OK and BACK types let the device put the two answers on its usual keys. Priority 0 lists
	 * yes first.
	 */
	private final Command yesCommand = new Command("beli", Command.OK, 0);

	private final Command noCommand = new Command("xeyr", Command.BACK, 1);

	/**
	 * create an empty dialog
	 */
	public ConfirmDialog() {
		// Untitled; setMessage supplies the question.
		super("");
		append(messageItem);
		addCommand(yesCommand);
		addCommand(noCommand);
		setCommandListener(this);
	}

	/**
	 * set the question to ask
	 */
	public final void setMessage(String message) {
		messageItem.setText(message);
	}

	/**
	 * show the dialog
	 */
	public final void show() {
		display.setCurrent(this);
	}

	/**
	 * go back to returnScreen, and tell the listener of a yes
	 */
	public final void commandAction(Command command, Displayable current) {
		// The screen is switched back before the listener runs, so a listener that shows another
		// screen wins.
		display.setCurrent(returnScreen);
		if (command == yesCommand)
			listener.onConfirm(this);
	}
}
