package unnamed;

/**
 * A pointer event (codes 144 press, 160 release, 192 drag) for the widget's handler 39, with the
 * pointer position.
 */
public final class TouchEvent extends UiEvent {
	public Point point;

	public TouchEvent(int code, Widget target, int x, int y) {
		super(code, target);
		// A new Point for each event, so handlers never share one.
		this.point = new Point(x, y);
	}
}
