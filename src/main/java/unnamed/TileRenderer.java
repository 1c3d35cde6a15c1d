/*
 * Paints one frame of a bitmap, untransformed, into a widget's bounds inset by margins. While the
 * widget is focused and a focus image is set, it uses the focus image, frame and margins instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TileRenderer extends Painter {
    public Bitmap image;
    public short frame;
    public short marginX;
    public short marginY;
    public Bitmap focusImage;
    public short focusFrame;
    public short focusMarginX;
    public short focusMarginY;

    public final void setNormal(Bitmap image, short frame, short marginX, short marginY) {
        this.image = image;
        this.frame = frame;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public final void setFocus(Bitmap focusImage, short focusFrame, short focusMarginX, short focusMarginY) {
        this.focusImage = focusImage;
        this.focusFrame = focusFrame;
        this.focusMarginX = focusMarginX;
        this.focusMarginY = focusMarginY;
    }

    /**
     * Margins shrink both sides, so a 100-wide widget with marginX 4 is drawn 92 wide, starting 4
     * to the right of Widget.origin.x.
     */
    public final void paint(Widget widget, Graphics g) {
        if (widget.isFocused() && this.focusImage != null) {
            widget.getScreenBounds(Widget.origin);
            Size size = widget.getSize();
            DrawUtil.drawImage(g, Widget.origin.x + focusMarginX, Widget.origin.y + focusMarginY, size.width - 2 * focusMarginX, size.height - 2 * focusMarginY, this.focusImage, this.focusFrame, Sprite.TRANS_NONE);
        } else {
            widget.getScreenBounds(Widget.origin);
            Size size = widget.getSize();
            DrawUtil.drawImage(g, Widget.origin.x + marginX, Widget.origin.y + marginY, size.width - 2 * marginX, size.height - 2 * marginY, this.image, this.frame, Sprite.TRANS_NONE);
        }
    }
}
