package unnamed;

/**
 * A label's scroll box, read from the script's ten-int array (ScrollingLabel attribute 51): the box
 * offset and size inside the padded bounds, frames between moves, direction (0 down, 1 up, 2 right,
 * 3 left, 4 and 5 bouncing horizontally and vertically), pixels per move, pause cycles at the
 * forward and reverse ends of a bounce, and the start offset of a wrap-around scroll.
 */
public final class ScrollSpec {
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	/**
	 * Frames between moves; step is the pixels of each move.
	 */
	public int steps;
	public int direction;
	public int step;
	public int forwardCycles;
	public int reverseCycles;
	/**
	 * Used by the wrap-around directions 0 to 3, not by the bounces.
	 */
	public int startOffset;

	/**
	 * Parameters in the order of the script's ten-int array.
	 */
	public ScrollSpec(int offsetX, int offsetY, int width, int height, int steps, int direction, int step, int forwardCycles, int reverseCycles, int startOffset) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.steps = steps;
		this.direction = direction;
		this.step = step;
		this.forwardCycles = forwardCycles;
		this.reverseCycles = reverseCycles;
		this.startOffset = startOffset;
	}
}
