package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text and image drawing shared by the widgets and the HUD. Styled text is the fill colour drawn
 * over a 1-pixel outline in a second colour, so it is 2 pixels wider and taller than plain text.
 */
public final class DrawUtil {
	/** The UI font: widgets measure, wrap and draw their text with it. */
	public static Font font;
	/**
	 * Read once when the class loads; it does not follow later changes to font.
	 */
	public static int fontHeight;

	static {
		font = Font.getDefaultFont();
		fontHeight = font.getHeight();
	}

	/** Fills a rectangle with a translucent colour; the top byte of argb is the alpha. */
	public static void fillRect(Graphics g, int argb, int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// A new array of width times height ints each call: a 100 by 50 fill takes 5000 ints.
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = argb;
		}
		// An image made from the pixels, rather than drawRGB: the host's drawRGB copies pixels
		// without blending, clipping or translating.
		g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws a frame at x, centred vertically in a span of the given height starting at y. */
	public static void drawCentered(Graphics g, int x, int y, int span, Bitmap bitmap, int frame, int transform) {
		// Integer halving: a 10-pixel frame in a 15-pixel span starts 2 pixels down; a frame
		// taller than the span starts above y.
		bitmap.draw(g, frame, x, y + (span - bitmap.frameHeight) / 2, transform, Graphics.TOP | Graphics.LEFT);
	}

	/** Repeats a frame to the right from (x, y) across width pixels; the last copy is cut off. */
	public static void drawTiled(Graphics g, int x, int y, int width, Bitmap bitmap, int frame, int transform) {
		drawImage(g, x, y, width, bitmap.frameHeight, bitmap, frame, transform);
	}

	/** Tiles a frame over the rectangle, clipped to it. */
	public static void drawImage(Graphics g, int x, int y, int width, int height, Bitmap bitmap, int frame, int transform) {
		// clipRect can only shrink the clip, so the caller's clip is saved here and put back
		// below; otherwise later drawing would stay confined to this rectangle.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);
		// The frame width and height must be positive, or these loops never end.
		for (int ty = y; ty < y + height; ty += bitmap.frameHeight) {
			for (int tx = x; tx < x + width; tx += bitmap.frameWidth) {
				bitmap.draw(g, frame, tx, ty, transform, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws a bitmap's whole image (all its frames) at (x, y), clipped to the rectangle. */
	public static void drawImage(Graphics g, Bitmap bitmap, int x, int y, int width, int height) {
		// The caller's clip is saved and restored around the narrowed clip, as in the tiled
		// drawImage.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);
		g.drawImage(bitmap.image, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws count copies of a frame side by side, the first at (x, y). */
	public static void tileHorizontal(Graphics g, int x, int y, int count, Bitmap bitmap, int frame, int anchor) {
		for (int i = 0; i < count; ++i) {
			bitmap.draw(g, frame, x + i * bitmap.frameWidth, y, anchor);
		}
	}

	/** Draws count copies of a frame one below the other, the first at (x, y). */
	public static void tileVertical(Graphics g, int x, int y, int count, Bitmap bitmap, int frame, int anchor) {
		for (int i = 0; i < count; ++i) {
			bitmap.draw(g, frame, x, y + i * bitmap.frameHeight, anchor);
		}
	}

	public static int measureText(String text) {
		return font.stringWidth(text);
	}

	/** Width of styled text. */
	public static int measureTextAlt(String text) {
		// One outline pixel on each side.
		return font.stringWidth(text) + 2;
	}

	public static int lineHeight() {
		return font.getHeight();
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	/** Height of a line of styled text. */
	public static int lineHeightAlt() {
		return font.getHeight() + 2;
	}

	/** Plain text in the current colour. */
	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	/** Styled text: color over a 1-pixel outline in outlineColor, anchored at (x, y). */
	public static void drawStyledText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
		drawTextLine(g, text, x, y, color, outlineColor, true, anchor, font);
	}

	/**
	 * Plain text in the current colour, aligned in a box. hAlign is Graphics.LEFT, HCENTER or RIGHT
	 * and vAlign Graphics.TOP, VCENTER or BOTTOM; 0 means left or top (then only x and y are read).
	 */
	public static void drawText(Graphics g, String text, Rect box, int hAlign, int vAlign) {
		g.setFont(font);
		g.drawString(text, alignX(box, font.stringWidth(text), hAlign), alignY(box, font.getHeight(), vAlign), Graphics.TOP | Graphics.LEFT);
	}

	/** Styled text aligned in a box, as drawText(Graphics, String, Rect, int, int). */
	public static void drawText(Graphics g, String text, Rect box, int color, int outlineColor, int hAlign, int vAlign) {
		// The text is drawn 1 pixel in from the aligned styled box, so its outline starts at the
		// aligned edge: left-aligned in a box at x 10, the text is at 11 and the outline at 10.
		drawTextLine(g, text, alignX(box, measureTextAlt(text), hAlign) + 1, alignY(box, lineHeightAlt(), vAlign) + 1, color, outlineColor, true, Graphics.TOP | Graphics.LEFT, font);
	}

	public static void drawStyledText(Graphics g, String text, Rect box, int color, int outlineColor, int hAlign, int vAlign) {
		drawText(g, text, box, color, outlineColor, hAlign, vAlign);
	}

	/** One line of text in color, outlined in outlineColor when outlined is set. */
	public static void drawTextLine(Graphics g, String text, int x, int y, int color, int outlineColor, boolean outlined, int anchor) {
		drawTextLine(g, text, x, y, color, outlineColor, outlined, anchor, font);
	}

	public static void drawTextLine(Graphics g, String text, int x, int y, int color, int outlineColor, boolean outlined, int anchor, Font textFont) {
		g.setFont(textFont);
		drawLine(g, text, x, y, color, outlineColor, outlined, anchor);
	}

	/** Text split at '\n' into lines drawn one below the other. */
	public static void drawWrapped(Graphics g, String text, int x, int y, int color, int outlineColor, boolean outlined, int anchor, Font textFont) {
		g.setFont(textFont);
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			// An empty string draws one empty line, and a trailing newline draws an empty last
			// line.
			drawLine(g, text.substring(start, end < 0 ? text.length() : end), x, y, color, outlineColor, outlined, anchor);
			if (end < 0) {
				return;
			}
			// Lines advance by the font height alone; outlined lines can touch by a pixel.
			y += textFont.getHeight();
			start = end + 1;
		}
	}

	/**
	 * Width of the widest line of text split at '\n' (2 more when outlined); draws it as
	 * drawWrapped when g is not null.
	 */
	public static int measureWrapped(Graphics g, String text, int x, int y, int color, int outlineColor, boolean outlined, int anchor) {
		if (g != null) {
			drawWrapped(g, text, x, y, color, outlineColor, outlined, anchor, font);
		}
		int widest = 0;
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			// The width of the current line only, from start up to the next newline or the end.
			int w = font.substringWidth(text, start, (end < 0 ? text.length() : end) - start);
			if (w > widest) {
				widest = w;
			}
			if (end < 0) {
				// Outlined text adds 2 for the outline pixels on both sides, as measureTextAlt
				// does.
				return outlined ? widest + 2 : widest;
			}
			start = end + 1;
		}
	}

	/** HUD text in the graphics' current font; underlined in lineColor when underline is set. */
	public static void underlineText(Graphics g, String text, int x, int y, int color, int lineColor, boolean underline, int anchor) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		if (underline) {
			Font f = g.getFont();
			int w = f.stringWidth(text);
			// Works out the left edge from the anchor, so the underline sits under the text
			// however it is anchored.
			int left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
			int top = (anchor & Graphics.BASELINE) != 0 ? y - f.getBaselinePosition() : (anchor & Graphics.BOTTOM) != 0 ? y - f.getHeight() : y;
			// One pixel below the baseline: with the top at 20 and the baseline at 12, the line is
			// at y 33.
			int lineY = top + f.getBaselinePosition() + 1;
			g.setColor(lineColor);
			// The end is w-1 so the line covers exactly w pixels.
			g.drawLine(left, lineY, left + w - 1, lineY);
		}
	}

	/** A number at (x, y) in the graphics' current font, outlined in black when outlined is set. */
	public static void drawValue(Graphics g, int value, int x, int y, int color, boolean outlined) {
		// Outline colour 0 is black.
		drawLine(g, Integer.toString(value), x, y, color, 0, outlined, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws text in the graphics' current font. */
	private static void drawLine(Graphics g, String text, int x, int y, int color, int outlineColor, boolean outlined, int anchor) {
		// The outline is four copies shifted by one pixel, with no diagonals, and the fill is
		// drawn over them last.
		if (outlined) {
			g.setColor(outlineColor);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	private static int alignX(Rect box, int width, int hAlign) {
		if ((hAlign & Graphics.HCENTER) != 0) {
			// Integer halving; text wider than the box starts left of box.x.
			return box.x + (box.width - width) / 2;
		}
		if ((hAlign & Graphics.RIGHT) != 0) {
			return box.x + box.width - width;
		}
		return box.x;
	}

	private static int alignY(Rect box, int height, int vAlign) {
		if ((vAlign & Graphics.VCENTER) != 0) {
			return box.y + (box.height - height) / 2;
		}
		if ((vAlign & Graphics.BOTTOM) != 0) {
			return box.y + box.height - height;
		}
		return box.y;
	}
}
