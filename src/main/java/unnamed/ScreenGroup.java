/*
 * A panel that keeps child panels by slot index and shows them through its sprite, binding each as
 * an effect named from the group's name and the index. A child added before a sprite exists stays
 * in the table with no parent, and setName or onLoaded binds it later. The group also works with
 * AppState.current and Navigator.current. Attaching the current state panel makes this group the
 * navigator's active group. Painting and activation only happen while AppState.current has this
 * group's type and subtype.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ScreenGroup extends Panel {

    private Hashtable childrenBySlot;
    public boolean mainActive;
    /**
     * Read by update: while mainActive is set, 2 deactivates the navigator and 1 activates it on
     * every update.
     */
    public byte focusState;

    public ScreenGroup( int subTypeId )
    {
        super( 35, subTypeId );
        childrenBySlot = new Hashtable();
        mainActive = false;
        focusState = 2;
        setVisible( true );
    }

    public final void update()
    {
        super.update();
        if ( mainActive && focusState == 2 ) {
            Navigator.current.deactivate();
        }
        if ( mainActive && focusState == 1 ) {
            Navigator.current.activate();
        }
    }

    public final void addChild( Panel p, int childIndex )
    {
        // Stored before attaching, so with no sprite yet the panel waits for attachWaiting; a
        // second panel at the same index replaces the first in the table.
        childrenBySlot.put( new Integer( childIndex ), p );
        attachChild( p, childIndex );
    }

    private final void attachChild( Panel p, int childIndex )
    {
        AnimatedSprite sprite = getSprite();
        // Without a sprite nothing is bound and parent stays null, which is how attachWaiting
        // recognises a waiting child.
        if ( sprite != null ) {
            sprite.bindEffect( getName() + "_" + childIndex, childIndex, p );
            p.parent = this;
            p.zOrder = zOrder;
            // Only the current state panel at index 0 sets mainActive, but at any index it makes
            // this group the navigator's active group.
            if( p == AppState.current ) {
                if( childIndex == 0 ) {
                    mainActive = true;
                }
                Navigator.current.activeGroup = this;
                AppState.current.mode = 2;
            }
            p.sendEvent( 10040, new Integer( 2 ) );
        }
    }

    public final void removeChildAt( int childIndex )
    {
        // -1 is what indexOf returns for a panel not held here.
        if( childIndex == -1 ) {
            return;
        }
        Panel removed = ( Panel )childrenBySlot.remove( new Integer( childIndex ) );
        if ( removed != null ) {
            removed.parent = null;
            removed.zOrder = 0;
            removed.sendEvent( 10040, new Integer( 1 ) );
        }
        AnimatedSprite sprite = getSprite();
        // The effect name is removed even when no panel was stored at that index.
        if ( sprite != null && childIndex != -1 ) {
            sprite.removeEffect( getName() + "_" + childIndex );
        }
        if( removed == AppState.current ) {
            mainActive = false;
            Navigator.current.activeGroup = AppState.current;
            AppState.current.mode = 0;
        }
    }

    public final void removeChild( Panel p )
    {
        removeChildAt( indexOf( p ) );
    }

    public final void setName( String newName )
    {
        super.setName( newName );
        attachWaiting();
    }

    /** The Layout named can arrive after setName: the sprite made then takes the waiting children. */
    public final void onLoaded( String key, Object value )
    {
        super.onLoaded( key, value );
        attachWaiting();
    }

    private final void attachWaiting()
    {
        Enumeration keys = childrenBySlot.keys();
        while ( keys.hasMoreElements() ) {
            Integer childIndex = ( Integer )keys.nextElement();
            Panel p = ( Panel )childrenBySlot.get( childIndex );
            // Children already attached have a parent and are skipped, so repeated calls bind each
            // one only once.
            if ( p.parent == null ) {
                attachChild( p, childIndex.intValue() );
            }
        }
    }

    public final void paintIfActive( Graphics g, int x, int y )
    {
        // Painted only while the current state shares this group's type and subtype.
        if ( AppState.current == null || AppState.current.typeId != typeId || AppState.current.subTypeId != subTypeId ) {
            return;
        }
        super.paintIfActive( g, x, y );
    }

    public final int indexOf( Panel p )
    {
        // Identity search over the table; key order follows the Hashtable, so a panel stored under
        // two indexes may give either one.
        Enumeration keys = childrenBySlot.keys();
        while( keys.hasMoreElements() ) {
            Integer childIndex = ( Integer )keys.nextElement();
            if( p == childrenBySlot.get( childIndex ) ) {
                return childIndex.intValue();
            }
        }
        return -1;
    }

    public final boolean handleKeyEvent( int code, boolean keyDown, boolean repeat )
    {
        boolean handled = super.handleKeyEvent( code, keyDown, repeat );
        if( handled ) {
            // Once the group handles a key, each child gets the same code with keyDown and repeat
            // both false.
            Enumeration keys = childrenBySlot.keys();
            while ( keys.hasMoreElements() ) {
                Integer childIndex = ( Integer )keys.nextElement();
                Panel p = ( Panel )childrenBySlot.get( childIndex );
                p.handleKeyEvent( code, false, false );
            }
        }
        return handled;
    }

    public final void relayout()
    {
        super.relayout();
        Enumeration keys = childrenBySlot.keys();
        while( keys.hasMoreElements() ) {
            Integer childIndex = ( Integer )keys.nextElement();
            // Each stored child is detached through removeChild after the group's own relayout.
            removeChild( ( Panel )childrenBySlot.get( childIndex ) );
        }
    }

    public final void setActive( boolean active )
    {
        // A request to activate only takes effect while AppState.current matches this group's type
        // and subtype; otherwise the group is made inactive.
        if ( active && AppState.current != null && typeId == AppState.current.typeId && subTypeId == AppState.current.subTypeId ) {
            super.setActive( active );
        } else {
            super.setActive( false );
        }
    }

}
