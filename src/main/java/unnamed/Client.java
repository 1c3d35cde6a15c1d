package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads packages into the canvas and keeps the records scripts store until flush writes them to RMS.
 */
public final class Client {

	public static Client current = new Client();

	/** Records kept until flush, in order: { String store name, byte[] data, Integer record id }. */
	private Vector records = new Vector();

	/**
	 * Gives the target being entered (the canvas's pendingTarget) package name and makes it the
	 * canvas's target. A package the cache lacks is asked of the server in chunks of chunkSize
	 * bytes and the target stays as it was; once the file is in (ScriptHost event 5 names it) the
	 * next entry loads it.
	 */
	public final void load(String name, int chunkSize) {
		BaseCanvas canvas = (BaseCanvas) ClientConfig.gameCanvas;
		// The cache is read under the exact name passed in.
		byte[] data = ClientConfig.cache.read(name);
		if (data == null) {
			// Returns without touching the target, so the canvas keeps its old one.
			DownloadManager.requestFile(name, chunkSize);
			return;
		}
		// pendingTarget must already be set (BaseCanvas.enter) when the package is cached.
		canvas.pendingTarget.data = data;
		canvas.target = canvas.pendingTarget;
	}

	/** Keeps data for record recordId of store name (a new record when recordId is not in it). */
	public final void store(String name, byte[] data, int recordId) {
		// Nothing is written here. Several stores to the same record are all applied in order at
		// flush, so the last one wins.
		this.records.addElement(new Object[] { name, data, new Integer(recordId) });
	}

	/** Writes the records kept since the last flush to RMS. */
	public final void flush() {
		for (int i = 0; i < this.records.size(); i++) {
			Object[] record = (Object[]) this.records.elementAt(i);
			byte[] data = (byte[]) record[1];
			int recordId = ((Integer) record[2]).intValue();
			try {
				RecordStore rs = RecordStore.openRecordStore((String) record[0], true);
				try {
					// For an id the store lacks, setRecord throws InvalidRecordIDException; the
					// data is then added as a new record under whatever id RMS assigns.
					rs.setRecord(recordId, data, 0, data.length);
				} catch (InvalidRecordIDException e) {
					rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		// Every kept record is dropped, whether or not it was written.
		this.records.removeAllElements();
	}
}
