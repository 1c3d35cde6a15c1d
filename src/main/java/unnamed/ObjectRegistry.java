package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static registry of sprites; new sprites are queued in pending and only resolved in flushPending.
 */
public final class ObjectRegistry {
	public static Vector objects;
	public static Vector pending;
	public static Hashtable objectsById;

	public static final void clearAll() {
		objectsById.clear();
		objects.removeAllElements();
	}

	public static final void updateAll() {
		// Pending sprites are resolved before the update pass.
		flushPending();
		for (int i = 0; i < objects.size(); i++) {
			Panel spr;
			(spr = (Panel) objects.elementAt(i)).update();
		}
	}

	public static final Panel getById(int id) {
		return (Panel) objectsById.get(new Integer(id));
	}

	public static final void enqueue(Panel engineObject) {
		if (engineObject == null) {
			return;
		}
		pending.addElement(engineObject);
	}

	public static final void removeObject(Panel engineObject) {
		if (engineObject == null) {
			return;
		}
		if (engineObject.parent != null) {
			engineObject.parent.removeChild(engineObject);
		}
		engineObject.stop();
		objects.removeElement(engineObject);
		objectsById.remove(new Integer(engineObject.id));
		// Owned sprites reset the shared pool as they leave.
		if (engineObject.getOwner() != null) {
			ObjectPool.shared.reset();
		}
		engineObject.dispose();
	}

	public static final void flushPending() {
		int size;
		if ((size = pending.size()) == 0) {
			return;
		}
		// Sprites marked for removal are collected first, so removeObject does not alter the list
		// being scanned.
		final Vector vector = new Vector();
		final Vector<Panel> vector2 = new Vector<Panel>();

		for (int i = 0; i < size; i++) {
			Panel spr;
			if ((spr = (Panel) pending.elementAt(i)).shouldRemove()) {
				vector.addElement(spr);
			} else {
				vector2.addElement(spr);
			}
		}
		int size2 = vector.size();
		for(int i = 0;i<size2;i++) {
			removeObject((Panel) vector.elementAt(i));
		}
		// Sprites not removed stay pending for the next flush; they are not moved into objects
		// here.
		pending = vector2;
	}

	public static final void register(Panel engineObject) {
		objects.addElement(engineObject);
		objectsById.put(new Integer(engineObject.id), engineObject);
	}

	static {
		objects = new Vector();
		pending = new Vector();
		objectsById = new Hashtable();
	}
}
