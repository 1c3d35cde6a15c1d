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
	 * One that plays the image's cells over duration frames, turned by direction (a Sprite.TRANS_*
	 * value).
	 */
	public static final Animation cells(Bitmap image, int anchor, int direction, int duration) {
		// scrolling stays false.
		Animation animation = new Animation();
		animation.image = image;
		animation.anchor = anchor;
		animation.direction = direction;
		animation.duration = duration;
		return animation;
	}

	/**
	 * A scrolling one (a floating number or icon).
	 */
	public static final Animation scrolling(Bitmap image, int anchor, int holdFrames, int tailFrames, int stepX, int stepY, int xFactor) {
		Animation animation = new Animation();
		animation.image = image;
		animation.anchor = anchor;
		animation.scrolling = true;
		animation.holdFrames = holdFrames;
		animation.tailFrames = tailFrames;
		animation.stepX = stepX;
		animation.stepY = stepY;
		animation.xFactor = xFactor;
		return animation;
	}

	/**
	 * Counts one more frame of the animation's age and queues it at x, y for this frame's flush;
	 * returns the age.
	 */
	public static final int queue(Animation animation, int x, int y) {
		// The age is counted before queueing, so the first queue call returns 1.
		animation.frame++;
		new DrawQueue().addAnimation(animation, x, y, false);
		return animation.frame;
	}

	/**
	 * Draws a cell of the image while progress (percent of the duration) is below 100; the cell
	 * cycles through the image's cells. direction and anchor go to the image as DrawQueue's plain
	 * image draw passes them.
	 */
	public final void draw(Graphics g, int x, int y, Bitmap image, int anchor, int direction, int progress, int cell) {
		if (progress >= 100) {
			return;
		}
		// The image and anchor passed in are drawn, not this object's fields. A negative cell
		// draws cell 0, and larger ones wrap: cell 7 of 5 cells draws cell 2.
		image.draw(g, cell < 0 ? 0 : cell % image.frameCount, x, y, direction, anchor);
	}
}
