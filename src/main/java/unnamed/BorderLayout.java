package unnamed;

/**
 * Places up to five children: top and bottom get the full width, left and right share the height
 * between them, and center takes what remains.
 */
public final class BorderLayout extends LayoutManager {

    private Widget center;
    private Widget right;
    private Widget left;
    private Widget bottom;
    private Widget top;
    private boolean compactLayout;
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
     * The names are crossed: centerXPos is the running top edge (y), centerYPos the left edge (x),
     * centerReverseYPos the bottom and centerReverseXPos the right. Order matters: top and bottom
     * are placed first, so the sides only span the height between them.
     */
    public final void layout( GroupElement subj )
    {
        int centerY = 0;
        int centerX = 0;
        int centerWidth = 0;
        int centerHeight = 0;
        subj.updateBlock( Widget.innerBounds );
        int centerXPos = Widget.innerBounds.x;
        int centerYPos = Widget.innerBounds.y;
        int centerReverseYPos = Widget.innerBounds.y + Widget.innerBounds.height;
        int centerReverseXPos = Widget.innerBounds.x + Widget.innerBounds.width;
        if ( top != null && top.isActive() ) {
            Size topSize = top.computeSize();
            top.setBounds( centerYPos, centerXPos, centerReverseXPos - centerYPos, topSize.height );
            centerXPos += topSize.height + topGap;
        }
        if ( bottom != null && bottom.isActive() ) {
            Size bottomSize = bottom.computeSize();
            bottom.setBounds( centerYPos, centerReverseYPos - bottomSize.height, centerReverseXPos - centerYPos, bottomSize.height );
            centerReverseYPos -= bottomSize.height + bottomGap;
        }
        if ( right != null && right.isActive() ) {
            Size rightSize = right.computeSize();
            right.setBounds( centerReverseXPos - rightSize.width, centerXPos, rightSize.width, centerReverseYPos - centerXPos );
            centerReverseXPos -= rightSize.width + rightGap;
        }
        if ( left != null && left.isActive() ) {
            Size leftSize = left.computeSize();
            left.setBounds( centerYPos, centerXPos, leftSize.width, centerReverseYPos - centerXPos );
            centerYPos += leftSize.width + leftGap;
        }
        if ( center != null && center.isActive() ) {
            center.setBounds( centerYPos, centerXPos, centerReverseXPos - centerYPos, centerReverseYPos - centerXPos );
        }
        // In non-compact mode top and bottom are narrowed afterwards so they do not overlap the
        // side children.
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
                    int w = top.getWidth() - right.getWidth();
                    short h = top.getHeight();
                    top.setSize( w, h );
                }
                if ( bottom != null && bottom.isActive() ) {
                    int w = bottom.getWidth() - right.getWidth();
                    short h = bottom.getHeight();
                    bottom.setSize( w, h );
                }
            }
        }
    }

    /**
     * Width adds the side and center widths, and top or bottom widen it only if they are wider.
     * Height adds the top and bottom heights to the tallest middle child. E.g. left 20, gap 2,
     * center 50 and top 80 gives width 80.
     */
    public final Size measure( GroupElement subj )
    {
        Size r = null;
        int lManagerWidth = 0;
        int lManagerHeight = 0;
        if( right != null && right.isActive() ) {
            Size rSize = right.computeSize();
            lManagerWidth += rSize.width + rightGap;
            lManagerHeight = rSize.height;
            // Non-compact mode counts each side width twice, matching the extra narrowing done in
            // layout.
            if ( !compactLayout ) {
                lManagerWidth += rSize.width;
            }
        }
        if ( left != null && left.isActive() ) {
            Size lSize = left.computeSize();
            lManagerWidth += lSize.width + leftGap;
            lManagerHeight = Math.max( lManagerHeight, lSize.height );
            if ( !compactLayout ) {
                lManagerWidth += lSize.width;
            }
        }
        if( center != null && center.isActive() ) {
            Size cSize = center.computeSize();
            lManagerWidth += cSize.width;
            lManagerHeight = Math.max( lManagerHeight, cSize.height );
        }
        if( top != null && top.isActive() ) {
            Size tSize = top.computeSize();
            lManagerWidth = Math.max( tSize.width, lManagerWidth );
            lManagerHeight += tSize.height + topGap;
        }
        if( bottom != null && bottom.isActive() ) {
            Size bSize = bottom.computeSize();
            lManagerWidth = Math.max( bSize.width, lManagerWidth );
            lManagerHeight += bSize.height + bottomGap;
        }
        int subjectMarginLeft   = subj.getMarginLeft();
        int subjectMarginRight  = subj.getMarginRight();
        int subjectMarginTop    = subj.getMarginTop();
        int subjectMarginBottom = subj.getMarginBottom();
        int subjectPaddingLeft  = subj.getPaddingLeft();
        int subjectPaddingRight = subj.getPaddingRight();
        int subjectPaddingTop   = subj.getPaddingTop();
        int subjectPaddingBottom = subj.getPaddingBottom();
        // The width adds the horizontal margins and padding, the height the vertical ones.
        // Both totals are cut to short, so large values wrap.
        r = new Size( ( short )( lManagerWidth + ( subjectMarginLeft + subjectMarginRight + subjectPaddingLeft + subjectPaddingRight ) ), ( short )( lManagerHeight + ( subjectMarginTop + subjectMarginBottom + subjectPaddingTop + subjectPaddingBottom ) ) );
        return r;
    }

    /**
     * Slots are 1 top, 2 bottom, 4 center, 8 left and 16 right. Any other slot is ignored, and a
     * new child replaces the old one.
     */
    public final void setChild( Widget child, int flag )
    {
        int f = flag;
        switch( f ) {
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

    /**
     * Returns null when no slot is filled. Otherwise returns {2, count, attributes[5]} with slot
     * order right, top, left, bottom, center, and null for empty slots.
     */
    public final Object[] getState( GroupElement p )
    {
        if ( right == null && top == null && left == null && bottom == null && center == null ) {
            return null;
        }
        int cnt = 0;
        Object[] res = new Object[3];
        res[0] = new Integer( 2 );
        Object[] attrs = new Object[5];
        res[2] = attrs;
        for( int i = 0; i < 5; ++i ) {
            attrs[i] = null;
        }
        if ( right != null ) {
            attrs[0] = right.attributes;
            cnt++;
        }
        if ( top != null ) {
            attrs[1] = top.attributes;
            cnt++;
        }
        if ( left != null ) {
            attrs[2] = left.attributes;
            cnt++;
        }
        if ( bottom != null ) {
            attrs[3] = bottom.attributes;
            cnt++;
        }
        if ( center != null ) {
            attrs[4] = center.attributes;
            cnt++;
        }
        res[1] = new Integer( cnt );
        return res;
    }

}
