package unnamed;

/**
 * Receives the answer of a ConfirmDialog, and holds the map modes and their
 * zoom limits.
 */
public interface DialogListener {
	/**
	 * map mode names: 0 is the map, 1 the satellite view
	 */
	String[] modeNames = { "xerite", "Peyk" };

	/**
	 * the highest zoom level of each mode, which shows the whole world. Zoom 0
	 * is the closest view.
	 */
	int[] sizeLimits = { 17, 17 };

	/**
	 * called when the user answers yes to the dialog
	 * 
	 * @param source
	 *            dialog that was confirmed
	 */
	void onConfirm(ConfirmDialog source);
}
