/*
 * Paints a widget in fixed layers: colored border rings, an inner fill, a background fill and a
 * content image drawn centered, tiled or plain, once or per item. After those come an image frame
 * and the optional overlay renderers. Focus or highlight switches the border colors, the
 * background color and whether the blink overlay draws. Settings arrive through the setters and
 * public fields. Every layer reads its position from the shared `Widget.origin`, refreshed by
 * `getScreenBounds` at the start of each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenPanel extends Painter {

    /**
     * The value -1 means the single tiled image spans the widget's inner width.
     */
    public short fixedWidth = -1;
    public boolean hasBackground;
    public boolean centered;
    public boolean tiled;
    public boolean useFocusBackground;
    public boolean roundedFrame;
    public Bitmap contentImage;
    public Bitmap frameImage;
    /**
     * One color per ring, outermost first. The count also sets the inset for both fills and for
     * the bordered content positions.
     */
    public int[] borderColors;
    public int[] frameSpans;
    public int[] frameOffsets;
    public int[] focusBorderColors;
    public int backgroundColor;
    public int focusBackgroundColor;
    public int frameGap;
    public int contentX;
    public int contentY;
    public int borderInsetX;
    public int borderInsetY;
    public int contentIndex;
    /**
     * `itemXs` and `itemYs` run parallel to this array and must be at least as long. `itemWidths`,
     * when set, must be too.
     */
    public int[] itemIndices;
    public int[] itemXs;
    public int[] itemYs;
    public int[] itemWidths;
    public boolean drawsContentBackground;
    public BadgeRenderer badgeLayer;
    public BorderRenderer flashLayer;
    public Highlight shadowLayer;
    public ButtonRenderer buttonLayer;
    public GlowRenderer glowLayer;
    public LabelItem labelLayer;
    public TileRenderer tileLayer;
    public BlinkBorder blinkLayer;
    public BoxRenderer boxLayer;
    /**
     * Makes the blink overlay draw even without focus or highlight.
     */
    public boolean alwaysBlink = false;

    public final void paint(final Widget widget, final Graphics graphics) {
        this.paintLayers(widget, graphics);
    }

    private void paintBorder(final Widget widget,
            final Graphics graphics, final Rect point, final Size size) {
        // With focus colors set, no border colors, and the widget neither focused nor highlighted,
        // nothing is drawn.
        if (null != this.borderColors
                || null != this.focusBorderColors) {
            int[] colors = null;
            if (this.borderColors != null) {
                colors = this.borderColors;
            }
            if (null != this.focusBorderColors
                    && (widget.isFocused() || widget.isHighlighted())) {
                colors = this.focusBorderColors;
            }
            if (null != colors) {
                // Ring i is inset i pixels on each side. Three colors give three rings, and the
                // innermost is 4 pixels narrower and shorter than the widget.
                for (int i = 0; i < colors.length; ++i) {
                    graphics.setColor(colors[i]);
                    graphics.fillRect(point.x + i * 1,
                            point.y + i * 1,
                            size.width - 2 * i * 1,
                            1);
                    graphics.fillRect(point.x + i * 1,
                            point.y + i * 1,
                            1,
                            size.height - 2 * i * 1);
                    graphics.fillRect(point.x + i * 1,
                            point.y + size.height
                            - (i + 1) * 1,
                            size.width - 2 * i * 1,
                            1);
                    graphics.fillRect(point.x + size.width
                            - (1 + i) * 1,
                            point.y + i,
                            1,
                            size.height - 2 * i * 1);
                }
            }
        }
    }

    private void paintLayers(final Widget widget,
            final Graphics graphics) {
        widget.getScreenBounds(Widget.origin);
        final Size size = widget.getSize();
        // Later layers cover earlier ones. `paintBackground` runs after `paintFill` on the same
        // inset rectangle, so when both are enabled the background color is the one that shows.
        this.paintBorder(widget, graphics, Widget.origin, size);
        this.paintFill(widget, graphics, Widget.origin, size);
        this.paintBackground(widget, graphics, Widget.origin, size);
        if (this.contentImage != null) {
            if (this.centered) {
                // The centered content is shifted inward by the ring count and gets the height
                // left inside the rings. This uses `borderColors.length` even while focus colors
                // set the ring count.
                if (this.borderColors != null) {
                    if (this.itemIndices != null) {
                        for (int i = 0; i < this.itemIndices.length; ++i) {
                            DrawUtil.drawCentered(graphics, Widget.origin.x
                                    + this.borderColors.length
                                    * 1 + this.itemXs[i],
                                    Widget.origin.y
                                    + this.borderColors.length
                                    * 1 + this.itemYs[i],
                                    size.height - 2 * this.borderColors.length
                                    * 1,
                                    this.contentImage,
                                    this.itemIndices[i], Sprite.TRANS_NONE);
                        }
                    } else {
                        DrawUtil.drawCentered(graphics, Widget.origin.x + this.borderColors.length
                                * 1 + this.contentX,
                                Widget.origin.y + this.borderColors.length
                                * 1 + this.contentY,
                                size.height - 2 * this.borderColors.length
                                * 1,
                                this.contentImage, this.contentIndex, Sprite.TRANS_NONE);
                    }
                } else if (this.itemIndices != null) {
                    // Without border colors, each item is centered against the full widget height
                    // at its own offset.
                    for (int j = 0; j < this.itemIndices.length; ++j) {
                        DrawUtil.drawCentered(graphics, Widget.origin.x
                                + this.itemXs[j], Widget.origin.y
                                + this.itemYs[j], size.height, this.contentImage,
                                this.itemIndices[j], Sprite.TRANS_NONE);
                    }
                } else {
                    DrawUtil.drawCentered(graphics, Widget.origin.x + this.contentX,
                            Widget.origin.y + this.contentY, size.height,
                            this.contentImage, this.contentIndex, Sprite.TRANS_NONE);
                }
            } else if (this.tiled) {
                if (this.borderColors != null) {
                    if (this.itemIndices != null) {
                        for (int k = 0; k < this.itemIndices.length; ++k) {
                            // Without `itemWidths`, each tiled item spans the inner width, the
                            // widget width minus both border insets. Otherwise it spans its own
                            // width.
                            if (this.itemWidths == null) {
                                DrawUtil.drawTiled(graphics, Widget.origin.x
                                        + this.borderColors.length
                                        * 1 + this.itemXs[k],
                                        Widget.origin.y
                                        + this.borderColors.length
                                        * 1 + this.itemYs[k],
                                        size.width - 2 * this.borderColors.length
                                        * 1,
                                        this.contentImage,
                                        this.itemIndices[k], Sprite.TRANS_NONE);
                            } else {
                                DrawUtil.drawTiled(graphics, Widget.origin.x
                                        + this.borderColors.length
                                        * 1 + this.itemXs[k],
                                        Widget.origin.y
                                        + this.borderColors.length
                                        * 1 + this.itemYs[k],
                                        this.itemWidths[k],
                                        this.contentImage,
                                        this.itemIndices[k], Sprite.TRANS_NONE);
                            }
                        }
                    } else {
                        int width = 0;
                        // A 100-wide widget with 2 rings tiles over 96 pixels, unless a
                        // `fixedWidth` is set.
                        if (this.fixedWidth == -1) {
                            width = size.width - 2 * this.borderColors.length
                                    * 1;
                        } else {
                            width = this.fixedWidth;
                        }
                        DrawUtil.drawTiled(graphics, Widget.origin.x
                                + this.borderColors.length
                                * 1 + this.contentX,
                                Widget.origin.y
                                + this.borderColors.length
                                * 1 + this.contentY,
                                width, this.contentImage, this.contentIndex, Sprite.TRANS_NONE);
                    }
                } else if (this.itemIndices != null) {
                    for (int l = 0; l < this.itemIndices.length; ++l) {
                        DrawUtil.drawTiled(graphics, Widget.origin.x + this.itemXs[l],
                                Widget.origin.y + this.itemYs[l], size.width,
                                this.contentImage, this.itemIndices[l], Sprite.TRANS_NONE);
                    }
                } else {
                    int width = 0;
                    // Without border colors, the single tiled image still sits 1 pixel in on both
                    // axes and spans 2 less. A 100-wide widget tiles 98 pixels.
                    if (this.fixedWidth == -1) {
                        width = size.width
                                - 2 * 1;
                    } else {
                        width = this.fixedWidth;
                    }
                    DrawUtil.drawTiled(graphics, Widget.origin.x + this.contentX + 1,
                            Widget.origin.y + this.contentY + 1, width,
                            this.contentImage, this.contentIndex, Sprite.TRANS_NONE);
                }
            } else if (this.borderColors != null) {
                // Plain drawing places items and the single frame at their own offsets, with no
                // border inset.
                if (this.itemIndices != null) {
                    for (int i = 0; i < this.itemIndices.length; ++i) {
                        this.contentImage.drawFrame(graphics, this.itemIndices[i],
                                Widget.origin.x + this.itemXs[i], Widget.origin.y
                                + this.itemYs[i]);
                    }
                } else {
                    this.contentImage.drawFrame(graphics, this.contentIndex,
                            Widget.origin.x + this.contentX, Widget.origin.y
                            + this.contentY);
                }
            } else if (this.itemIndices != null) {
                // no border colors here, so the items sit without a border offset
                for (int i = 0; i < this.itemIndices.length; ++i) {
                    this.contentImage.drawFrame(graphics, this.itemIndices[i],
                            Widget.origin.x + this.itemXs[i],
                            Widget.origin.y + this.itemYs[i]);
                }
            } else if (this.borderColors != null) {
                this.contentImage.drawFrame(graphics, this.contentIndex,
                        Widget.origin.x
                        + this.borderColors.length * 1
                        + this.contentX,
                        Widget.origin.y
                        + this.borderColors.length * 1
                        + this.contentY);
            } else {
                // The plain case with no border colors and no items: one frame at `contentX`,
                // `contentY`.
                this.contentImage.drawFrame(graphics, this.contentIndex, Widget.origin.x
                        + this.contentX, Widget.origin.y + this.contentY);
            }
        }
        if (this.frameImage != null) {
            // The frame is inset by `borderInsetX` and `borderInsetY` on each side, so a 120-wide
            // widget with an inset of 4 gets a 112-wide frame. `frameGap` is passed through to the
            // drawing routine.
            if (this.roundedFrame) {
                ShapePainter.drawRoundedFrame(graphics, Widget.origin.x
                        + this.borderInsetX, Widget.origin.y + this.borderInsetY,
                        size.width - 2 * this.borderInsetX,
                        size.height - 2 * this.borderInsetY, this.frameImage,
                        this.frameGap);
            } else {
                ShapePainter.drawFrame(graphics, Widget.origin.x + this.borderInsetX,
                        Widget.origin.y + this.borderInsetY,
                        size.width - 2 * this.borderInsetX,
                        size.height - 2 * this.borderInsetY, this.frameImage,
                        this.frameGap);
            }
        }
        // Overlays paint in this fixed order, each over the ones before it, so the badge layer
        // ends up on top.
        if (this.labelLayer != null) {
            this.labelLayer.paint(widget, graphics);
        }
        if (this.glowLayer != null) {
            this.glowLayer.paint(widget, graphics);
        }
        if (this.flashLayer != null) {
            this.flashLayer.paint(widget, graphics);
        }
        if (this.shadowLayer != null) {
            this.shadowLayer.paint(widget, graphics);
        }
        if (this.tileLayer != null) {
            this.tileLayer.paint(widget, graphics);
        }
        // The blink layer draws only while the widget is focused or highlighted, or when alwaysBlink
        // forces it.
        if (this.blinkLayer != null
                && (widget.isFocused() || widget.isHighlighted() || this.alwaysBlink)) {
            this.blinkLayer.paint(widget, graphics);
        }
        if (this.buttonLayer != null) {
            this.buttonLayer.paint(widget, graphics);
        }
        if (this.boxLayer != null) {
            this.boxLayer.paint(widget, graphics);
        }
        if (this.badgeLayer != null) {
            this.badgeLayer.paint(widget, graphics);
        }
    }

    private void paintBackground(final Widget widget,
            final Graphics graphics, final Rect point, final Size size) {
        // The focus color applies only when `useFocusBackground` is set and the widget is focused
        // or highlighted. The fill sits inside the current rings, so a 40x20 widget with 2 rings
        // gets a 36x16 fill at (+2, +2).
        if (widget != null
                && this.hasBackground) {
            int color = this.backgroundColor;
            if (this.useFocusBackground
                    && (widget.isFocused() || widget.isHighlighted())) {
                color = this.focusBackgroundColor;
            }
            final int rings = this.rings(widget);
            if (rings == 0) {
                graphics.setColor(color);
                graphics.fillRect(point.x, point.y, size.width, size.height);
            } else {
                graphics.setColor(color);
                graphics.fillRect(
                        point.x + rings
                        * 1,
                        point.y + rings
                        * 1,
                        size.width - 2 * rings
                        * 1,
                        size.height - 2 * rings
                        * 1);
            }
        }
    }

    /**
     * Fills with the plain backgroundColor and never uses the focus color, inset by the rings
     * paintBorder drew.
     */
    public final void paintFill(final Widget widget, final Graphics graphics,
            final Rect point, final Size size) {
        // Controlled by `drawsContentBackground`, separately from `hasBackground`.
        if (widget != null
                && this.drawsContentBackground) {
            final int color = this.backgroundColor;
            final int rings = this.rings(widget);
            if (rings == 0) {
                DrawUtil.fillRect(graphics, color, point.x, point.y, size.width,
                        size.height);
            } else {
                DrawUtil.fillRect(graphics, color, point.x + rings
                        * 1, point.y + rings
                        * 1, size.width - 2 * rings
                        * 1, size.height - 2 * rings
                        * 1);
            }
        }
    }

    /** How many rings paintBorder draws: the focus colors while focused or highlighted, else the border colors. */
    private int rings(final Widget widget) {
        if (null != this.focusBorderColors
                && (widget.isFocused() || widget.isHighlighted())) {
            return this.focusBorderColors.length;
        }
        return this.borderColors == null ? 0 : this.borderColors.length;
    }

    public final void setBorderColors(final int[] colors) {
        // The colors are copied, so later edits to the caller's array do not show. Passing null
        // keeps the previous colors rather than clearing them.
        if (colors != null) {
            this.borderColors = new int[colors.length];
            for (int i = 0; i < colors.length; ++i) {
                this.borderColors[i] = colors[i];
            }
        }
    }

    public final void setFrameSpans(final int[] offsets, final int[] spans) {
        if (offsets != null && spans != null) {
            // Offsets are copied whole. Spans are copied only when exactly two are given; any
            // other length leaves a zero-filled array of that length.
            this.frameOffsets = new int[offsets.length];
            this.frameSpans = new int[spans.length];
            if (this.frameSpans.length == 2) {
                this.frameSpans[0] = spans[0];
                this.frameSpans[1] = spans[1];
            }
            for (int i = 0; i < offsets.length; ++i) {
                this.frameOffsets[i] = offsets[i];
            }
        }
    }

    public final void setAlignment(final boolean centered, final boolean tiled) {
        // When both flags are true, centered wins, since `paintLayers` tests it first.
        this.centered = centered;
        this.tiled = tiled;
    }

    public final void setContentPosition(final int contentX, final int contentY) {
        this.contentX = contentX;
        this.contentY = contentY;
    }

    public final void setContentImage(final Bitmap contentImage, final int contentIndex) {
        this.contentImage = contentImage;
        this.contentIndex = contentIndex;
    }

    public final void setFrameImage(final Bitmap frameImage, final int frameGap) {
        this.frameImage = frameImage;
        this.frameGap = frameGap;
    }

    public final void setItemLayout(final Bitmap contentImage,
            final int[] itemIndices, final int[] itemXs,
            final int[] itemYs, final int[] itemWidths,
            final int[] unused) {
        // The arrays are kept by reference, so later edits to them show up in the next paint. This
        // also replaces `contentImage`.
        this.itemIndices = itemIndices;
        this.itemXs = itemXs;
        this.itemYs = itemYs;
        this.itemWidths = itemWidths;
        this.contentImage = contentImage;
    }

    public final void setBorderInsets(final int borderInsetX, final int borderInsetY) {
        this.borderInsetX = borderInsetX;
        this.borderInsetY = borderInsetY;
    }

    public final void setFixedWidth(final short fixedWidth, final short unused) {
        // Passing -1 restores the inner-width default for the single tiled image.
        this.fixedWidth = fixedWidth;
    }
}
