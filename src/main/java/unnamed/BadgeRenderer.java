package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One Bitmap frame drawn over the widget, relative to its top-left corner; the last layer painted.
 */
public final class BadgeRenderer extends Painter {
	public Bitmap image;
	public int frame;
	public int x;
	public int y;
	public int anchor;

	public final void setImage(Bitmap image, int frame, int x, int y, int anchor) {
		this.image = image;
		this.frame = frame;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	public final void paint(Widget widget, Graphics g) {
		// With no image set, nothing is drawn.
		if (this.image != null) {
			// Widget.origin is shared, so it is read right after getScreenBounds fills it.
			widget.getScreenBounds(Widget.origin);
			this.image.draw(g, this.frame, Widget.origin.x + this.x, Widget.origin.y + this.y, this.anchor);
		}
	}
}
