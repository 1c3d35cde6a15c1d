/*
 * A widget that draws a text string clipped to its content box, optionally over a bitmap, and can
 * scroll that text. Attribute 50 turns scrolling on, and the motion comes from a ScrollSpec built
 * from the int array that attribute 51 names in the runtime. paint itself advances the scroll
 * fields, so the speed depends on how often paint runs. Directions 4 and 5 move the text back and
 * forth between two ends, while 0 to 3 run it as a wrapping marquee. setText resizes the widget to
 * the text through updateSize when attribute 56 is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends Widget
{
    public boolean scrollForward;
    public boolean scrollStart;
    /**
     * Advances spent at one end of a back-and-forth scroll, compared with the spec's forward and
     * reverse cycle limits.
     */
    public int     scrollCycles;
    /**
     * Paints since the last advance; the position only moves when this reaches the spec's step
     * count.
     */
    public int     scrollTick;
    public int     scrollOffset;
    /**
     * Running scroll position; scrollOffset is the shift actually added to the draw origin.
     */
    public int     scrollPos;
    public String  text;

    public ScrollingLabel( ScriptInstance owner, int[] attrs, String name, String t )
    {
        super( owner, attrs, name );
        scrollTick    = 0;
        scrollPos     = 0;
        scrollOffset  = 0;
        scrollStart   = true;
        scrollForward = true;
        attributes[12] = 0;
        attributes[2] = 3;
        attributes[52] = 0;
        attributes[55] = 1;
        attributes[54] = 2;
        // Measured once the defaults are in place, as the text is drawn.
        setText( t );
    }

    public ScrollingLabel()
    {
        // Used by copy; scrollCycles keeps Java's default of 0.
        scrollTick    = 0;
        scrollPos     = 0;
        scrollOffset  = 0;
        scrollStart   = true;
        scrollForward = true;
    }

    public final void resetScroll()
    {
        scrollTick    = 0;
        scrollOffset  = 0;
        scrollPos     = 0;
        scrollForward = true;
        // With scrollStart set again, the next marquee advance reapplies the spec's start offset.
        scrollStart   = true;
        scrollCycles  = 0;
    }

    public final Widget copy( ScriptInstance scr )
    {
        // The copy starts with fresh scroll state instead of this label's position.
        ScrollingLabel label = new ScrollingLabel();
        label.attributes = getAttributes();
        label.screen = scr;
        copyBaseTo( label );
        return label;
    }

    public final void setText( String t )
    {
        text = t;
        // With attribute 56 zero the widget keeps its current size whatever the text.
        if ( attributes[56] != 0 ) {
            updateSize();
        }
    }

    public final void updateSize()
    {
        // Without a font there is nothing to measure, and the size is left unchanged.
        if ( DrawUtil.font != null ) {
            int w     = 0;
            int h     = 0;
            if ( attributes[53] != 0 ) {
                w = DrawUtil.measureWrapped( null, text, 0, 0, 0, 0, true, 0 );
            } else if ( attributes[52] != 0 ) {
                w = DrawUtil.measureTextAlt( text );
            } else {
                w = DrawUtil.measureText( text );
            }
            if ( attributes[52] != 0 ) {
                h = DrawUtil.lineHeightAlt();
            } else {
                h = DrawUtil.lineHeight();
            }
            // Example: text 40 wide with padding 2 and margin 1 on each side gives width 46;
            // height is the line height plus the vertical padding and margins.
            setSize( w + ( getPaddingLeft() + getPaddingRight() + getMarginLeft() + getMarginRight() ), h + ( getPaddingTop() + getPaddingBottom() + getMarginBottom() + getMarginTop() ) );
        }
    }

    public final void paint( Graphics g )
    {
        int hAlign;
        int vAlign;
        super.paint( g );
        getScreenBounds( origin );
        getContentBounds( innerBounds );
        // The drawing box is the content rectangle moved to screen coordinates.
        bounds.x = origin.x + innerBounds.x;
        bounds.y = origin.y + innerBounds.y;
        bounds.width = innerBounds.width;
        bounds.height = innerBounds.height;
        // Kind 4 draws a bitmap first so the text appears over it; the bitmap comes from the id in
        // attribute 62 and is skipped when the lookup gives null.
        if ( getKind() == 4 ) {
            Bitmap bitmap = ( Bitmap )screen.runtime.getObject( getAttribute( 62 ) );
            int frame = attributes[63];
            if ( bitmap != null ) {
              bitmap.draw( g, frame, bounds.x, bounds.y, attributes[64] );
            }
        }
        if ( text != null && text.length() > 0 ) {
            hAlign = attributes[55];
            vAlign = attributes[54];
            int fillColor = attributes[57];
            int strokeColor = attributes[58];
            // The clip is saved here and restored after drawing, so the narrowed clip does not
            // carry into later painting.
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipWidth = g.getClipWidth();
            int savedClipHeight = g.getClipHeight();
            g.clipRect( bounds.x, bounds.y, bounds.width, bounds.height );
            if ( attributes[50] != 0 ) {
                int[] specValues = ( int[] )screen.runtime.getObject( attributes[51] );
                // A new ScrollSpec is built from the ten values on every paint.
                ScrollSpec spec = new ScrollSpec( specValues[0], specValues[1], specValues[2], specValues[3], specValues[4], specValues[5], specValues[6], specValues[7], specValues[8], specValues[9] );
                bounds.x += spec.offsetX;
                bounds.y += spec.offsetY;
                bounds.width = spec.width;
                bounds.height = spec.height;
                // clipRect intersects with the current clip, so the spec area stays inside the
                // content box.
                g.clipRect( bounds.x, bounds.y, bounds.width, bounds.height );
                // Between advances the text is drawn at the last offset; with steps 3 the position
                // moves on every fourth paint.
                if ( scrollTick < spec.steps ) {
                    ++scrollTick;
                    switch ( spec.direction ) {
                        case 2:
                        case 3:
                        case 4:
                            bounds.x += scrollOffset;
                            break;

                        case 5:
                        case 1:
                        case 0:
                            bounds.y += scrollOffset;
                            break;

                        default:
                            break;
                    }
                } else {
                    scrollTick = 0;
                    switch ( spec.direction ) {
                        case 5:
                        case 4:
                            {
                                int maxScroll;
                                // The far end: space beside the text for direction 4, below one
                                // line for 5. It is negative when the text is larger than the spec
                                // area.
                                if ( spec.direction != 5 ) {
                                    maxScroll = spec.width - DrawUtil.measureText( text );
                                } else {
                                    maxScroll = spec.height - DrawUtil.lineHeight();
                                }
                                if ( scrollForward ) {
                                    // Text that fits runs forward from 0 up to maxScroll and back
                                    // to 0. Each advance past an end clamps and counts a cycle, so
                                    // the text rests there and turns once the count exceeds the
                                    // limit; forwardCycles 2 holds it at the end for three
                                    // advances.
                                    if ( maxScroll > 0 ) {
                                        scrollPos += spec.step;
                                        if ( scrollPos > maxScroll ) {
                                            scrollPos = maxScroll;
                                            scrollCycles = scrollCycles + 1;
                                            if ( scrollCycles > spec.forwardCycles ) {
                                                scrollCycles = 0;
                                                scrollForward = false;
                                            }
                                        }
                                    } else {
                                        // Text too large runs negative to show its end, using the
                                        // reverse limit, then back up to 0. Example: spec width
                                        // 80, text 120, step 10 give 0, -10, -20, -30, -40, then
                                        // held at -40.
                                        scrollPos -= spec.step;
                                        if ( scrollPos < maxScroll ) {
                                            scrollPos = maxScroll;
                                            scrollCycles = scrollCycles + 1;
                                            if ( scrollCycles > spec.reverseCycles ) {
                                                scrollCycles = 0;
                                                scrollForward = false;
                                            }
                                        }
                                    }
                                } else if ( maxScroll > 0 ) {
                                    scrollPos -= spec.step;
                                    if ( scrollPos < 0 ) {
                                        scrollPos = 0;
                                        scrollCycles = scrollCycles + 1;
                                        if ( scrollCycles > spec.reverseCycles ) {
                                            scrollCycles = 0;
                                            scrollForward = true;
                                        }
                                    }
                                } else {
                                    scrollPos += spec.step;
                                    if ( scrollPos > 0 ) {
                                        scrollPos = 0;
                                        scrollCycles = scrollCycles + 1;
                                        if ( scrollCycles > spec.forwardCycles ) {
                                            scrollCycles = 0;
                                            scrollForward = true;
                                        }
                                    }
                                }
                                scrollOffset = scrollPos;
                                if ( spec.direction != 5 ) {
                                    bounds.x += scrollOffset;
                                } else {
                                    bounds.y += scrollOffset;
                                    break;
                                }
                                break;
                            }

                        // Direction 3 moves the text left by one step per advance and wraps; 2
                        // moves it right, 1 up and 0 down.
                        case 3:
                            scrollPos -= spec.step;
                            // Java's % keeps the sign of the position, so its size stays under one
                            // period, the content width plus the text width. Example: period 160,
                            // position -170 becomes -10.
                            scrollPos %= innerBounds.width + DrawUtil.measureText( text );
                            // Starting from position 0, the first advance leaves the offset at
                            // spec.startOffset minus one step, for a step shorter than the period.
                            if ( scrollStart ) {
                                scrollPos += spec.startOffset - spec.width;
                                scrollStart = false;
                            }
                            scrollOffset = scrollPos + spec.width;
                            bounds.x += scrollOffset;
                            break;

                        case 2:
                            scrollPos += spec.step;
                            scrollPos %= innerBounds.width + DrawUtil.measureText( text );
                            if ( scrollStart ) {
                                // The rightward marquee also adds the text width on its first
                                // advance.
                                scrollPos += spec.startOffset + DrawUtil.measureText( text );
                                scrollStart = false;
                            }
                            scrollOffset = scrollPos - spec.width;
                            bounds.x += scrollOffset;
                            break;

                        case 1:
                            scrollPos -= spec.step;
                            scrollPos %= innerBounds.height + DrawUtil.lineHeight();
                            if ( scrollStart ) {
                                scrollPos += spec.startOffset - spec.height;
                                scrollStart = false;
                            }
                            scrollOffset = scrollPos + spec.height;
                            bounds.y += scrollOffset;
                            break;

                        case 0:
                            scrollPos += spec.step;
                            scrollPos %= innerBounds.height + DrawUtil.lineHeight();
                            if ( scrollStart ) {
                                scrollPos += DrawUtil.lineHeight() + spec.startOffset;
                                scrollStart = false;
                            }
                            scrollOffset = scrollPos - spec.height;
                            bounds.y += scrollOffset;
                            break;
                    }
                }
            }
            // Attribute 53 wraps the text from the top-left corner and ignores both alignments; 52
            // draws the alternate styled text with fill and stroke colours; otherwise the plain
            // font draws in the fill colour.
            if ( attributes[53] != 0 ) {
                DrawUtil.drawWrapped( g, text, bounds.x, bounds.y, fillColor, strokeColor, attributes[52] != 0, Graphics.TOP | Graphics.LEFT, DrawUtil.font );
            } else if ( attributes[52] != 0 ) {
                DrawUtil.drawStyledText( g, text, bounds, fillColor, strokeColor, hAlign, vAlign );
            } else {
                g.setColor( fillColor );
                DrawUtil.drawText( g, text, bounds, hAlign, vAlign );
            }
            g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight );
        }
    }

}
