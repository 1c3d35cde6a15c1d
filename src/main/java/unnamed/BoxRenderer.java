/*
 * Paints a widget's background from one frame of a bitmap, with a normal look and a focused look.
 * The two setters store an image, frame, fill mode and margins for each look. paint reads the
 * widget's screen position into the shared Widget.origin point and passes the rectangle to
 * ShapePainter. The focused look is used only while the widget is focused and a focus image has
 * been set; otherwise the normal settings apply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoxRenderer extends Painter {
    public Bitmap image;
    public short fillMode;
    public short imageFrame;
    public short marginX;
    public short marginY;
    public Bitmap focusImage;
    public short focusFillMode;
    public short focusFrame;
    public short focusMarginX;
    public short focusMarginY;

    public final void setNormal(Bitmap image, short imageFrame, short fillMode, short marginX, short marginY) {
        this.image = image;
        this.imageFrame = imageFrame;
        this.fillMode = fillMode;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public final void setFocus(Bitmap focusImage, short focusFrame, short focusFillMode, short focusMarginX, short focusMarginY) {
        this.focusImage = focusImage;
        this.focusFrame = focusFrame;
        this.focusFillMode = focusFillMode;
        this.focusMarginX = focusMarginX;
        this.focusMarginY = focusMarginY;
    }

    /**
     * Modes 0 and 2 tile or centre the frame inside the bounds shrunk by the margins on every
     * side: a 60 by 20 widget with margins 5 and 2 gets a 50 by 16 area starting 5 right and 2
     * down. Mode 1 stretches over the full bounds and ignores the margins. Any other mode draws
     * nothing.
     */
    public final void paint(Widget widget, Graphics g) {
        // Widget.origin is a shared static point that this call overwrites, so its coordinates are
        // read straight afterwards.
        widget.getScreenBounds(Widget.origin);
        Size size = widget.getSize();
        if (widget.isFocused() && focusImage != null) {
            switch (focusFillMode) {
                case 0:
                    ShapePainter.drawTiled(g, Widget.origin.x + focusMarginX, Widget.origin.y + focusMarginY, size.width - 2 * focusMarginX, size.height - 2 * focusMarginY, focusImage, focusFrame);
                    break;
                case 1:
                    ShapePainter.drawStretched(g, Widget.origin.x, Widget.origin.y, size.width, size.height, focusImage, focusFrame);
                    break;
                case 2:
                    ShapePainter.drawCentered(g, Widget.origin.x + focusMarginX, Widget.origin.y + focusMarginY, size.width - 2 * focusMarginX, size.height - 2 * focusMarginY, focusImage, focusFrame);
                    break;
            }
        } else {
            switch (fillMode) {
                case 0:
                    ShapePainter.drawTiled(g, Widget.origin.x + marginX, Widget.origin.y + marginY, size.width - 2 * marginX, size.height - 2 * marginY, image, imageFrame);
                    break;
                case 1:
                    ShapePainter.drawStretched(g, Widget.origin.x, Widget.origin.y, size.width, size.height, image, imageFrame);
                    break;
                case 2:
                    ShapePainter.drawCentered(g, Widget.origin.x + marginX, Widget.origin.y + marginY, size.width - 2 * marginX, size.height - 2 * marginY, image, imageFrame);
                    break;
            }
        }
    }
}
