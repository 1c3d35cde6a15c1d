package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap decorations over a widget, each set by its own native: a frame tiled along all four
 * edges, a frame tiled over a rectangle, a frame at a point, and a pair of frames that flash in
 * turn. Positions are relative to the widget's top-left corner.
 */
public final class BorderRenderer extends Painter {
	public Bitmap spanImage;
	public short spanFrame;
	public Bitmap rectImage;
	public short rectFrame;
	public short rectX;
	public short rectY;
	public short rectWidth;
	public short rectHeight;
	public Bitmap pointImage;
	public short pointFrame;
	public short pointX;
	public short pointY;
	public short pointAnchor;
	public Bitmap flashImage;
	/** The flash shows only while the widget is focused or highlighted. */
	public boolean flashOnFocus;
	public short flashFrameA;
	public short flashFrameB;
	public short flashX;
	public short flashY;
	public boolean flashPhase;

	/** One frame tiled along the four edges. */
	public final void setFrameSpan(Bitmap image, short frame) {
		this.spanImage = image;
		this.spanFrame = frame;
	}

	/** One frame tiled over the rectangle (x, y, width, height). */
	public final void setFrameRect(Bitmap image, short frame, short x, short y, short width, short height) {
		this.rectImage = image;
		this.rectFrame = frame;
		this.rectX = x;
		this.rectY = y;
		this.rectWidth = width;
		this.rectHeight = height;
	}

	/** One frame drawn at (x, y) with the anchor. */
	public final void setFrame(Bitmap image, short frame, short x, short y, short anchor) {
		this.pointImage = image;
		this.pointFrame = frame;
		this.pointX = x;
		this.pointY = y;
		this.pointAnchor = anchor;
	}

	/** Frames a and b drawn in turn at (x, y), one per paint. */
	public final void setHighlightFrame(Bitmap image, boolean onFocus, short frameA, short frameB, short x, short y) {
		this.flashImage = image;
		this.flashOnFocus = onFocus;
		this.flashFrameA = frameA;
		this.flashFrameB = frameB;
		this.flashX = x;
		this.flashY = y;
	}

	public final void paint(Widget widget, Graphics g) {
		widget.getScreenBounds(Widget.origin);
		// Widget.origin is shared, so its values are copied out right after getScreenBounds fills
		// it.
		Size size = widget.getSize();
		int x = Widget.origin.x;
		int y = Widget.origin.y;
		if (this.spanImage != null) {
			int fw = this.spanImage.frameWidth;
			int fh = this.spanImage.frameHeight;
			// The top and bottom strips span the full width. The side strips fit between them, so
			// corners are drawn once: height 40 with fh 8 gives sides 24 tall, starting at y + 8.
			ShapePainter.drawTiled(g, x, y, size.width, fh, this.spanImage, this.spanFrame);
			ShapePainter.drawTiled(g, x, y + size.height - fh, size.width, fh, this.spanImage, this.spanFrame);
			ShapePainter.drawTiled(g, x, y + fh, fw, size.height - 2 * fh, this.spanImage, this.spanFrame);
			ShapePainter.drawTiled(g, x + size.width - fw, y + fh, fw, size.height - 2 * fh, this.spanImage, this.spanFrame);
		}
		// Each decoration is drawn independently, in this order, so later ones paint over earlier
		// ones.
		if (this.rectImage != null) {
			ShapePainter.drawTiled(g, x + this.rectX, y + this.rectY, this.rectWidth, this.rectHeight, this.rectImage, this.rectFrame);
		}
		if (this.pointImage != null) {
			this.pointImage.draw(g, this.pointFrame, x + this.pointX, y + this.pointY, this.pointAnchor);
		}
		// With flashOnFocus false, the flash always shows.
		if (this.flashImage != null && (!this.flashOnFocus || widget.isFocused() || widget.isHighlighted())) {
			this.flashImage.drawFrame(g, this.flashPhase ? this.flashFrameB : this.flashFrameA, x + this.flashX, y + this.flashY);
			// The phase flips only on paints that draw the flash, so the rate follows the paint
			// rate. A paint skipped by the focus test leaves the phase unchanged.
			this.flashPhase = !this.flashPhase;
		}
	}
}
