package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Layouts by name, shared by everyone who holds them. A holder registers under a name and is told
 * (onLoaded(name, layout)) once the Layout is there: at once when the file is in
 * ClientConfig.cache, else after update finds it (the file is asked for from the server). A name
 * is forgotten when its last holder unloads it.
 */
public final class Resources {
	private static Hashtable layouts = new Hashtable();
	/** name to the Vector of its holders, one entry per registration. */
	private static Hashtable holders = new Hashtable();
	/** Names held but not read yet. */
	private static Vector pending = new Vector();

	public static final void register(ValueListener listener, String name) {
		Vector list = (Vector) holders.get(name);
		if (list == null) {
			list = new Vector();
			holders.put(name, list);
		}
		// One entry per call: a listener registered twice is told twice by update and must unload
		// twice.
		list.addElement(listener);
		Layout layout = (Layout) layouts.get(name);
		// A name already pending is not read again; update tells this holder when the file
		// arrives.
		if (layout == null && !pending.contains(name)) {
			layout = load(name);
		}
		if (layout != null) {
			// Called inside register, before it returns.
			listener.onLoaded(name, layout);
		}
	}

	/**
	 * The Layout of that name, read from the cache if needed; null (and the file asked for) when
	 * the cache does not have it yet.
	 */
	public static final Layout load(String name) {
		Layout layout = (Layout) layouts.get(name);
		if (layout != null) {
			return layout;
		}
		byte[] data = ClientConfig.cache.read(name);
		if (data == null) {
			// pending keeps each missing file asked for once.
			if (!pending.contains(name)) {
				pending.addElement(name);
				ClientConfig.cache.queue(name);
			}
			return null;
		}
		layout = new Layout(name, data);
		layouts.put(name, layout);
		pending.removeElement(name);
		return layout;
	}

	/**
	 * Reads the names still waiting whose files have arrived and tells their holders.
	 */
	public static final void update() {
		// Backward, since removeElementAt shifts the entries after i.
		for (int i = pending.size() - 1; i >= 0; i--) {
			String name = (String) pending.elementAt(i);
			byte[] data = ClientConfig.cache.read(name);
			if (data == null) {
				continue;
			}
			Layout layout = new Layout(name, data);
			layouts.put(name, layout);
			pending.removeElementAt(i);
			Vector list = (Vector) holders.get(name);
			if (list != null) {
				for (int j = 0; j < list.size(); j++) {
					((ValueListener) list.elementAt(j)).onLoaded(name, layout);
				}
			}
		}
	}

	/**
	 * Drops one hold of the listener on the name; force drops the name at once whoever else holds
	 * it (they keep the Layout they were given).
	 */
	public static final void unload(ValueListener listener, String name, boolean force) {
		Vector list = (Vector) holders.get(name);
		if (list == null) {
			return;
		}
		list.removeElement(listener);
		// The Layout is dropped too, so the next register reads the file again.
		if (force || list.isEmpty()) {
			holders.remove(name);
			layouts.remove(name);
			pending.removeElement(name);
		}
	}
}
