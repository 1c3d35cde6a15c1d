package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short image animation queued on the DrawQueue (kind 1): the queue reads its fields and moves
 * it; frame is its age, counted by whoever queues it.
 * <p>
 * Scrolling ones float: they move along x (scaled by xFactor) and up by stepX a frame until
 * holdFrames, hold for tailFrames, then rise by stepY a frame; they show the image's first cell.
 * The others play the image's cells over duration frames, turned by direction.
 */
public final class Animation {
	public Bitmap image;
	public int anchor;
	public int direction;
	public int duration;
	public int frame;
	public boolean scrolling;
	public int holdFrames;
	public int tailFrames;
	public int stepX;
	public int stepY;
	public int xFactor;

	/**
	 * Draws a cell of the image while progress (percent of the duration) is below 100; the cell
	 * cycles through the image's cells. direction and anchor go to the image as DrawQueue's plain
	 * image draw passes them.
	 */
	public final void draw(Graphics g, int x, int y, Bitmap image, int anchor, int direction, int progress, int cell) {
		if (progress >= 100) {
			return;
		}
		image.draw(g, cell < 0 ? 0 : cell % image.frameCount, x, y, direction, anchor);
	}
}
