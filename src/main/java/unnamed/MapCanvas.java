package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.daltalio.daltalio.DaltaLio;

/**
 * Draws the map tiles around the centre and pans with the joystick. The world
 * at a zoom is a square of 256 pixel tiles, 2 ^ (sizeLimits[mode] - zoom) on a
 * side, with longitude and latitude spread evenly over it.
 */
public class MapCanvas extends Canvas {
	/**
	 * size of a tile in pixels
	 */
	private static final int TILE_SIZE = 256;

	/**
	 * how far one joystick press moves the map, in pixels
	 */
	private static final int PAN_STEP = 64;

	/**
	 * current map mode
	 */
	public int mode;

	/**
	 * current zoom level
	 */
	public int zoom;

	/**
	 * east/west coordinate of the centre, in microdegrees
	 */
	private int longitude;

	/**
	 * north/south coordinate of the centre, in microdegrees
	 */
	private int latitude;

	/**
	 * whether the centre tile is asked for first
	 */
	private boolean loadFromCenter;

	/**
	 * all application settings
	 */
	private final Settings settings;

	/**
	 * the application, which holds the map loader
	 */
	private final DaltaLio midlet;

	/**
	 * open the canvas on the startup area
	 */
	public MapCanvas(Settings settings, DaltaLio midlet) {
		this.settings = settings;
		this.midlet = midlet;
		Area start = settings.areas.locations[0];
		setCenter(start.longitude, start.latitude);
		mode = start.mode;
		// Called after mode is set, since the clamp reads sizeLimits[mode].
		setZoom(start.zoom);
		// Tiles that can touch the screen at any offset, counting a partial tile at each edge. A
		// 240 x 320 screen gives ((240 + 511) / 256) * ((320 + 511) / 256) = 2 * 3 = 6.
		settings.minCacheSize = ((getWidth() + 2 * TILE_SIZE - 1) / TILE_SIZE)
				* ((getHeight() + 2 * TILE_SIZE - 1) / TILE_SIZE);
	}

	/**
	 * width and height of the world in pixels
	 */
	static long worldSize(int mode, int zoom) {
		// At zoom = sizeLimits[mode] the world is a single tile, and each closer level doubles the
		// side. Zoom 6 with limit 17 gives 256 << 11 = 524288 pixels.
		return (long) TILE_SIZE << (DialogListener.sizeLimits[mode] - zoom);
	}

	/**
	 * world pixel column of a longitude
	 */
	static long pixelX(int longitude, int mode, int zoom) {
		// Shifts -180..180 degrees to 0..360 before scaling. The long arithmetic keeps the product
		// from overflowing.
		return (longitude + 180000000L) * worldSize(mode, zoom) / 360000000L;
	}

	/**
	 * world pixel row of a latitude
	 */
	static long pixelY(int latitude, int mode, int zoom) {
		// Rows grow southward: latitude 90 degrees is row 0.
		return (90000000L - latitude) * worldSize(mode, zoom) / 180000000L;
	}

	/**
	 * request path of a tile, or null for a row outside the world. Columns
	 * wrap around.
	 */
	private String tilePath(long x, long y) {
		long side = worldSize(mode, zoom) / TILE_SIZE;
		if (y < 0 || y >= side)
			return null;
		// Columns wrap, including negative ones: -1 with a side of 4 becomes 3.
		return "tile?mode=" + mode + "&zoom=" + zoom + "&x=" + ((x % side + side) % side) + "&y=" + y;
	}

	/**
	 * start loading the tiles with the current settings
	 */
	public final void init() {
		applySettings();
		refresh();
	}

	/**
	 * take over load order and cache mode from the settings
	 */
	public final void applySettings() {
		loadFromCenter = settings.loadFromCenter;
		midlet.mapLoader.lowMemory = settings.lowMemory;
	}

	/**
	 * ask the loader for the tiles on the screen and repaint
	 */
	public final void refresh() {
		// Screen origin in world pixels. It can be negative or beyond the world near the edges.
		long left = pixelX(longitude, mode, zoom) - getWidth() / 2;
		long top = pixelY(latitude, mode, zoom) - getHeight() / 2;
		Vector paths = new Vector();
		// Here >> 8 divides by TILE_SIZE, rounding toward minus infinity, so a left edge of -10
		// gives column -1 where / would give 0.
		for (long y = top >> 8; y <= (top + getHeight() - 1) >> 8; y++)
			for (long x = left >> 8; x <= (left + getWidth() - 1) >> 8; x++)
				if (tilePath(x, y) != null)
					paths.addElement(tilePath(x, y));
		String center = tilePath(pixelX(longitude, mode, zoom) >> 8, pixelY(latitude, mode, zoom) >> 8);
		// removeElement succeeds only if the centre tile is on screen and inside the world. It is
		// then moved to the front.
		if (loadFromCenter && paths.removeElement(center))
			paths.insertElementAt(center, 0);
		// Replaces the loader's wanted list, so tiles off this screen become evictable.
		midlet.mapLoader.load(paths);
		repaint();
	}

	/**
	 * draw the loaded tiles, and a frame where a tile is still missing
	 */
	protected void paint(Graphics g) {
		long left = pixelX(longitude, mode, zoom) - getWidth() / 2;
		long top = pixelY(latitude, mode, zoom) - getHeight() / 2;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (long y = top >> 8; y <= (top + getHeight() - 1) >> 8; y++)
			for (long x = left >> 8; x <= (left + getWidth() - 1) >> 8; x++) {
				int screenX = (int) (x * TILE_SIZE - left);
				int screenY = (int) (y * TILE_SIZE - top);
				String path = tilePath(x, y);
				// In low memory mode this decodes the PNG on every paint.
				Image tile = (path == null) ? null : midlet.mapLoader.getImage(path);
				if (tile != null) {
					g.drawImage(tile, screenX, screenY, Graphics.TOP | Graphics.LEFT);
				} else if (path != null) {
					g.setColor(0x808080);
					g.drawRect(screenX, screenY, TILE_SIZE - 1, TILE_SIZE - 1);
					g.drawString("yuklenir..", screenX + TILE_SIZE / 2, screenY
							+ TILE_SIZE / 2, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
	}

	/**
	 * pan the map with the joystick
	 */
	protected void keyPressed(int keyCode) {
		int dx = 0, dy = 0;
		switch (getGameAction(keyCode)) {
		case UP:
			dy = -PAN_STEP;
			break;
		case DOWN:
			dy = PAN_STEP;
			break;
		case LEFT:
			dx = -PAN_STEP;
			break;
		case RIGHT:
			dx = PAN_STEP;
			break;
		default:
			return;
		}
		long world = worldSize(mode, zoom);
		// One press is PAN_STEP pixels, turned into microdegrees at this zoom. At 524288 pixels,
		// 64 * 360000000 / 524288 = 43945. Latitude is subtracted because rows grow southward. The
		// centre is neither wrapped nor clamped.
		setCenter((int) (longitude + dx * 360000000L / world),
				(int) (latitude - dy * 180000000L / world));
		refresh();
	}

	/**
	 * move the centre of the map
	 */
	public final void setCenter(int longitude, int latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * change the map mode and the command that switches it
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		// Re-clamps the zoom to the new mode's limit.
		setZoom(zoom);
		midlet.updateMapCommand(mode);
	}

	/**
	 * switch between map and satellite
	 */
	public final void toggleMode() {
		// Modes 0 and 1 are the only ones, so 1 - mode swaps them.
		setMode(1 - mode);
		refresh();
	}

	/**
	 * change the zoom level, kept within the limits of the mode
	 */
	public final void setZoom(int zoom) {
		// The range is 0..sizeLimits[mode]; mode must already be set.
		this.zoom = Math.max(0, Math.min(zoom, DialogListener.sizeLimits[mode]));
	}

	/**
	 * show one level closer
	 */
	public final void zoomIn() {
		setZoom(zoom - 1);
		refresh();
	}

	/**
	 * show one level further away
	 */
	public final void zoomOut() {
		setZoom(zoom + 1);
		refresh();
	}

	/**
	 * the current view as an area
	 */
	public final Area getCurrentArea() {
		return new Area(longitude, latitude, zoom, mode);
	}
}
