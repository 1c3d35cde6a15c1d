/*
 * Paints a widget's edge as nested one-pixel rings whose colors switch between two sets every
 * `period` frames while blinking is enabled. `setBlink` stores the color sets and period. `paint`
 * reads the widget's screen position into the shared `Widget.origin` and counts its own calls in
 * `frameCount`. On each frame count divisible by `period` it flips `phase` to choose the current
 * set, then draws one ring per color, moving inward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlinkBorder extends Painter {

    public boolean enabled;
    public boolean phase;
    public int[] colorsA;
    public int[] colorsB;
    public int[] currentColors;
    public short period = 0;
    public int frameCount;

    /**
     * Disabling keeps the earlier colors and period, so a later enable must pass them again. While
     * enabled, `period` must be non-zero, because `paint` takes `frameCount % period`. The arrays
     * are stored by reference, not copied.
     */
    public final void setBlink(final boolean enabled, final int[] colorsA,
            final int[] colorsB, final short period) {
        this.enabled = enabled;
        if (enabled) {
            this.colorsA = colorsA;
            this.colorsB = colorsB;
            this.period = period;
        }
    }

    public final void paint(final Widget widget, final Graphics graphics) {
        widget.getScreenBounds(Widget.origin);
        final Size size = widget.getSize();
        if (this.enabled && (null != this.colorsA || null != this.colorsB)) {
            // With period 3, frames 0, 3 and 6 switch sets: frame 0 picks `colorsA`, frame 3 picks
            // `colorsB`, frame 6 picks `colorsA` again. The frames in between keep the last
            // choice.
            if (this.frameCount % this.period == 0) {
                if (!this.phase) {
                    this.currentColors = this.colorsA;
                    this.phase = true;
                } else {
                    this.currentColors = this.colorsB;
                    this.phase = false;
                }
            }
            // `currentColors` is null when the chosen set is null, for example when only `colorsB`
            // is given and `colorsA` is picked. That span then draws nothing.
            if (null != this.currentColors) {
                // Ring i is inset i pixels on every side: a top row, a left column, a bottom row
                // and a right column, each one pixel thick. On a 10x6 widget, ring 1 is 8 pixels
                // wide and 4 tall.
                for (int i = 0; i < this.currentColors.length; ++i) {
                    graphics.setColor(this.currentColors[i]);
                    graphics.fillRect(Widget.origin.x + i * 1,
                            Widget.origin.y + i * 1,
                            size.width - 2 * i * 1,
                            1);
                    graphics.fillRect(Widget.origin.x + i * 1,
                            Widget.origin.y + i * 1,
                            1,
                            size.height - 2 * i * 1);
                    graphics.fillRect(Widget.origin.x + i * 1,
                            Widget.origin.y + size.height
                            - (i + 1) * 1,
                            size.width - 2 * i * 1,
                            1);
                    graphics.fillRect(Widget.origin.x + size.width
                            - (1 + i)
                            * 1,
                            Widget.origin.y + i,
                            1,
                            size.height - 2 * i * 1);
                }
            }
            // Counts only frames painted while enabled with colors, so the switching schedule
            // pauses otherwise.
            ++this.frameCount;
        }
    }
}
