/*
 * Holds shared constant lookup tables: four arrays of eight entries, a 50-entry offset list and a
 * 16-entry step list. Callers index them directly, and nothing here checks the index range.
 */
package unnamed;

public final class DirectionTables {
	public static final int[] dx = {0, -1, -1, 0, 1, 0, 0, 1};
	public static final int[] dy = {0, 1, 1, 0, -1, 0, 0, -1};
	public static final int[] signX = {1, -1, -1, -1, 1, 1, -1, 1};
	public static final int[] signY = {-1, -1, -1, 1, 1, -1, 1, 1};

	public static final int[] gridOffsets = { 0, 0, 30, 0, 60, 0, 0, 30, 30, 30, 60, 30, 0, 60, 30, 60, 60, 60, 90, 0,
			90, 30, 90, 60, 0, 90, 30, 90, 60, 90, 90, 90, 120, 0, 120, 30, 120, 60, 120, 90, 0, 120, 30, 120, 60, 120,
			90, 120, 120, 120 };

	public static final int[] dirSteps = {0, 1, 0, -1, 1, 0, -1, 0, -1, 0, 1, 0, 0, -1, 0, 1};
}
