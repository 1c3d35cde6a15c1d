package unnamed;

/**
 * Base class for layouts. The default width and height are both 2.
 */
public abstract class LayoutManager {

    public short width;
    public short height;

    public LayoutManager()
    {
        width = 2;
        height = 2;
    }

    public abstract void layout( GroupElement subj );
    public abstract Size measure( GroupElement subj );
    // No-op by default; layouts with named slots override this.
    public void setChild( Widget item, int slot )
    {
    }
    public abstract void removeChild( Widget child );

    /**
     * Values outside the short range wrap on the cast.
     */
    public final void setWidth( int w )
    {
        width = ( short )w;
    }

    public final void setHeight( int h )
    {
        height = ( short )h;
    }

    public Object[] getState( GroupElement p )
    {
        Object[] r = null;
        return r;
    }
}
