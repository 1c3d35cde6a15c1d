/*
 * Contract for an item drawn at a position, reporting its size and depth and mapping points.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {

	public void draw(Graphics g, int x, int y);

	public int getWidth();

	public int getHeight();

	public int getDepth();

	public int[] transform(int[] point);
}
