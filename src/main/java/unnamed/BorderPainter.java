/*
 * Paints a widget's decoration: its image stretched over the widget's full size when it has one,
 * then four border strips filled in one colour when a background or highlight applies;
 * preferredSize gives (-1, -1) for both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 范围绘制器
public final class BorderPainter {
	// 绘制范围
	public final void paintBorders(Graphics g, Widget widget) {
		// Writes the screen position into the shared static Widget.basePos, which every draw call
		// below reads.
		widget.getScreenBounds(Widget.basePos);

		Size size = widget.getSize();

		int borderLeft = widget.getBorderLeft();
		int borderTop = widget.getBorderTop();
		int borderRight = widget.getBorderRight();
		int borderBottom = widget.getBorderBottom();

		if (widget.hasImage()) {
			DrawUtil.drawImage(g, widget.getImage(), Widget.basePos.x,
					Widget.basePos.y, size.width, size.height);
		}
		boolean hasColor = false;
		int color = 0;
		if (widget.hasBackground()) {
			color = widget.backgroundColor();
			hasColor = true;
		}
		// Runs after the background check, so a highlight or focus colour replaces the background
		// colour.
		if ((widget.hasFocusBorder() && widget.isFocused())
				|| widget.isHighlighted()) {
			color = widget.highlightColor();
			hasColor = true;
		}
		if (hasColor) {
			g.setColor(color);
			g.fillRect(Widget.basePos.x, Widget.basePos.y, size.width, borderTop);
			g.fillRect(Widget.basePos.x, Widget.basePos.y, borderLeft, size.height);
			g.fillRect(Widget.basePos.x,
					Widget.basePos.y + size.height - borderBottom, size.width,
					borderBottom);
			g.fillRect(Widget.basePos.x + size.width - borderRight, Widget.basePos.y,
					borderRight, size.height);
		}
	}

	// preferredSize() 用于提供窗口的建议尺寸。
	public final Size preferredSize(Widget widget) {
		return new Size((short) -1, (short) -1);
	}
}
