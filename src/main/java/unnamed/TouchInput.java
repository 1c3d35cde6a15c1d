package unnamed;

/**
 * A pointer input: action is the event type (144 pressed, 160 released, 176 dragged) and point
 * the pointer position.
 */
public final class TouchInput extends RawInput {
	public int action;
	public Point point;

	/**
	 * type is stored as it is given, with no check against the three codes.
	 */
	public TouchInput(int type, int x, int y) {
		this.action = type;
		this.point = new Point(x, y);
	}
}
