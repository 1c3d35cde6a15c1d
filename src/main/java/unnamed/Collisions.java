package unnamed;

import java.util.Vector;

/**
 * Hit tests over the panels under a root (its children, nested). A hits array receives the count
 * in [0] and the ids of the panels hit from [1] on, as many as fit.
 */
public final class Collisions {

	private static int[] rect = new int[4];
	/**
	 * One shared static count, so only one check runs at a time; check and checkEntity reset it
	 * before each walk.
	 */
	private static int count;

	/**
	 * Tests world point x, y against the active panels under root; group 0 takes any group, and the
	 * panel skipId is left out. Stops at the first hit unless all is set.
	 */
	public static final boolean check(Panel root, int group, int x, int y, int skipId, int[] hits, boolean all) {
		count = 0;
		checkPoint(root, group, x, y, skipId, hits, all);
		if (hits != null) {
			hits[0] = count;
		}
		return count > 0;
	}

	/** Tests the bounds of p moved by dx, dy against the other active panels under root. */
	public static final boolean checkEntity(Panel root, int dx, int dy, Panel p, int[] hits, boolean all) {
		int[] r = p.writeBounds(new int[4]);
		count = 0;
		checkRect(root, r[0] + dx, r[1] + dy, r[2], r[3], p, hits, all);
		if (hits != null) {
			hits[0] = count;
		}
		return count > 0;
	}

	/** The last panel in drawing order under root at world point x, y, or null. */
	public static final Panel find(Panel root, int x, int y) {
		Panel found = null;
		Vector children = root.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Panel c = (Panel) children.elementAt(i);
			if (!c.active) {
				continue;
			}
			if (c.contains(x, y)) {
				// No break: later siblings and their descendants overwrite earlier finds, so the
				// last panel in drawing order wins.
				found = c;
			}
			Panel inner = find(c, x, y);
			if (inner != null) {
				found = inner;
			}
		}
		return found;
	}

	private static boolean checkPoint(Panel root, int group, int x, int y, int skipId, int[] hits, boolean all) {
		Vector children = root.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Panel c = (Panel) children.elementAt(i);
			if (!c.active) {
				continue;
			}
			if (c.id != skipId && (group == 0 || c.group == group) && c.contains(x, y)) {
				record(c, hits);
				if (!all) {
					return true;
				}
			}
			// With all unset, a hit deep in the tree ends every level; with all set this always
			// returns false, so the whole tree is walked.
			if (checkPoint(c, group, x, y, skipId, hits, all)) {
				return true;
			}
		}
		return false;
	}

	private static boolean checkRect(Panel root, int x, int y, int w, int h, Panel self, int[] hits, boolean all) {
		Vector children = root.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Panel c = (Panel) children.elementAt(i);
			if (!c.active || c == self) {
				continue;
			}
			int[] r = c.writeBounds(rect);
			// Strict comparisons: rectangles that only share an edge do not hit.
			if (x < r[0] + r[2] && r[0] < x + w && y < r[1] + r[3] && r[1] < y + h) {
				record(c, hits);
				if (!all) {
					return true;
				}
			}
			if (checkRect(c, x, y, w, h, self, hits, all)) {
				return true;
			}
		}
		return false;
	}

	private static void record(Panel c, int[] hits) {
		count++;
		// Slot 0 holds the count, so ids fill 1 to length-1; further hits are counted but not
		// stored. A length of 4 keeps 3 ids.
		if (hits != null && count < hits.length) {
			hits[count] = c.id;
		}
	}
}
