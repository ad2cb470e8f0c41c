package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All application settings, kept in a record store between starts.
 */
public class Settings {
	/**
	 * the saved areas, entry 0 being the startup location
	 */
	public final Areas areas = new Areas();

	/**
	 * server to send requests to when useProxy is set
	 */
	public final Proxy proxy = new Proxy();

	/**
	 * whether requests go through the proxy
	 */
	public boolean useProxy = false;

	/**
	 * whether the centre tile loads first, instead of row by row
	 */
	public boolean loadFromCenter = false;

	/**
	 * whether tiles are kept as PNG data instead of images
	 */
	public boolean lowMemory = true;

	/**
	 * number of tiles kept in memory
	 */
	public int cacheSize = 4;

	/**
	 * the lowest cache size: the tiles on the screen at once. MapCanvas sets
	 * it from the screen size.
	 */
	public int minCacheSize = 4;

	/**
	 * name of the record store
	 */
	private static final String STORE_NAME = "DaltaLio";

	/**
	 * set the defaults
	 */
	public Settings() {
		// Proxy defaults apply until a saved record is read; useProxy starts false.
		proxy.host = "203.0.113.1";
		proxy.port = 8799;
		proxy.user = "";
		proxy.password = "";
	}

	/**
	 * read the saved settings, or keep the defaults and the startup area on a
	 * first start
	 */
	public final void load() {
		try {
			// true creates the store on a first start.
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				// Only record 1 is used. The first addRecord in a new store gets id 1.
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(store.getRecord(1)));
					// The read order must match save exactly, or existing records are misread.
					useProxy = in.readBoolean();
					proxy.host = in.readUTF();
					proxy.port = in.readInt();
					proxy.user = in.readUTF();
					proxy.password = in.readUTF();
					loadFromCenter = in.readBoolean();
					lowMemory = in.readBoolean();
					cacheSize = in.readInt();
					// Java evaluates the arguments left to right, so they read longitude,
					// latitude, zoom, mode in the order save wrote them.
					for (int i = in.readInt(); i > 0; i--)
						areas.add(in.readUTF(), new Area(in.readInt(), in.readInt(),
								in.readInt(), in.readInt()), null);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (IOException e) {
			// keep what was read
		} catch (RecordStoreException e) {
			// keep the defaults
		}
		// Guarantees entry 0, which MapCanvas opens on. A partly read record keeps whatever areas
		// were already added.
		if (areas.count == 0)
			areas.add("bashlangic", new Area(49867100, 40409300, 6, 0), null);
	}

	/**
	 * write the settings and areas to the record store
	 */
	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(useProxy);
			out.writeUTF(proxy.host);
			out.writeInt(proxy.port);
			out.writeUTF(proxy.user);
			out.writeUTF(proxy.password);
			out.writeBoolean(loadFromCenter);
			out.writeBoolean(lowMemory);
			out.writeInt(cacheSize);
			// Entry 0 is written like any other area, which is how the startup location is kept.
			out.writeInt(areas.count);
			for (int i = 0; i < areas.count; i++) {
				Area area = areas.locations[i];
				out.writeUTF(areas.names[i]);
				out.writeInt(area.longitude);
				out.writeInt(area.latitude);
				out.writeInt(area.zoom);
				out.writeInt(area.mode);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				// Overwrites record 1, so the store never holds more than one record.
				if (store.getNumRecords() > 0)
					store.setRecord(1, data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (IOException e) {
			// nothing to save to
		} catch (RecordStoreException e) {
			// nothing to save to
		}
	}
}
