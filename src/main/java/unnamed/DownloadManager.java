/*
 * Tracks file downloads requested from the server. startDownload sends a request carrying the
 * session key and id, then records the id in activeDownloads; ids ending in ".pip" are queued in
 * pendingDownloads while any download is active. handleDownloadReply clears the finished id and
 * hands any data to the script host. It then starts the next queued id, but only when nothing is
 * active, so queued downloads run one at a time. The other methods send chunk requests, status and
 * variable messages, and unpack batches of files into the session's file store.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class DownloadManager {
	public static Vector pendingDownloads;
	public static Hashtable activeDownloads;

	static {
		pendingDownloads = new Vector();
		activeDownloads = new Hashtable();
	}

	public static final void clearAll() {
		pendingDownloads.removeAllElements();
		activeDownloads.clear();
	}

	/**
	 * Starts at most one queued id, and only when activeDownloads is empty; after the last reply
	 * empties it, the head of the queue is removed and sent.
	 */
	public static final void startNextPending() {
		if(pendingDownloads.size()>0 && activeDownloads.size()==0) {
			String id = (String)pendingDownloads.elementAt(0);
			pendingDownloads.removeElementAt(0);
			startDownload(id);
		}
	}

	public static final void startDownload(String id) {
		// Only ".pip" ids are held back, so other ids are sent at once and several downloads can
		// be active together.
		if(id.endsWith(".pip") && activeDownloads.size()>0) {
			pendingDownloads.addElement(id);
			if(ClientConfig.debug) {
				System.out.println("hold download: " + id);
			}
			return;
		}
		NetMessage m = new NetMessage(100);
		try {
			m.write(ClientInfo.getSessionKey());
			m.write(id);
			MessageSender.send(m);
			// The id is recorded as active only after send returns; if writing or sending throws,
			// the id is neither tracked nor queued.
			activeDownloads.put(id, id);
			if(ClientConfig.debug) {
				System.out.println("begin download: " + id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void handleDownloadReply(NetMessage m) {
		String id = m.readString();
		System.out.println("download return: " + id);
		// The id is removed before the size check, so even a zero-size reply frees the slot for
		// the next pending download.
		activeDownloads.remove(id);
		int size = m.readInt();
		// A size of zero means no payload is read and the script host is not called.
		if(size==0) {
			startNextPending();
			return;
		}
		byte bytes[] = m.readBytes();
		ClientConfig.scriptHost.onDownloadComplete(id, size, bytes);
		startNextPending();
	}

	public static final void requestFile(String id, int size) {
		NetMessage m = new NetMessage(98);
		try {
			m.write(ClientInfo.getSessionKey());
			m.write(id);
			m.writeInt(size);
			MessageSender.send(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void handleFileChunk(NetMessage m) {
		String id = m.readString();
		int chunkId = m.readInt();
		int size = m.readInt();
		int chunkSize = m.readInt();
		byte bytes[] = m.readBytes();
		ClientConfig.scriptHost.onFileChunk(id, chunkId, size, chunkSize, bytes);
	}

	/**
	 * Any exception here is swallowed, so a failed send leaves no trace; sendVariable behaves the
	 * same.
	 */
	public static final void sendStatus(int status) {
		NetMessage m = new NetMessage(133);
		try {
			m.writeInt(status);
			MessageSender.send(m);
		} catch(Exception e) { }
	}

	public static final void sendVariable(int target, int variable, int value) {
		NetMessage m = new NetMessage(162);
		try {
			m.writeInt(target);
			m.writeInt(variable);
			m.writeInt(value);
			MessageSender.send(m);
		} catch(Exception e) { }
	}

	public static final void receiveFiles(NetMessage m) {
		// Reads a short count, then that many records of id, name, index and bytes in that order.
		int count = m.readShort();
		for (int i=0; i<count; i++) {
			int id = m.readInt();
			String name = m.readString();
			int idx = m.readInt();
			byte bytes[] = m.readBytes();
			Logger.log("RECV File : "+id+"->"+name+"<-");
			// An empty name stores the bytes by id alone; otherwise they are stored by id and
			// name, and an IOException there is printed before the loop continues.
			if(name.equals("")) {
				AppDisplay.display.getSession().fileStore.store(new Integer(id), bytes);
			} else {
				try {
					AppDisplay.display.getSession().fileStore.store(new Integer(id), name, bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The "_" prefix is added only to the script host key, after storing; for example, id
			// 255 with name "a.pip" gives the key "ff_a.pip".
			if(name.endsWith("pip")) {
				name = "_" + name;
			}
			ClientConfig.scriptHost.onFileReceived(Integer.toHexString(id) + name, bytes, idx);
		}
	}

}
