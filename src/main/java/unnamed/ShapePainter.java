package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fills and frames rectangles with Bitmap frames.
 */
public final class ShapePainter {

	/**
	 * A button border open at the bottom: the corner frame at the top left, its mirror image at the
	 * top right, and below them both sides continue down to the bottom by repeating the corner's
	 * last pixel row. The top edge between the corners is left to the caller.
	 */
	public static void drawBorder(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int frame) {
		int fw = bitmap.frameWidth;
		int fh = bitmap.frameHeight;
		int sx = bitmap.frameX(frame);
		int sy = bitmap.frameY(frame);
		// The right corner is the same frame mirrored, placed so its right edge meets x + width.
		bitmap.draw(g, frame, x, y, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
		bitmap.draw(g, frame, x + width - fw, y, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
		// Rows below the corner repeat its bottom row (sy + fh - 1). A height of fh or less draws
		// no rows, but the corners still draw at full size.
		for (int row = y + fh; row < y + height; ++row) {
			// A region fw wide and one pixel high, drawn once per row.
			g.drawRegion(bitmap.image, sx, sy + fh - 1, fw, 1, Sprite.TRANS_NONE, x, row, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(bitmap.image, sx, sy + fh - 1, fw, 1, Sprite.TRANS_MIRROR, x + width - fw, row, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A frame of eight consecutive frames from first: top-left corner, top edge, top-right
	 * corner, left edge, right edge, bottom-left corner, bottom edge, bottom-right corner. The
	 * edges are tiled between the corners; the inside is not drawn.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int first) {
		int fw = bitmap.frameWidth;
		int fh = bitmap.frameHeight;
		bitmap.drawFrame(g, first, x, y);
		// Edges span the width minus both corners: width 40 with 8-pixel frames tiles 24 pixels.
		// The tiled edges expect width and height of at least two frames.
		DrawUtil.drawImage(g, x + fw, y, width - 2 * fw, fh, bitmap, first + 1, Sprite.TRANS_NONE);
		bitmap.drawFrame(g, first + 2, x + width - fw, y);
		DrawUtil.drawImage(g, x, y + fh, fw, height - 2 * fh, bitmap, first + 3, Sprite.TRANS_NONE);
		DrawUtil.drawImage(g, x + width - fw, y + fh, fw, height - 2 * fh, bitmap, first + 4, Sprite.TRANS_NONE);
		bitmap.drawFrame(g, first + 5, x, y + height - fh);
		DrawUtil.drawImage(g, x + fw, y + height - fh, width - 2 * fw, fh, bitmap, first + 6, Sprite.TRANS_NONE);
		bitmap.drawFrame(g, first + 7, x + width - fw, y + height - fh);
	}

	/**
	 * A symmetric frame of two square frames: the top-left corner (first) is mirrored and turned
	 * for the other corners, and the top edge (first + 1) is turned for the other edges. The
	 * inside is not drawn.
	 */
	public static void drawRoundedFrame(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int first) {
		// Only frameWidth is read: the frames are taken as square, so s serves both axes.
		int s = bitmap.frameWidth;
		int right = x + width - s;
		int bottom = y + height - s;
		bitmap.draw(g, first, x, y, Sprite.TRANS_NONE, Graphics.TOP | Graphics.LEFT);
		bitmap.draw(g, first, right, y, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
		// TRANS_MIRROR_ROT180 flips the corner vertically for the bottom left; TRANS_ROT180 turns
		// it for the bottom right.
		bitmap.draw(g, first, x, bottom, Sprite.TRANS_MIRROR_ROT180, Graphics.TOP | Graphics.LEFT);
		bitmap.draw(g, first, right, bottom, Sprite.TRANS_ROT180, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawImage(g, x + s, y, width - 2 * s, s, bitmap, first + 1, Sprite.TRANS_NONE);
		DrawUtil.drawImage(g, x + s, bottom, width - 2 * s, s, bitmap, first + 1, Sprite.TRANS_MIRROR_ROT180);
		// Turned a quarter so the top edge's outer side faces out: ROT270 on the left, ROT90 on
		// the right.
		DrawUtil.drawImage(g, x, y + s, s, height - 2 * s, bitmap, first + 1, Sprite.TRANS_ROT270);
		DrawUtil.drawImage(g, right, y + s, s, height - 2 * s, bitmap, first + 1, Sprite.TRANS_ROT90);
	}

	/** Tiles a frame over the rectangle. */
	public static void drawTiled(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int frame) {
		DrawUtil.drawImage(g, x, y, width, height, bitmap, frame, Sprite.TRANS_NONE);
	}

	/** Scales a frame to the rectangle (nearest pixel), keeping its transparency. */
	public static void drawStretched(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int frame) {
		// Returns early because createRGBImage rejects a width or height of zero or less.
		if (width <= 0 || height <= 0) {
			return;
		}
		int fw = bitmap.frameWidth;
		int fh = bitmap.frameHeight;
		int[] source = new int[fw * fh];
		// Copies the frame's pixels with a scan length of fw, so source holds the frame row by
		// row.
		bitmap.image.getRGB(source, 0, fw, bitmap.frameX(frame), bitmap.frameY(frame), fw, fh);
		int[] pixels = new int[width * height];
		for (int j = 0; j < height; ++j) {
			// Nearest source row, already multiplied to its start: height 32 from fh 16 maps
			// output rows 0 and 1 to source row 0.
			int row = j * fh / height * fw;
			for (int i = 0; i < width; ++i) {
				// i * fw / width stays below fw for every i below width, so reads never leave the
				// row.
				pixels[j * width + i] = source[row + i * fw / width];
			}
		}
		// A new image on every call; processAlpha true keeps the frame's transparent pixels.
		g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws a frame centred in the rectangle. */
	public static void drawCentered(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int frame) {
		// Integer halves: width 15 from x 0 centres the frame on 7.
		bitmap.draw(g, frame, x + width / 2, y + height / 2, Sprite.TRANS_NONE, Graphics.HCENTER | Graphics.VCENTER);
	}
}
