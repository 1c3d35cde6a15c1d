package unnamed;

/**
 * A rectangle: position x, y and size width, height. Also the scratch type the widgets fill.
 */
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * The right and bottom edges are outside, so a 10 wide rect at 0 holds 0 to 9.
	 */
	public final boolean contains(int px, int py) {
		return contains(this.x, this.y, this.width, this.height, px, py);
	}

	public static final boolean contains(int x, int y, int width, int height, int px, int py) {
		// A zero or negative width or height contains no point.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
