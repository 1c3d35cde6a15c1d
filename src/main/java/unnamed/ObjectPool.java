package unnamed;

import java.util.Vector;

/** Objects kept for reuse; emptied when a script-owned panel leaves the registry. */
public final class ObjectPool {

	public static ObjectPool shared = new ObjectPool();

	private Vector items = new Vector();

	public final void reset() {
		// Drops every kept object; the pool stays usable afterwards.
		this.items.removeAllElements();
	}
}
