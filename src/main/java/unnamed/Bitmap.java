package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into a grid of equal frames, numbered left to right, then top to bottom.
 */
public final class Bitmap {
	public Image image;
	public int frameWidth;
	public int frameHeight;
	public int columns;
	public int frameCount;
	/** A missing image's blank stand-in: its one frame serves every frame asked of it. */
	public boolean placeholder;

	public Bitmap(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division drops partial frames at the right and bottom edges. A 50x32 image in
		// 16x16 frames has 3 columns, 2 rows and 6 frames.
		this.columns = image.getWidth() / frameWidth;
		this.frameCount = this.columns * (image.getHeight() / frameHeight);
	}

	/**
	 * Reads /name.png; a missing image gives a blank placeholder of one frame.
	 */
	public static Bitmap load(String name, int frameWidth, int frameHeight) {
		try {
			return new Bitmap(Image.createImage("/" + name + ".png"), frameWidth, frameHeight);
		} catch (IOException e) {
			// The blank is exactly one frame, so columns and frameCount are both 1.
			Bitmap blank = new Bitmap(Image.createImage(frameWidth, frameHeight), frameWidth, frameHeight);
			blank.placeholder = true;
			return blank;
		}
	}

	/** Left edge of a frame inside the image (a placeholder's one column: 0). */
	public final int frameX(int frame) {
		// With 3 columns of width 16, frame 4 starts at x 16, in row 1. A placeholder's single
		// column gives 0 for every frame.
		return frame % this.columns * this.frameWidth;
	}

	/** Top edge of a frame inside the image. */
	public final int frameY(int frame) {
		// Tested separately because with one column, frame / columns would step past the blank's
		// single row.
		return this.placeholder ? 0 : frame / this.columns * this.frameHeight;
	}

	/** Draws a frame with its top-left corner at (x, y). */
	public final void drawFrame(Graphics g, int frame, int x, int y) {
		this.draw(g, frame, x, y, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
	}

	public final void draw(Graphics g, int frame, int x, int y, int anchor) {
		this.draw(g, frame, x, y, Sprite.TRANS_NONE, anchor);
	}

	/**
	 * transform is one of the Sprite.TRANS_* values; anchor places the (transformed) frame at (x, y).
	 * The anchor is resolved here: the host's drawRegion puts right, bottom and centre anchors a
	 * pixel off.
	 */
	public final void draw(Graphics g, int frame, int x, int y, int transform, int anchor) {
		// Transforms 4 and up turn the frame by 90 degrees, so width and height swap.
		int w = transform < 4 ? this.frameWidth : this.frameHeight;
		int h = transform < 4 ? this.frameHeight : this.frameWidth;
		// RIGHT wins over HCENTER. With a width of 16, HCENTER moves x left by 8.
		x -= (anchor & Graphics.RIGHT) != 0 ? w : (anchor & Graphics.HCENTER) != 0 ? w / 2 : 0;
		y -= (anchor & Graphics.BOTTOM) != 0 ? h : (anchor & Graphics.VCENTER) != 0 ? h / 2 : 0;
		g.drawRegion(this.image, this.frameX(frame), this.frameY(frame), this.frameWidth, this.frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the icon frame of a button at (x, y) with the given anchor. */
	public final void drawIcon(Graphics g, int frame, int x, int y, int anchor) {
		this.draw(g, frame, x, y, Sprite.TRANS_NONE, anchor);
	}

	public final int getIconHeight(int frame) {
		return this.frameHeight;
	}

	/** Width of a border piece: how far a button's border reaches in from each side. */
	public final int getInset(int frame) {
		return this.frameWidth;
	}
}
