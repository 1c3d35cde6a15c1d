/*
 * Holds an ordered list of child widgets where later entries are drawn in front: hit testing walks
 * from the end and bringToFront appends. Adding, inserting and removing keep each child's parent,
 * collector and layout-manager slot in step, invalidate when already laid out, and reset a repaint
 * collector. Size comes from the layout manager when one is set, and hit testing recurses into
 * nested groups.
 */
package unnamed;

import java.util.Vector;

public class GroupElement extends Widget {
    public Vector children;
    public LayoutManager layout;

    public GroupElement(ScriptInstance owner, int[] node, String name) {
        super(owner, node, name);
        this.children = new Vector();
        this.layout = null;
        this.collector = null;
        setKind(1);
    }

    public final boolean isAncestorMatch(Widget widget) {
        if (widget != null) {
            // Only ancestors of the widget are compared, starting at its parent; a match on
            // attributes[1] anywhere up the chain, this group included, gives true, and null gives
            // false.
            for (GroupElement group = widget.parent; group != null; group = group.parent) {
                if (group.attributes[1] == this.attributes[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isContainer() {
        return true;
    }

    /**
     * x and y are in this group's own coordinates. Returns the deepest pickable widget
     * under the point, this group when no child is hit but the group itself is pickable, or null.
     */
    public final Widget findChildAt(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        getScreenBounds(scratchOrigin);
        // The point must fall inside 0..width and 0..height of this group's own space.
        if (!Rect.contains(0, 0, width, height, x, y)) {
            return null;
        }
        // Walk from the topmost child down so the front-most hit wins
        for (int index = this.children.size() - 1; index >= 0; index--) {
            Widget child = (Widget) this.children.elementAt(index);
            Rect bounds = child.getBounds();
            // Child bounds are moved into the same space as the point by adding the child's offset.
            bounds.x += child.getOffsetX();
            bounds.y += child.getOffsetY();
            if (child.isPickable() && bounds.contains(x, y)) {
                Widget target = child;
                if (child.isContainer()) {
                    // Converts the point into the child's space: point (30,20) with child bounds
                    // at (10,5) becomes (20,15). A container with no hit inside is itself
                    // returned.
                    Widget nested = ((GroupElement) child).findChildAt(x - bounds.x, y - bounds.y);
                    if (nested != null) {
                        target = nested;
                    }
                }
                return target;
            }
        }
        return isPickable() ? this : null;
    }

    public final void bringToFront(Widget child) {
        int index = indexOfChild(child);
        // A widget not in the list is ignored, and nothing is reset.
        if (index >= 0) {
            this.children.removeElementAt(index);
            this.children.addElement(child);
            ItemCollector repaintable = getRepaintable();
            if (repaintable != null) {
                repaintable.reset();
            }
        }
    }

    public final void sendToBack(Widget child) {
        int index = indexOfChild(child);
        if (index >= 0) {
            this.children.removeElementAt(index);
            // Index 0 is drawn first, so it ends up behind every sibling.
            this.children.insertElementAt(child, 0);
            ItemCollector repaintable = getRepaintable();
            if (repaintable != null) {
                repaintable.reset();
            }
        }
    }

    public final Size computeSize() {
        // This path returns content size without calling setSize, unlike the layout path below.
        if (this.attributes[10] != 0 && this.attributes[24] != -1 && this.attributes[23] != -1) {
            return new Size(getContentWidth(), getContentHeight());
        }
        if (this.layout != null) {
            Size layoutSize = this.layout.measure(this);
            setSize(layoutSize.width, layoutSize.height);
            return layoutSize;
        }
        return super.computeSize();
    }

    @Override
    public final void propagateCollector(ItemCollector collector) {
        super.propagateCollector(collector);
        int count = this.children.size();
        // Every descendant gets the same collector, since nested groups repeat this loop.
        for (int index = 0; index < count; index++) {
            ((Widget) this.children.elementAt(index)).propagateCollector(collector);
        }
    }

    @Override
    public final void refreshLayout() {
        // Layout and child refresh run only when attributes[10] is 0, and always before the
        // inherited refresh.
        if (this.attributes[10] == 0) {
            if (this.layout != null && !this.children.isEmpty()) {
                requestLayout();
            }
            refreshChildren();
        }
        super.refreshLayout();
    }

    public final void setLayout(LayoutManager layout) {
        // Setting the same manager again skips invalidation.
        if (layout == this.layout) {
            return;
        }
        this.layout = layout;
        invalidate();
    }

    public final void requestLayout() {
        if (this.layout != null) {
            this.layout.layout(this);
        }
    }

    public final void updateSize() {
        Size size = computeSize();
        applySize(size.width, size.height);
    }

    public final void addChild(Widget child, int index) {
        // The child is always appended; index only chooses the layout manager slot. Unlike the
        // other mutators, this resets the child's repaint collector, not the group's.
        this.children.addElement(child);
        if (this.collector != null) {
            // The collector is set before the parent.
            child.propagateCollector(this.collector);
        }
        child.setParent(this);
        if (this.layout != null) {
            this.layout.setChild(child, index);
        }
        if (isLaidOut()) {
            invalidate();
        }
        ItemCollector repaintable = child.getRepaintable();
        if (repaintable != null) {
            repaintable.reset();
        }
    }

    public final void insertChild(Widget child, int index) {
        if (child == null) {
            return;
        }
        // index must be within 0 to size, or insertElementAt throws before any parent or collector
        // is set. The layout always gets slot 0 here.
        this.children.insertElementAt(child, index);
        if (this.collector != null) {
            child.propagateCollector(this.collector);
        }
        child.setParent(this);
        if (this.layout != null) {
            this.layout.setChild(child, 0);
        }
        if (isLaidOut()) {
            invalidate();
        }
        ItemCollector repaintable = getRepaintable();
        if (repaintable != null) {
            repaintable.reset();
        }
    }

    public final void removeChild(Widget child) {
        int index = indexOfChild(child);
        if (index >= 0) {
            this.children.removeElementAt(index);
            if (this.layout != null) {
                this.layout.removeChild(child);
            }
            // The collector is cleared before the parent, the reverse of the order addChild uses to set
            // them.
            child.propagateCollector(null);
            child.setParent(null);
            if (isLaidOut()) {
                invalidate();
            }
            ItemCollector repaintable = getRepaintable();
            if (repaintable != null) {
                repaintable.reset();
            }
        }
    }

    public final void removeAllChildren(boolean removeRendererNodes) {
        // count is read once, and the loop also stops if the list empties first.
        int count = this.children.size();
        // Removing a renderer node also takes the child out of the list, so element 0 is next;
        // otherwise the list keeps every child until it is cleared in one step afterwards.
        for (int index = 0; index < count && this.children.size() != 0; index++) {
            Widget child = (Widget) this.children.elementAt(removeRendererNodes ? 0 : index);
            child.propagateCollector(null);
            if (this.layout != null) {
                this.layout.removeChild(child);
            }
            if (removeRendererNodes) {
                Renderer.getInstance().removeNode(this.screen, child);
            }
            child.setParent(null);
        }
        // Clears whatever is left, which covers the pass that kept every child in place.
        this.children.removeAllElements();
        if (isLaidOut()) {
            invalidate();
        }
        ItemCollector repaintable = getRepaintable();
        if (repaintable != null) {
            repaintable.reset();
        }
    }

    public final int getChildCount() {
        return this.children.size();
    }

    public final Widget getChild(int index) {
        // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
        return (Widget) this.children.elementAt(index);
    }

    public final void offsetChildren(int dx, int dy) {
        int count = this.children.size();
        for (int index = 0; index < count; index++) {
            Widget child = (Widget) this.children.elementAt(index);
            // Direct children get dx and dy in attributes[45] and [46] and -1 in [43] and [44];
            // deeper descendants get 0, so offsetChildren(5,3) gives children 5,3 and
            // grandchildren 0,0.
            child.attributes[45] = dx;
            child.attributes[46] = dy;
            child.attributes[43] = -1;
            child.attributes[44] = -1;
            if (child.isContainer()) {
                ((GroupElement) child).offsetChildren(0, 0);
            }
        }
    }

    public final int indexOfChild(Widget child) {
        return this.children.indexOf(child);
    }

    public final void refreshChildren() {
        int count = this.children.size();
        for (int index = 0; index < count; index++) {
            Widget child = (Widget) this.children.elementAt(index);
            // Children with a nonzero attributes[10] are skipped.
            if (child.attributes[10] == 0) {
                child.refreshLayout();
            }
        }
    }

    public final Object[] getLayoutData() {
        // Null when no layout manager is set.
        return this.layout != null ? this.layout.getState(this) : null;
    }

    public final void setSelected(boolean selected, boolean recursive) {
        // The group's own state is left unchanged; with recursive false this does nothing, and
        // with true the whole subtree is set because each child is called recursively.
        if (recursive) {
            int count = this.children.size();
            for (int index = 0; index < count; index++) {
                ((Widget) this.children.elementAt(index)).setSelected(selected, true);
            }
        }
    }
}
