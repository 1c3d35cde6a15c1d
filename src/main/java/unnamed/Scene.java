package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The world view on the canvas: what the screen shows of the world at Offset, the panels at a
 * point, and the area triggers (collector).
 */
public final class Scene {

	public static Scene instance = new Scene();
	public static Collider collector;

	/** Whether world point x, y is on screen. */
	public static final boolean contains(int x, int y) {
		// Right and bottom edges are outside: Offset.x 380 on a 240 wide canvas shows x 380 to
		// 619.
		return x >= Offset.x && y >= Offset.y && x < Offset.x + ClientConfig.gameCanvas.getWidth() && y < Offset.y + ClientConfig.gameCanvas.getHeight();
	}

	/** The last drawn panel under the current state (or its container) at world point x, y. */
	public final Panel lookup(int x, int y) {
		Panel root = AppState.current.container != null ? AppState.current.container : AppState.current;
		return Collisions.find(root, x, y);
	}

	/** Paints every top-level registered panel; the canvas's frame loop calls it. */
	public static final void paint(Graphics g) {
		int size = ObjectRegistry.objects.size();
		for (int i = 0; i < size; i++) {
			Panel panel = (Panel) ObjectRegistry.objects.elementAt(i);
			// Children and group members are drawn by their owner, so only roots are painted here.
			if (panel.parent == null && panel.container == null) {
				panel.paintIfActive(g, Offset.x, Offset.y);
			}
		}
	}
}
