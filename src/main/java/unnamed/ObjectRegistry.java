/*
 * Tracks live Panels in a list for per-frame updates and in a table keyed by id. Panels marked for
 * removal wait in pending until they report shouldRemove. flushPending then fully tears them down
 * at the start of each updateAll.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ObjectRegistry {
	/**
	 * Updated in insertion order; objectsById keys the same panels by their boxed id.
	 */
	public static Vector objects;
	public static Vector pending;
	public static Hashtable objectsById;

	public static final void clearAll() {
		objectsById.clear();
		objects.removeAllElements();
	}

	public static final void updateAll() {
		// Pending panels that are ready to go are removed before the update loop, so they get no
		// further update call.
		flushPending();
		for (int i = 0; i < objects.size(); i++) {
			((Panel) objects.elementAt(i)).update();
		}
	}

	public static final Panel getById(int id) {
		return (Panel) objectsById.get(new Integer(id));
	}

	public static final void enqueue(Panel panel) {
		if (panel == null) {
			return;
		}
		pending.addElement(panel);
	}

	/**
	 * Teardown order: detach from the parent, stop, drop from both collections, reset the shared
	 * pool when the panel has an owner, and dispose last. A null panel is ignored.
	 */
	public static final void removeObject(Panel panel) {
		if (panel == null) {
			return;
		}
		if (panel.parent != null) {
			panel.parent.removeChild(panel);
		}
		panel.stop();
		objects.removeElement(panel);
		objectsById.remove(new Integer(panel.id));
		if (panel.getOwner() != null) {
			ObjectPool.shared.reset();
		}
		panel.dispose();
	}

	public static final void flushPending() {
		int size;
		if ((size = pending.size()) == 0) {
			return;
		}
		final Vector removed = new Vector();
		// Ready panels are gathered first and removed afterwards, so removal never runs while
		// pending is being walked.
		final Vector<Panel> kept = new Vector<Panel>();

		for (int i = 0; i < size; i++) {
			Panel panel;
			if ((panel = (Panel) pending.elementAt(i)).shouldRemove()) {
				removed.addElement(panel);
			} else {
				kept.addElement(panel);
			}
		}
		int removedCount = removed.size();
		for(int i = 0;i<removedCount;i++) {
			removeObject((Panel) removed.elementAt(i));
		}
		// Panels not yet ready stay pending and are checked again on the next flush.
		pending = kept;
	}

	public static final void register(Panel panel) {
		objects.addElement(panel);
		// With a duplicate id the table entry is replaced, but the list keeps both panels.
		objectsById.put(new Integer(panel.id), panel);
	}

	static {
		objects = new Vector();
		pending = new Vector();
		objectsById = new Hashtable();
	}
}
