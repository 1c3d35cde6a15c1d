/*
 * Arranges up to five child widgets in a border layout. Top and bottom bars run across the width,
 * right and left columns fill the height left between the bars, and the center takes what remains.
 * layout places each active child in that order and shrinks the free rectangle as it goes. measure
 * sums the same preferred sizes to report the size the group needs. setChild and removeChild fill
 * and clear the five slots, and getState packs their attributes into an array. A slot that is
 * empty or holds an inactive widget takes no space, and that widget's bounds are left as they
 * were.
 */
package unnamed;

public final class BorderLayout extends LayoutManager {

    private Widget center;
    private Widget right;
    private Widget left;
    private Widget bottom;
    private Widget top;
    /**
     * When false, layout narrows the top and bottom bars by the side widths and measure counts
     * each side width twice; both constructors set it true.
     */
    private boolean compactLayout;
    /**
     * Gaps in pixels between a bar or column and the free space beside it; the base class's
     * horizontalGap and verticalGap are not read by this class.
     */
    private int            topGap;
    private int            leftGap;
    private int            bottomGap;
    private int            rightGap;

    public BorderLayout() 
    {
        center = null;
        right = null;
        left = null;
        bottom = null;
        top = null;
        rightGap = 0;
        leftGap = 0;
        bottomGap = 0;
        topGap = 0;
        compactLayout = true;
    }

    /**
     * The four gaps are taken in top, bottom, left, right order, unlike the field order.
     */
    public BorderLayout( int innerTopGap, int innerBottomGap, int innerLeftGap, int innerRightGap )
    {
        center = null;
        right = null;
        left = null;
        bottom = null;
        top = null;
        compactLayout = true;
        topGap = innerTopGap;
        bottomGap = innerBottomGap;
        leftGap = innerLeftGap;
        rightGap = innerRightGap;
    }

    /**
     * The start edges are crossed: topEdge (y) starts at the inner x and leftEdge (x) at the inner
     * y; bottomEdge and rightEdge are the inner bottom and right. Order matters: top and bottom
     * are placed first, so the sides only span the height between them.
     */
    public final void layout( GroupElement group )
    {
        // Fills the shared Widget.innerBounds with the group's content rectangle; any later call
        // overwrites it, so the four edges are copied out at once.
        group.getContentBounds( Widget.innerBounds );
        int topEdge = Widget.innerBounds.x;
        int leftEdge = Widget.innerBounds.y;
        int bottomEdge = Widget.innerBounds.y + Widget.innerBounds.height;
        int rightEdge = Widget.innerBounds.x + Widget.innerBounds.width;
        // Example with inner bounds at 0,0 of size 100 by 80, a top of height 10 and topGap 2: top
        // gets 0,0,100,10 and the free area then starts at y 12.
        if ( top != null && top.isActive() ) {
            Size topSize = top.computeSize();
            top.setBounds( leftEdge, topEdge, rightEdge - leftEdge, topSize.height );
            topEdge += topSize.height + topGap;
        }
        if ( bottom != null && bottom.isActive() ) {
            Size bottomSize = bottom.computeSize();
            // The bottom is pinned to the current bottom edge; with height 10 and bottomGap 2 in
            // the example it sits at y 70 and the free area ends at 68.
            bottom.setBounds( leftEdge, bottomEdge - bottomSize.height, rightEdge - leftEdge, bottomSize.height );
            bottomEdge -= bottomSize.height + bottomGap;
        }
        if ( right != null && right.isActive() ) {
            Size rightSize = right.computeSize();
            // The right column hugs the right edge at its preferred width and fills the height
            // between the bars, 56 in the example; its width plus rightGap then comes off the
            // right edge.
            right.setBounds( rightEdge - rightSize.width, topEdge, rightSize.width, bottomEdge - topEdge );
            rightEdge -= rightSize.width + rightGap;
        }
        if ( left != null && left.isActive() ) {
            Size leftSize = left.computeSize();
            left.setBounds( leftEdge, topEdge, leftSize.width, bottomEdge - topEdge );
            leftEdge += leftSize.width + leftGap;
        }
        if ( center != null && center.isActive() ) {
            // The center gets whatever remains without consulting its preferred size, so its width
            // or height is zero or negative when the edge widgets need more than the group has.
            center.setBounds( leftEdge, topEdge, rightEdge - leftEdge, bottomEdge - topEdge );
        }
        // In non-compact mode the bars are set again to run only between the side columns: the
        // left width shifts them right and shrinks them, then the right width shrinks them
        // further. Gaps are not taken into account in this step.
        if ( !compactLayout ) {
            if ( left != null && left.isActive() ) {
                if( top != null && top.isActive() ) {
                    top.setBounds( top.getX() + left.getWidth(), top.getY(), top.getWidth() - left.getWidth(), top.getHeight() );
                }
                if ( bottom != null && bottom.isActive() ) {
                    bottom.setBounds( bottom.getX() + left.getWidth(), bottom.getY(), bottom.getWidth() - left.getWidth(), bottom.getHeight() );
                }
            }
            if ( right != null && right.isActive() ) {
                if( top != null && top.isActive() ) {
                    top.setSize( top.getWidth() - right.getWidth(), top.getHeight() );
                }
                if ( bottom != null && bottom.isActive() ) {
                    bottom.setSize( bottom.getWidth() - right.getWidth(), bottom.getHeight() );
                }
            }
        }
    }

    public final Size measure( GroupElement group )
    {
        int totalWidth = 0;
        int totalHeight = 0;
        // Side and center widths add up across one row, while the row height is the tallest of
        // them. Example: right 20 wide, left 30, center 100 and both gaps 4 give width 158.
        if( right != null && right.isActive() ) {
            Size rightSize = right.computeSize();
            totalWidth += rightSize.width + rightGap;
            totalHeight = rightSize.height;
            // When not compact, each side width is counted a second time, so in the example the
            // width would become 208.
            if ( !compactLayout ) {
                totalWidth += rightSize.width;
            }
        }
        if ( left != null && left.isActive() ) {
            Size leftSize = left.computeSize();
            totalWidth += leftSize.width + leftGap;
            totalHeight = Math.max( totalHeight, leftSize.height );
            if ( !compactLayout ) {
                totalWidth += leftSize.width;
            }
        }
        if( center != null && center.isActive() ) {
            Size centerSize = center.computeSize();
            totalWidth += centerSize.width;
            totalHeight = Math.max( totalHeight, centerSize.height );
        }
        // Bars add their height plus gap to the row and widen the total only when they are wider
        // than it: a top 200 wide lifts the example width from 158 to 200.
        if( top != null && top.isActive() ) {
            Size topSize = top.computeSize();
            totalWidth = Math.max( topSize.width, totalWidth );
            totalHeight += topSize.height + topGap;
        }
        if( bottom != null && bottom.isActive() ) {
            Size bottomSize = bottom.computeSize();
            totalWidth = Math.max( bottomSize.width, totalWidth );
            totalHeight += bottomSize.height + bottomGap;
        }
        int marginLeft   = group.getMarginLeft();
        int marginRight  = group.getMarginRight();
        int marginTop    = group.getMarginTop();
        int marginBottom = group.getMarginBottom();
        int paddingLeft  = group.getPaddingLeft();
        int paddingRight = group.getPaddingRight();
        int paddingTop   = group.getPaddingTop();
        int paddingBottom = group.getPaddingBottom();
        // The width adds the horizontal margins and padding, the height the vertical ones.
        // Both totals are cut to short, so large values wrap.
        return new Size( ( short )( totalWidth + ( marginLeft + marginRight + paddingLeft + paddingRight ) ), ( short )( totalHeight + ( marginTop + marginBottom + paddingTop + paddingBottom ) ) );
    }

    /**
     * Slot codes: 1 top, 2 bottom, 4 center, 8 left, 16 right; any other code is ignored. A null
     * child empties the slot, and a widget already held in another slot stays there too.
     */
    public final void setChild( Widget child, int slot )
    {
        switch( slot ) {
            case 4:
                center = child;
                break;

            case 16:
                right = child;
                break;

            case 8:
                left = child;
                break;

            case 1:
                top = child;
                break;

            case 2:
                bottom = child;
                break;
        }
    }

    /**
     * Compared by identity, slot by slot, so a widget held in several slots is cleared from all of
     * them and a widget held in none changes nothing.
     */
    public final void removeChild( Widget target )
    {
        if ( target == center ) {
            center = null;
        }
        if ( target == left ) {
            left = null;
        }
        if ( target == right ) {
            right = null;
        }
        if ( target == top ) {
            top = null;
        }
        if ( target == bottom ) {
            bottom = null;
        }
    }

    public final Object[] getState( GroupElement group )
    {
        // With every slot empty there is no state to return.
        if ( right == null && top == null && left == null && bottom == null && center == null ) {
            return null;
        }
        int count = 0;
        // Element 0 holds the fixed value 2, element 1 the number of filled slots, and element 2 a
        // five-entry array of the slot widgets' attributes in right, top, left, bottom, center
        // order, with null for empty slots.
        Object[] state = new Object[3];
        state[0] = new Integer( 2 );
        Object[] slots = new Object[5];
        state[2] = slots;
        for( int i = 0; i < 5; ++i ) {
            slots[i] = null;
        }
        // Unlike layout and measure, inactive widgets are stored and counted here as well.
        if ( right != null ) {
            slots[0] = right.attributes;
            count++;
        }
        if ( top != null ) {
            slots[1] = top.attributes;
            count++;
        }
        if ( left != null ) {
            slots[2] = left.attributes;
            count++;
        }
        if ( bottom != null ) {
            slots[3] = bottom.attributes;
            count++;
        }
        if ( center != null ) {
            slots[4] = center.attributes;
            count++;
        }
        state[1] = new Integer( count );
        return state;
    }

}
