package unnamed;

import java.util.Vector;

/** A growable list of objects, made by the Cache that keeps its order in it. */
public final class ObjectList {
	/**
	 * Elements keep insertion order; removeElementAt shifts the later ones down by one.
	 */
	private final Vector items = new Vector();

	/** The owner does its own locking; the second argument is not used. */
	public ObjectList(Cache owner, Object unused) {
	}

	public final void addElement(Object o) {
		items.addElement(o);
	}

	public final Object elementAt(int index) {
		return items.elementAt(index);
	}

	public final void removeElementAt(int index) {
		items.removeElementAt(index);
	}

	public final void removeAllElements() {
		items.removeAllElements();
	}

	public final int size() {
		return items.size();
	}

	public final Object[] toArray() {
		// A copy: later changes to the list do not show in it.
		Object[] a = new Object[items.size()];
		items.copyInto(a);
		return a;
	}
}
