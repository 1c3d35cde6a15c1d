/*
 * Paints a button widget. When it is highlighted, selected or pressed, a fill, a bitmap border and
 * two top gradient rows are drawn; otherwise only the icon is drawn. The label is then centred
 * horizontally and placed vertically by the same state, with an optional shadow. configure sets
 * every style field in one call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonRenderer extends Painter {
    public String text;
    public boolean pressed;
    public boolean shadowText;
    public Bitmap style;
    public int icon;
    public int borderFrame;
    public int[] gradientColors;
    public int fillColor;
    public int textColor;
    public int selectedTextColor;
    public int shadowColor;

    public final void configure(Bitmap iconStyle, int iconId, int borderFrame, int[] gradient, String label, int selectedText, int shadow, int textCol, int fill, boolean useShadow) {
        this.style = iconStyle;
        this.icon = iconId;
        this.borderFrame = borderFrame;
        this.text = label;
        this.selectedTextColor = selectedText;
        this.shadowColor = shadow;
        this.shadowText = useShadow;
        this.textColor = textCol;
        this.fillColor = fill;
        this.gradientColors = gradient;
    }

    @Override
    public final void paint(Widget widget, Graphics graphics) {
        int labelY;
        widget.getScreenBounds(Widget.scratchBounds);
        Size size = widget.getSize();
        // Vertical centring offset: height 20 and font height 12 give 4.
        int textY = (size.height - DrawUtil.fontHeight) / 2;
        if (widget.isHighlighted() || widget.isSelected() || this.pressed) {
            graphics.setColor(this.fillColor);
            // Inset by 2 on left, right and top, but it reaches the bottom edge, since y + 2 plus
            // height - 2 ends at y + height.
            graphics.fillRect(Widget.scratchBounds.x + 2, Widget.scratchBounds.y + 2, size.width - 4, size.height - 2);
            ShapePainter.drawBorder(graphics, Widget.scratchBounds.x, Widget.scratchBounds.y, size.width, size.height, this.style, this.borderFrame);
            // Rows 0 and 1 at the top take the first two gradient colours, so gradientColors needs
            // at least two entries; both rows are inset by the border frame's inset on each side.
            for (int row = 0; row < 2; row++) {
                graphics.setColor(this.gradientColors[row]);
                graphics.fillRect(Widget.scratchBounds.x + this.style.getInset(this.borderFrame), Widget.scratchBounds.y + row, size.width - (2 * this.style.getInset(this.borderFrame)), 1);
            }
        } else {
            this.style.drawIcon(graphics, this.icon, Widget.scratchBounds.x, Widget.scratchBounds.y + textY, 0);
        }
        widget.getScreenBounds(Widget.scratchOrigin);
        // The screen bounds just written are replaced by scratchBounds' origin, so only that
        // origin is used.
        Widget.scratchOrigin.x = Widget.scratchBounds.x;
        Widget.scratchOrigin.y = Widget.scratchBounds.y;
        // Width 60 and text width 40 shift the label 10 right; text wider than the button gives a
        // negative shift.
        Widget.scratchOrigin.x += (size.width - DrawUtil.font.stringWidth(this.text)) / 2;
        int textColor = this.textColor;
        if (widget.isHighlighted() || widget.isSelected() || this.pressed) {
            textColor = this.selectedTextColor;
            labelY = Widget.scratchOrigin.y + 1;
        } else {
            // In the plain state the label is centred on the icon's height, measured from the same
            // textY offset the icon was drawn at.
            labelY = Widget.scratchOrigin.y + textY + (this.style.getIconHeight(this.icon) - DrawUtil.fontHeight) / 2;
        }
        Widget.scratchOrigin.y = labelY;
        if (this.shadowText) {
            DrawUtil.drawText(graphics, this.text, Widget.scratchOrigin, textColor, this.shadowColor, 0, 0);
        } else {
            graphics.setColor(textColor);
            DrawUtil.drawText(graphics, this.text, Widget.scratchOrigin, 0, 0);
        }
    }
}
