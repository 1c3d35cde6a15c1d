/*
 * A group widget that owns its own FocusManager and turns raw key and pointer input into events
 * aimed at the focused or pressed child. It also keeps four cached lists of descendants whose
 * attribute 29, 31, 32 or 33 is nonzero: collect walks the widget tree once per list and marks it
 * done, getList hands the list out, and reset forces a new walk. Timers added with setTimer are
 * counted down by tick, one frame per call, and queued on their widget's script when they run out.
 */
package unnamed;

import java.util.Vector;

public final class ItemCollector extends GroupElement {

    private Vector /*Widget*/ flagged32;
    private Vector /*Widget*/ flagged29;
    private Vector /*Widget*/ flagged31;
    private Vector /*Widget*/ flagged33;
    /**
     * Widget hit by the last press; kept until release and read by action 176.
     */
    public Widget           pressedItem;
    public boolean         done29;
    public boolean         done31;
    public boolean         done32;
    public boolean         done33;
    /** Timers set on widgets of this command: a TimerEvent and, at the same index, its frames left. */
    private Vector /*TimerEvent*/ timers = new Vector();
    /**
     * Parallel to timers; each entry is a one-element array so tick can decrement the count in
     * place.
     */
    private Vector /*int[1]*/ timerFrames = new Vector();

    public ItemCollector( ScriptInstance owner, int[] node, String name )
    {
        super( owner, node, name );
        focusManager = new FocusManager();
        setFlags( ACTIVE | PICKABLE );
        done29 = false;
        done31 = false;
        done32 = false;
        done33 = false;
        flagged32 = new Vector();
        flagged29 = new Vector();
        flagged31 = new Vector();
        flagged33 = new Vector();
        pressedItem = null;
    }

    public final Widget getFocus()
    {
        return focusManager.focus;
    }

    public final Widget findItemAt( int x, int y )
    {
        // Widget.origin is shared scratch filled with this group's screen position; subtracting it
        // turns screen coordinates into the group's own before the child search.
        getScreenBounds( Widget.origin );
        return findChildAt( x - Widget.origin.x, y - Widget.origin.y );
    }

    public final boolean isLocked()
    {
        boolean locked;
        if ( getAttribute( 50 ) != 0 ) {
            locked = true;
        } else {
            locked = false;
        }
        return locked;
    }

    public final void collect( int flagType )
    {
        // Type codes map to lists: 1 to attribute 29, 4 to 31, 2 to 32, 5 to 33; other codes do
        // nothing. A list already done is not walked again until reset, even if the tree has
        // changed since.
        switch( flagType ) {
            case 1:
                if ( !done29 ) {
                    flagged29.removeAllElements();
                    collectFlag29( this );
                    done29 = true;
                }
                break;

            case 4:
                if ( !done31 ) {
                    flagged31.removeAllElements();
                    collectFlag31( this );
                    done31 = true;
                }
                break;

            case 2:
                if ( !done32 ) {
                    flagged32.removeAllElements();
                    collectFlag32( this );
                    done32 = true;
                }
                break;

            case 5:
                if ( !done33 ) {
                    flagged33.removeAllElements();
                    collectFlag33( this );
                    done33 = true;
                }
                break;
        }
    }

    public final Vector getList( int flagType )
    {
        Vector list;
        // Same code mapping as collect; unknown codes give null, and a list not yet collected is
        // empty.
        switch( flagType ) {
            case 1:
                list = flagged29;
                break;

            case 4:
                list = flagged31;
                break;

            case 2:
                list = flagged32;
                break;

            case 5:
                list = flagged33;
                break;

            default:
                list = null;
                break;
        }
        return list;
    }

    public final UiEvent dispatch( RawInput in )
    {
        UiEvent event = null;
        if( InputTypes.isKeyEvent( in ) ) {
            event = translateKey( ( KeyInput )in );

        } else if( InputTypes.isPointerEvent( in ) ) {
            event = translatePointer( ( TouchInput )in );
            // The renderer's viewport is updated from every pointer input, even when no event
            // results.
            Renderer.getInstance().setViewport( ( TouchInput )in  );
        }
        return event;
    }

    public final UiEvent translateKey( KeyInput in )
    {
        Widget target = getFocus();
        if (target == null) {
            return null;
        }
        // Key type 9 keeps code 9 and type 10 becomes 11; any other key type yields no event.
        int code = 0;
        switch( in.type ) 
        {
            case 9:
                code = 9;
                break;

            case 10:
                code = 11;
                break;

            default:
                return null;
        }
        return new ScheduledEvent( code, target, in.keyIndex, in.value );
    }

    public final UiEvent translatePointer( TouchInput in )
    {
        int    code = 0;
        Widget target = null;
        Point  touch = in.point;
        switch( in.action ) 
        {
            // Press: the widget hit is remembered for the release and offered as hover, which
            // FocusManager only takes if it is active.
            case 144: 
                target =  findItemAt( touch.x, touch.y );
                pressedItem = target;
                focusManager.setHover( target );
                code = 144;
                break;

            case 160: {
                Widget itemUnderPointer = findItemAt( touch.x, touch.y );
                // A pressed widget with attribute 47 set gets the release wherever the pointer
                // ends; otherwise the release only counts when it ends over the widget that was
                // pressed, so releasing elsewhere, or with nothing pressed, yields no event.
                if ( pressedItem != null && pressedItem.attributes[47] != 0 ) {
                    target = pressedItem;
                } else {
                    if( itemUnderPointer == pressedItem ) {
                        target = itemUnderPointer;
                    }
                }
                focusManager.setHover( null );
                pressedItem = null;
                code = 160;
                break;
            }

            // Action 176 goes to the pressed widget; code 192 is used only when its attribute 47
            // is set, otherwise the code stays 0.
            case 176:
                target = pressedItem;
                if ( target != null && target.attributes[47] != 0 ) {
                   code = 192;
                }
                break;
        }

        UiEvent event;
        // Unrecognised actions and misses leave target null and produce no event.
        if ( target != null ) {
            event = new TouchEvent( code,  target, touch.x, touch.y );
        } else {
            event = null;
        }
        return event;
    }

    /**
     * After the given number of frames (counted by tick) the widget's handler 41 gets value.
     */
    public final void setTimer( Widget w, int frames, Object value )
    {
        // Zero or negative frames fire on the next tick, since tick decrements before it tests.
        timers.addElement( new TimerEvent( w, value ) );
        timerFrames.addElement( new int[] { frames } );
    }

    /**
     * Counts every timer down one frame; one that runs out is queued on its widget's script and
     * dropped.
     */
    public final void tick()
    {
        for( int i = 0; i < timers.size(); ) {
            int[] left = ( int[] )timerFrames.elementAt( i );
            // Example with frames 3: the first two ticks leave 2 and 1, and the third reaches 0
            // and queues the event.
            if ( --left[0] <= 0 ) {
                TimerEvent event = ( TimerEvent )timers.elementAt( i );
                timers.removeElementAt( i );
                timerFrames.removeElementAt( i );
                event.target.screen.addEvent( event );
            } else {
                // The index only advances when nothing was removed, because a removal shifts the
                // next timer into slot i.
                i += 1;
            }
        }
    }

    public final void reset()
    {
        done29 = false;
        done31 = false;
        done32 = false;
        done33 = false;
        // Non-empty lists are replaced by fresh vectors instead of being cleared, so a Vector
        // returned earlier by getList keeps its old contents.
        if ( flagged32.size() > 0 ) {
            flagged32 = new Vector();
        }
        if ( flagged29.size() > 0 ) {
            flagged29 = new Vector();
        }
        if ( flagged31.size() > 0 ) {
            flagged31 = new Vector();
        }
        if ( flagged33.size() > 0 ) {
            flagged33 = new Vector();
        }
    }

    public final void collectFlag29( Widget widget )
    {
        // Only active widgets count, and an inactive container hides its whole subtree. Children
        // are added before their parent, giving a post-order list.
        if( widget.isActive() ) {
            int len;
            int i;
            GroupElement group;
            if ( widget.isContainer() ) {
                group = ( GroupElement ) widget;
                len = group.getChildCount();
                if ( len > 0 ) {
                    for( i = 0; i < len; ) {
                        collectFlag29( group.getChild( i ) );
                        i += 1;
                    }
                }
            }
            if( widget.getAttribute( 29 ) != 0 ) {
                flagged29.addElement( widget );
            }
        }
    }

    public final void collectFlag31( Widget widget )
    {
        if( widget.isActive() ) {
            int len;
            int i;
            GroupElement group;
            // Unlike attribute 29, the parent is added before its children here (pre-order); again
            // only active widgets and their subtrees are visited.
            if ( widget.getAttribute( 31 ) != 0 ) {
                flagged31.addElement( widget );
            }
            if ( widget.isContainer() ) {
                group = ( GroupElement ) widget;
                len = group.getChildCount();
                if ( len > 0 ) {
                    for( i = 0; i < len; ) {
                        collectFlag31( group.getChild( i ) );
                        i += 1;
                    }
                }
            }
        }
    }

    public final void collectFlag32( Widget widget )
    {
        int len;
        int i;
        GroupElement group;
        // No active check: inactive widgets and their subtrees are included, with children listed
        // before the parent.
        if( widget.isContainer() ) {
            group = ( GroupElement ) widget;
            len = group.getChildCount();
            if ( len > 0 ) {
                for( i = 0; i < len; ) {
                    collectFlag32( group.getChild( i ) );
                    i += 1;
                }
            }
        }
        if( widget.getAttribute( 32 ) != 0 ) {
            flagged32.addElement( widget );
        }
    }

    public final void collectFlag33( Widget widget )
    {
        int len;
        int i;
        GroupElement group;
        // Same post-order walk as for attribute 32, also without an active check.
        if( widget.isContainer() ) {
            group = ( GroupElement ) widget;
            len = group.getChildCount();
            if ( len > 0 ) {
                for( i = 0; i < len; ) {
                    collectFlag33( group.getChild( i ) );
                    i += 1;
                }
            }
        }
        if( widget.getAttribute( 33 ) != 0 ) {
            flagged33.addElement( widget );
        }
    }

}
