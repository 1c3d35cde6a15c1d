package unnamed;

import java.util.Hashtable;

/**
 * Takes what the server delivers to the scripts: downloads go to the cache (and a script to
 * Platform), files go to the cache and their names to the scripts listening on ScriptEventQueue key 5.
 * A VM owned by a ScriptHost runs in debug mode and reports each global it stores to the server,
 * tagged with syncTarget.
 */
public final class ScriptHost {
	/**
	 * ScriptEventQueue key of a file that arrived; the value is its cache name for a file sent in
	 * chunks, and for a pushed file (DownloadManager.receiveFiles) its callback key: the id in hex,
	 * then the name.
	 */
	private static final int FILE_ARRIVED = 5;

	/**
	 * The tag sent with every global the owned debug VM reports to the server.
	 */
	public int syncTarget;
	/** The script the HUD callbacks go to; current() sets it. */
	public ScriptInstance instance;
	/** Files arriving in chunks: name -> {byte[] data, int[] bytes still missing}. */
	private Hashtable partial = new Hashtable();

	/** Tells the scripts listening on ScriptEventQueue key what that something changed. */
	public static final void notifyChanged(int what) {
		// The value is always 0; only the key tells the listening scripts what changed.
		ScriptEventQueue.enqueue(what, 0, false);
	}

	/** The host with instance set to the frontmost script. */
	public final ScriptHost current() {
		instance = Platform.findActive();
		return this;
	}

	/** A script ("NAME.etf", still compressed) also goes to Platform, which loads it as NAME. */
	public final void onDownloadComplete(String id, int size, byte[] bytes) {
		ClientConfig.cache.write(id, bytes);
		if (id.endsWith(".etf")) {
			Platform.queueData(id.substring(0, id.length() - 4), bytes);
		}
	}

	/** Chunk chunkId of a file of size bytes sent in chunks of chunkSize bytes. */
	public final void onFileChunk(String id, int chunkId, int size, int chunkSize, byte[] bytes) {
		Object[] entry;
		// The first chunk of a name makes the buffer at the full size; later chunks reuse it and
		// their size is not read.
		if ((entry = (Object[]) partial.get(id)) == null) {
			entry = new Object[] { new byte[size], new int[] { size } };
			partial.put(id, entry);
		}
		// Each chunk lands at chunkId * chunkSize: chunk 2 of 512-byte chunks starts at byte 1024.
		// A chunk running past size makes arraycopy throw.
		System.arraycopy(bytes, 0, (byte[]) entry[0], chunkId * chunkSize, bytes.length);
		int[] missing = (int[]) entry[1];
		// Done once the bytes received add up to size; a chunk sent twice counts twice.
		if ((missing[0] -= bytes.length) <= 0) {
			// Removed before the file is written and announced, so a later file with the same name
			// starts a new buffer.
			partial.remove(id);
			ClientConfig.cache.write(id, (byte[]) entry[0]);
			onFileReceived(id, (byte[]) entry[0], 0);
		}
	}

	/** Names a file that arrived (kept in the cache by its sender) to the listening scripts. */
	public final void onFileReceived(String key, byte[] bytes, int idx) {
		ScriptEventQueue.enqueue(FILE_ARRIVED, ScriptVm.allocateIn(null, key), true);
	}
}
