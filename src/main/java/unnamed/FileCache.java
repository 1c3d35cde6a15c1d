package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Files kept in the RMS store "cache", one record per file: the name (UTF), the length and the
 * bytes. Names asked for but missing wait in queued until the download code fetches them.
 */
public final class FileCache {
	/** Names of files to fetch from the server, oldest first. */
	public Vector queued = new Vector();
	private RecordStore store;
	/** Record id of each stored name. */
	private Hashtable ids;

	/**
	 * Opens the store on first use and indexes it by reading the leading name of every record.
	 * Every public method calls this first, so the index always matches the open store.
	 */
	private void open() throws Exception {
		if (store == null) {
			store = RecordStore.openRecordStore("cache", true);
			ids = new Hashtable();
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				ids.put(in.readUTF(), new Integer(id));
			}
			// Releases the enumeration once the index is built.
			e.destroy();
		}
	}

	/** The stored bytes of name, or null when it is not stored. */
	public final synchronized byte[] read(String name) {
		try {
			open();
			Integer id = (Integer) ids.get(name);
			if (id == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
			// Skips the name so that the stream reaches the length field.
			in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return data;
		} catch (Exception e) {
			// A store that fails to open or a record that fails to read counts as missing.
			return null;
		}
	}

	/** Stores data under name, replacing an earlier file of that name. */
	public final synchronized void write(String name, byte[] data) {
		try {
			open();
			// name.length() undercounts a non-ASCII name in UTF, but the buffer grows as needed.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + name.length() + 8);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			out.writeInt(data.length);
			out.write(data);
			byte[] record = bytes.toByteArray();
			Integer id = (Integer) ids.get(name);
			if (id == null) {
				ids.put(name, new Integer(store.addRecord(record, 0, record.length)));
			} else {
				// Overwriting the record keeps its id, so the index needs no change.
				store.setRecord(id.intValue(), record, 0, record.length);
			}
		} catch (Exception e) {
			// Failures are printed and dropped, and the caller is not told.
			e.printStackTrace();
		}
	}

	/** A pushed file with no name, kept under its id in hex. */
	public final void store(Integer id, byte[] data) {
		// For example, id 255 is kept as "ff".
		write(Integer.toHexString(id.intValue()), data);
	}

	/** A pushed file kept under its name. */
	public final void store(Integer id, String name, byte[] data) throws IOException {
		// The id is not used: the file is found by name alone.
		write(name, data);
	}

	public final synchronized void delete(String name) {
		try {
			open();
			// Deleting a name that is not stored does nothing.
			Integer id = (Integer) ids.remove(name);
			if (id != null) {
				store.deleteRecord(id.intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Asks for a file the cache lacks: the download code takes the names from queued. */
	public final synchronized void queue(String name) {
		// Nothing here checks for duplicates, so a name queued twice is fetched twice.
		queued.addElement(name);
	}
}
