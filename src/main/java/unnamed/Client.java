package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads packages into the canvas and keeps the records scripts store until flush writes them to RMS.
 */
public final class Client {

	public static Client current = new Client();

	/** Record store name -> { byte[] data, Integer record id }. */
	private Hashtable records = new Hashtable();

	/**
	 * Makes package name the canvas's target id. A package the cache lacks is asked of the server
	 * and the canvas is left without a target, so the next call loads it again.
	 */
	public final void load(String name, int id) {
		BaseCanvas canvas = AppDisplay.instance.getCurrent();
		byte[] data = ClientConfig.cache.read(name);
		if (data == null) {
			ClientConfig.cache.queue(name);
			canvas.target = null;
			return;
		}
		canvas.target = new Target(id, data);
	}

	/** Keeps data for record recordId of store name (a new record when recordId is not in it). */
	public final void store(String name, byte[] data, int recordId) {
		this.records.put(name, new Object[] { data, new Integer(recordId) });
	}

	public final void flush() {
		Enumeration names = this.records.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object[] record = (Object[]) this.records.get(name);
			byte[] data = (byte[]) record[0];
			int recordId = ((Integer) record[1]).intValue();
			try {
				RecordStore rs = RecordStore.openRecordStore(name, true);
				if (recordId > 0 && recordId < rs.getNextRecordID()) {
					rs.setRecord(recordId, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		this.records.clear();
	}
}
