package unnamed;

/**
 * A panel that holds other panels in order (its children); each member's container is the group.
 */
public final class PanelGroup extends Panel {

	public boolean expanded;

	public PanelGroup(int type, int id) {
		super(type, id);
	}

	/** Inserts p at index; an index past the end appends. */
	public final void add(Panel p, int index) {
		// Only the upper end is clamped; a negative index makes insertElementAt throw.
		this.children.insertElementAt(p, Math.min(index, this.children.size()));
		// add and remove set container only; parent and depth stay as they were.
		p.container = this;
	}

	public final void remove(Panel p) {
		this.children.removeElement(p);
		p.container = null;
	}
}
