package unnamed;

import java.util.Hashtable;

/**
 * What the client knows about its session.
 */
public final class ClientInfo {
	/** Script names whose inflated bytes Platform keeps for reuse. */
	public static Hashtable knownNames = new Hashtable();
	/** The distance PathMover aims past a moving target along its heading; 0 turns detours off. */
	public static int detourLength;
	/** Where the files the server pushes are kept: the client's one file cache. */
	public FileCache fileStore = ClientConfig.cache;

	/** The key the server sent in its greeting; every request carries it. */
	public static final String getSessionKey() {
		// Read from MessageSender on every call, so it gives the value stored there now rather
		// than a copy.
		return MessageSender.sessionKey;
	}
}
