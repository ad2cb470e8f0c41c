package unnamed;

/**
 * A map location: its centre in microdegrees, its zoom level and its map mode.
 */
public class Area {
	/**
	 * east/west coordinate, in millionths of a degree
	 */
	public int longitude;

	/**
	 * north/south coordinate, in millionths of a degree
	 */
	public int latitude;

	/**
	 * zoom level, 0 being the closest view
	 */
	public int zoom;

	/**
	 * map mode, an index into DialogListener.modeNames
	 */
	public int mode;

	/**
	 * create an area from its centre, zoom and mode
	 */
	public Area(int longitude, int latitude, int zoom, int mode) {
		// No checks here: the values are kept as given, and MapCanvas.setZoom clamps the zoom only
		// when the area is selected.
		this.longitude = longitude;
		this.latitude = latitude;
		this.zoom = zoom;
		this.mode = mode;
	}
}
