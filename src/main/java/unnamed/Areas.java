package unnamed;

import javax.microedition.lcdui.List;

/**
 * The saved areas. Entry 0 is the startup location. The area list shows entry
 * i at index i + 2, after "new area" and "current".
 */
public class Areas {
	/**
	 * number of saved areas
	 */
	public int count;

	/**
	 * names of the saved areas
	 */
	public String[] names = new String[4];

	/**
	 * locations of the saved areas
	 */
	public Area[] locations = new Area[4];

	/**
	 * add an area at the end, and to the area list
	 */
	public final void add(String name, Area area, List areaList) {
		// The arrays start at 4 slots and never shrink, so count * 2 is at least 8 and grows 8,
		// 16, 32.
		if (count == names.length) {
			String[] newNames = new String[count * 2];
			Area[] newLocations = new Area[count * 2];
			System.arraycopy(names, 0, newNames, 0, count);
			System.arraycopy(locations, 0, newLocations, 0, count);
			names = newNames;
			locations = newLocations;
		}
		names[count] = name;
		locations[count] = area;
		count++;
		// Settings.load passes null, because areas read at startup belong to no list yet.
		if (areaList != null)
			areaList.append(name, null);
	}

	/**
	 * remove the area at index, and from the area list
	 */
	public final void remove(int index, List areaList) {
		// Shifts the later entries down one and clears the freed last slot. The list row is the
		// entry index + 2.
		count--;
		System.arraycopy(names, index + 1, names, index, count - index);
		System.arraycopy(locations, index + 1, locations, index, count - index);
		names[count] = null;
		locations[count] = null;
		areaList.delete(index + 2);
	}

	/**
	 * move the map to the area at the given area list index
	 */
	public final void select(MapCanvas mapCanvas, int listIndex) {
		// List rows 0 and 1 are not areas, so row 2 is entry 0. The mode is set before the zoom
		// because setZoom clamps to the limit of the current mode.
		Area area = locations[listIndex - 2];
		mapCanvas.setMode(area.mode);
		mapCanvas.setZoom(area.zoom);
		mapCanvas.setCenter(area.longitude, area.latitude);
		mapCanvas.refresh();
	}

	/**
	 * make the current view (list index 1) or a saved area the startup
	 * location
	 */
	public final void setStartup(MapCanvas mapCanvas, int listIndex) {
		// A saved area is shared with entry 0, not copied. The current view is a new Area.
		locations[0] = (listIndex == 1) ? mapCanvas.getCurrentArea()
				: locations[listIndex - 2];
	}
}
