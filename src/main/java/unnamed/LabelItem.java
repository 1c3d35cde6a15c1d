/*
 * Draws a text label offset from its widget's screen position, switching to focusColor while the
 * widget has focus; outlined labels also get highlightColor as a second colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Painter {
	public String text;
	public int color, highlightColor, focusColor, offsetX, offsetY;
	public boolean visible; // 是否可见
	public boolean outlined; // 描边

	public final void init(String text, int offsetX, int offsetY, boolean outlined, int color, int highlightColor, int focusColor) {
		this.text = text;
		this.color = color;
		this.highlightColor = highlightColor;
		this.focusColor = focusColor;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.outlined = outlined;
		this.visible = true;
	}

	public final void paint(Widget widget, Graphics graphics) {
		graphics.setColor(0);
		widget.getScreenBounds(Widget.basePos);
		// Offsets from the widget origin, e.g. origin (20, 30) with offsets (4, 2) puts the text
		// at (24, 32).
		Widget.drawPos.x = Widget.basePos.x + this.offsetX;
        Widget.drawPos.y = Widget.basePos.y + this.offsetY;
		int color = this.color;
		if (widget.isFocused()) {
			color = this.focusColor;
		}
		if (this.visible) {
			if (!this.outlined) {
				graphics.setColor(color);
				DrawUtil.drawText(graphics, this.text, Widget.drawPos, 0, 0);
				return;
			}
			// The outlined path sets no colour on graphics itself and hands both colours to
			// DrawUtil.
			DrawUtil.drawText(graphics, this.text, Widget.drawPos, color, this.highlightColor, 0, 0);
		}
	}
}
