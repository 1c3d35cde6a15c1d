package unnamed;

/**
 * The world point shown at the screen's top-left corner, and the path the view is still to follow.
 */
public final class Offset {
	/**
	 * Panels are painted at their world position minus x, y.
	 */
	public static int x;
	public static int y;
	public static int[] pendingPath;
}
