package unnamed;

/**
 * Base class for layouts. The horizontal and vertical gaps both default to 2.
 */
public abstract class LayoutManager {

    public short horizontalGap;
    public short verticalGap;

    public LayoutManager()
    {
        horizontalGap = 2;
        verticalGap = 2;
    }

    public abstract void layout( GroupElement group );
    public abstract Size measure( GroupElement group );
    // No-op by default; layouts with named slots override this.
    public void setChild( Widget item, int slot )
    {
    }
    public abstract void removeChild( Widget child );

    /**
     * Values outside the short range wrap on the cast.
     */
    public final void setHorizontalGap( int w )
    {
        horizontalGap = ( short )w;
    }

    public final void setVerticalGap( int h )
    {
        verticalGap = ( short )h;
    }

    public Object[] getState( GroupElement group )
    {
        return null;
    }
}
