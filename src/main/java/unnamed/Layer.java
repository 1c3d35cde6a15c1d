package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of a Layout drawn into the matching slot of another Layout that shares its frames and
 * actions (a LayerGroup places it).
 */
public final class Layer {
	private Layout source;
	private int index;

	public Layer(Layout source, int index) {
		this.source = source;
		this.index = index;
	}

	/**
	 * Draws this layer's piece of the frame at the host's origin.
	 */
	public final void draw(Graphics g, int frame, int x, int y, boolean mirrored) {
		this.source.paintPiece(g, frame, this.index, x, y, mirrored);
	}

	/**
	 * Widens the bounds {x, y, width, height} to the source's bounds of the action.
	 */
	public final void transform(int action, int[] rect) {
		int[] own = this.source.frameBounds(action);
		// The right and bottom edges are taken before x and y change, since width and height
		// depend on them. {0,0,10,10} widened by {-5,2,8,20} gives {-5,0,15,22}.
		int right = Math.max(rect[0] + rect[2], own[0] + own[2]);
		int bottom = Math.max(rect[1] + rect[3], own[1] + own[3]);
		rect[0] = Math.min(rect[0], own[0]);
		rect[1] = Math.min(rect[1], own[1]);
		rect[2] = right - rect[0];
		rect[3] = bottom - rect[1];
	}
}
