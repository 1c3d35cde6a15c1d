package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. send writes a frame at once; a reader thread queues the
 * frames that arrive, and the frame loop hands them on in dispatchReceived.
 * Server to client types: 1 greeting (session key), 101 download reply (to 100), 99 file chunk
 * (to 98), 134 pushed files; every other type goes to the scripts.
 */
public final class MessageSender implements Runnable {
	private static final int DOWNLOAD_REPLY = 101;
	private static final int FILE_CHUNK = 99;
	private static final int PUSHED_FILES = 134;

	/** The server message being handed to the scripts, for the natives that read it. */
	public static NetMessage current;
	static String sessionKey;
	private static StreamConnection connection;
	private static DataInputStream in;
	private static DataOutputStream out;
	private static boolean connected;
	private static Vector received = new Vector();

	/** Opens "socket://host:port" and waits for the server's greeting before reading on. */
	public static final void connect(String host, int port) {
		try {
			connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
			in = connection.openDataInputStream();
			out = connection.openDataOutputStream();
			// The greeting is read here, on the caller's thread, before the reader starts, so it
			// never reaches the queue and connect blocks until it arrives.
			sessionKey = NetMessage.read(in).readString();
			connected = true;
			new Thread(new MessageSender()).start();
		} catch (IOException e) {
			System.out.println("no connection to " + host + ":" + port + ": " + e);
		}
	}

	public static final boolean isConnected() {
		return connected;
	}

	public static final void send(NetMessage m) throws IOException {
		if (!connected) {
			throw new IOException("not connected");
		}
		byte[] frame = m.toBytes();
		// send may run on several threads; holding out keeps one frame's bytes from mixing with
		// another's.
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	/** The reader thread: queues each frame until the connection ends. */
	public final void run() {
		try {
			while (true) {
				received.addElement(NetMessage.read(in));
			}
		} catch (IOException e) {
			System.out.println("connection closed: " + e);
		}
		// From here send throws "not connected".
		connected = false;
		try {
			connection.close();
		} catch (IOException e) {
		}
	}

	/** Called once a frame: hands each queued message on by its type, in arrival order. */
	public static final void dispatchReceived() {
		// The reader thread keeps adding while this empties the queue, so a frame arriving
		// mid-loop goes out in the same call.
		while (received.size() > 0) {
			NetMessage m = (NetMessage) received.elementAt(0);
			received.removeElementAt(0);
			switch (m.type) {
			case DOWNLOAD_REPLY:
				DownloadManager.handleDownloadReply(m);
				break;
			case FILE_CHUNK:
				DownloadManager.handleFileChunk(m);
				break;
			case PUSHED_FILES:
				DownloadManager.receiveFiles(m);
				break;
			default:
				current = m;
				Platform.dispatch(m);
				// current is cleared once dispatch returns, so natives see null outside it.
				current = null;
				break;
			}
		}
	}
}
