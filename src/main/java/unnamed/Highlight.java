package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A translucent drop shadow to the lower right of the widget, and a glow of white rings around it
 * while it is focused or highlighted.
 */
public final class Highlight extends Painter {
	public boolean shadow;
	/** A flat shadow is one layer; otherwise spread + 1 lighter layers, each a pixel further out. */
	public boolean flat;
	public int offsetX;
	public int offsetY;
	public int spread;
	/** Shadow alpha, 0 (none) to 255 (black). */
	public int darkness;
	public boolean glow;
	/** Number of glow rings. */
	public int glowDepth;

	public final void setHighlight(boolean shadow, boolean flat, int offsetX, int offsetY, int spread, int darkness) {
		this.shadow = shadow;
		this.flat = flat;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.spread = spread;
		this.darkness = darkness;
	}

	public final void setGlow(boolean glow, int depth) {
		this.glow = glow;
		this.glowDepth = depth;
	}

	public final void paint(Widget widget, Graphics g) {
		widget.getScreenBounds(Widget.origin);
		Size size = widget.getSize();
		int x = Widget.origin.x;
		int y = Widget.origin.y;
		int w = size.width;
		int h = size.height;
		if (this.shadow) {
			if (this.flat) {
				// Alpha in the top byte over black RGB gives a black shadow of that darkness.
				paintShadow(g, x, y, w, h, this.offsetX, this.offsetY, this.darkness << 24);
			} else {
				// The layers share the darkness. With darkness 120 and spread 3, four layers of
				// alpha 30 overlap most next to the widget, so the shadow fades outward.
				int color = this.darkness / (this.spread + 1) << 24;
				for (int i = 0; i <= this.spread; ++i) {
					paintShadow(g, x, y, w, h, this.offsetX + i, this.offsetY + i, color);
				}
			}
		}
		if (this.glow && (widget.isFocused() || widget.isHighlighted())) {
			// Ring i lies i pixels outside the widget; the outer rings are fainter.
			for (int i = 1; i <= this.glowDepth; ++i) {
				// With depth 3 the ring alphas are 144, 96 and 48, from inside out.
				int color = 0xC0 * (this.glowDepth + 1 - i) / (this.glowDepth + 1) << 24 | 0xFFFFFF;
				DrawUtil.fillRect(g, color, x - i, y - i, w + 2 * i, 1);
				DrawUtil.fillRect(g, color, x - i, y + h + i - 1, w + 2 * i, 1);
				// The side lines leave out the corner pixels that the top and bottom lines already
				// drew, so no pixel is blended twice.
				DrawUtil.fillRect(g, color, x - i, y - i + 1, 1, h + 2 * i - 2);
				DrawUtil.fillRect(g, color, x + w + i - 1, y - i + 1, 1, h + 2 * i - 2);
			}
		}
	}

	/** The part of the widget's rectangle moved by (dx, dy) that lies right of and below it. */
	private static void paintShadow(Graphics g, int x, int y, int w, int h, int dx, int dy, int color) {
		// A right strip dx wide and a bottom strip dy high form an L without overlap. A zero
		// offset leaves that strip empty.
		DrawUtil.fillRect(g, color, x + w, y + dy, dx, h);
		DrawUtil.fillRect(g, color, x + dx, y + h, w - dx, dy);
	}
}
