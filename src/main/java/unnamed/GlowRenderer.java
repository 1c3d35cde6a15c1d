package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A button background under the widget's content, from any of three parts that each have their
 * own native: colour bands, a rounded rectangle in colours, and a three-piece Bitmap. The second
 * entry of a colour array, and the focus frames, are used while the widget is focused or
 * highlighted.
 */
public final class GlowRenderer extends Painter {
	/** When cleared, the layer draws nothing. */
	public boolean enabled = true;
	public boolean vertical;
	public int[] bandColors;
	public int[] bandSizes;
	public int[] bandOffsets;
	public int[] fillColors;
	public int[] borderColors;
	public short insetX;
	public short insetY;
	public short arcWidth;
	public short arcHeight;
	public boolean filled;
	public Bitmap image;
	public short leftFrame;
	public short middleFrame;
	public short rightFrame;
	public short focusLeftFrame;
	public short focusMiddleFrame;
	public short focusRightFrame;

	/**
	 * Band i is a stripe of colors[i], sizes[i] pixels thick, starting offsets[i] pixels from the
	 * top (vertical) or the left.
	 */
	public final void setGradient(boolean vertical, int[] colors, int[] sizes, int[] offsets) {
		this.vertical = vertical;
		this.bandColors = colors;
		this.bandSizes = sizes;
		this.bandOffsets = offsets;
	}

	/** A rounded rectangle inset by (insetX, insetY), filled when filled is set, bordered when borders is set. */
	public final void setButtonColors(int[] fills, int[] borders, short insetX, short insetY, short arcWidth, short arcHeight, boolean filled) {
		this.fillColors = fills;
		this.borderColors = borders;
		this.insetX = insetX;
		this.insetY = insetY;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.filled = filled;
	}

	/** Left cap, tiled middle and right cap, centred vertically; the focus trio while focused. */
	public final void setButton(Bitmap image, short left, short middle, short right, short focusLeft, short focusMiddle, short focusRight) {
		this.image = image;
		this.leftFrame = left;
		this.middleFrame = middle;
		this.rightFrame = right;
		this.focusLeftFrame = focusLeft;
		this.focusMiddleFrame = focusMiddle;
		this.focusRightFrame = focusRight;
	}

	public final void paint(Widget widget, Graphics g) {
		if (!this.enabled) {
			return;
		}
		// Widget.origin is a shared point that this call overwrites, so it is read straight away.
		widget.getScreenBounds(Widget.origin);
		Size size = widget.getSize();
		int x = Widget.origin.x;
		int y = Widget.origin.y;
		// Being highlighted counts as being focused for every part.
		boolean focused = widget.isFocused() || widget.isHighlighted();
		if (this.bandColors != null) {
			// bandSizes and bandOffsets need at least as many entries as bandColors. Bands are not
			// clipped to the widget.
			for (int i = 0; i < this.bandColors.length; ++i) {
				g.setColor(this.bandColors[i]);
				if (this.vertical) {
					g.fillRect(x, y + this.bandOffsets[i], size.width, this.bandSizes[i]);
				} else {
					g.fillRect(x + this.bandOffsets[i], y, this.bandSizes[i], size.height);
				}
			}
		}
		int bx = x + this.insetX;
		int by = y + this.insetY;
		// Insets over half the size give a negative width or height, and the round rectangle then
		// draws nothing.
		int bw = size.width - 2 * this.insetX;
		int bh = size.height - 2 * this.insetY;
		// The border below is drawn even when filled is clear.
		if (this.filled && this.fillColors != null) {
			// A one-entry array uses the same colour in both states.
			g.setColor(this.fillColors[focused && this.fillColors.length > 1 ? 1 : 0]);
			g.fillRoundRect(bx, by, bw, bh, this.arcWidth, this.arcHeight);
		}
		if (this.borderColors != null) {
			g.setColor(this.borderColors[focused && this.borderColors.length > 1 ? 1 : 0]);
			// drawRoundRect covers one pixel more than its width and height, so the -1 keeps the
			// border on the filled box. For example, bw 40 covers 40 pixels.
			g.drawRoundRect(bx, by, bw - 1, bh - 1, this.arcWidth, this.arcHeight);
		}
		if (this.image != null) {
			int fw = this.image.frameWidth;
			// Centred vertically: a height of 30 and a frame height of 20 give a top 5 pixels
			// down.
			int top = y + (size.height - this.image.frameHeight) / 2;
			this.image.drawFrame(g, focused ? this.focusLeftFrame : this.leftFrame, x, top);
			// The middle fills what the caps leave. Width 100 with a frame width of 16 gives 68
			// pixels, and all three pieces share one frame width.
			DrawUtil.drawTiled(g, x + fw, top, size.width - 2 * fw, this.image, focused ? this.focusMiddleFrame : this.middleFrame, Sprite.TRANS_NONE);
			this.image.drawFrame(g, focused ? this.focusRightFrame : this.rightFrame, x + size.width - fw, top);
		}
	}
}
