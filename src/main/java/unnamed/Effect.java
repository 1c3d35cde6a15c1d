package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a LayerTable draws in one layer slot of a Layout, on top of that layer's content.
 */
public interface Effect {
	/**
	 * Draws at the Layout's origin.
	 */
	public void render(Graphics g, int x, int y, boolean withChildren);

	/**
	 * Widens the bounds {x, y, width, height} (relative to the Layout's origin) to what render
	 * draws.
	 */
	public void transform(int[] rect);
}
