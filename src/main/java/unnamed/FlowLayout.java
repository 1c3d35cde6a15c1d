/*
 * Places a group's children one after another in a single row or column, and computes the size
 * that line needs. layout sets each child at a running offset along the axis, then alignChildren
 * shifts children across the other axis by the alignment and refreshes the group. measure sums
 * child extents along the axis with gaps between them, takes the largest extent across, and adds
 * four group attribute values per axis. Orientation 16 means a row in measure, getGap, setGap and
 * alignChildren, while layout stacks children vertically only when orientation is 32. getState
 * packs an orientation flag, the child count and each child's attribute array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlowLayout extends LayoutManager {
	public int orientation;
	public int alignment;

	/**
	 * The default orientation 32 makes layout stack children top to bottom, centred horizontally.
	 */
	public FlowLayout() {
		orientation = 32;
		alignment = Graphics.HCENTER;
	}

	public FlowLayout(int orientation, int alignment, int gap) {
		this.orientation = orientation;
		this.alignment = alignment;
		// setGap picks its field from the orientation assigned just above, so these assignments
		// must stay in this order.
		setGap(gap);
	}

	public final void layout(GroupElement group) {
		int offset = 0;
		int childCount = group.getChildCount();
		Size size;
		Widget child;
		// The offset grows by each child's size plus the gap; heights 10 and 20 with gap 2 put the
		// children at y 0 and 12.
		if(orientation==32) {
			for(int n=0; n<childCount; n++) {
				child = group.getChild(n);
				size = child.computeSize();
				child.setBounds(0, offset, size.width, size.height);
				offset += size.height + getGap();
			}
		} else {
			for(int n=0; n<childCount; n++) {
				child = group.getChild(n);
				size = child.computeSize();
				child.setBounds(offset, 0, size.width, size.height);
				offset += size.width + getGap();
			}
		}
		// Alignment runs after every position is set because it adjusts those positions in place.
		alignChildren(group);
	}

	public final Size measure(GroupElement group) {
		Size size = new Size();
		int childCount = group.getChildCount();
		for(int i=0; i<childCount; i++) {
			Widget child = group.getChild(i);
			Size childSize = child.computeSize();
			if(orientation==16) {
				// A gap is added only before the second and later children, so widths 10 and 20
				// with gap 2 measure 32.
				size.width += childSize.width + (i>0 ? getGap() : 0);
				if(childSize.height>size.height) {
					size.height = childSize.height;
				}
			} else {
				size.height += childSize.height + (i>0 ? getGap() : 0);
				if(childSize.width>size.width) {
					size.width = childSize.width;
				}
			}
		}
		// The group's values at indexes 19, 20, 15 and 17 widen the size, and 21, 22, 16 and 18
		// heighten it; alignHorizontal and alignVertical subtract these same indexes.
		size.width += group.attributes[19] + group.attributes[20] + group.attributes[15] + group.attributes[17];
		size.height += group.attributes[21] + group.attributes[22] + group.attributes[16] + group.attributes[18];
		return size;
	}

	/**
	 * Nothing is recorded here because layout reads the children from the group on every call.
	 */
	public final void setChild(Widget child, int constraint) { }

	public final void removeChild(Widget child) { }

	public final int getGap() {
		// The gap is kept in the inherited horizontalGap or verticalGap depending on orientation, so
		// changing orientation after setGap reads the other field.
		return orientation==16 ? horizontalGap : verticalGap;
	}

	public final void setGap(int gap) {
		if(orientation==16)	setHorizontalGap(gap); else setVerticalGap(gap);
	}

	public final void alignChildren(GroupElement group) {
		if(orientation==16)
			alignVertical(group); else
			alignHorizontal(group);
	}

	public final void alignHorizontal(GroupElement container) {
		Widget child;
		Size size;
		// The space is the value at index 5 minus the four padding indexes; unless index 5 exceeds
		// 1 and index 6 is at least 1, the group's computed width replaces it when larger.
		int width = container.attributes[5] - container.attributes[15] - container.attributes[19] - container.attributes[17] - container.attributes[20];
		if(container.attributes[5]>1 && container.attributes[6]>=1) {
			;
		} else {
			size = container.computeSize();
			if(size.width>width) {
				width = size.width;
			}
		}
		int childCount = container.getChildCount();
		for(int i=0; i<childCount; i++) {
			child = container.getChild(i);
			switch(alignment) {
			case Graphics.HCENTER:
				// Centring adds half the leftover space to index 3: width 100 and child width 40
				// moves the child by 30, right alignment by 60, and other alignments leave it in
				// place.
				child.attributes[3] += (width-child.attributes[5])/2;
				break;
			case Graphics.RIGHT:
				child.attributes[3] += width-child.attributes[5];
				break;
			}
			// mark the child for laying out again before the container refreshes
			child.attributes[10] = 0;
		}
		container.refreshChildren();
	}

	public final void alignVertical(GroupElement container) {
		Widget child;
		Size size;
		int height = container.attributes[6] - container.attributes[16] - container.attributes[21] - container.attributes[18] - container.attributes[22];
		if(container.attributes[5]>1 && container.attributes[6]>1) {
			;
		} else {
			size = container.computeSize();
			if(size.height>height) {
				height = size.height;
			}
		}
		int childCount = container.getChildCount();
		for(int i=0; i<childCount; i++) {
			child = container.getChild(i);
			switch(alignment) {
			case Graphics.VCENTER:
				// The vertical counterpart uses index 4 for position and index 6 for the child's
				// extent.
				child.attributes[4] += (height-child.attributes[6])/2;
				break;
			case Graphics.BOTTOM:
				child.attributes[4] += height-child.attributes[6];
				break;
			}
			// mark the child for laying out again before the container refreshes
			child.attributes[10] = 0;
		}
		container.refreshChildren();
	}

	public final Object[] getState(GroupElement group) {
		int childCount = group.getChildCount();
		// An empty group yields null rather than an empty state.
		if(childCount<=0) {
			return null;
		}
		Object[] state = new Object[3];
		// Orientation 16 is saved as 0 and any other value as 1.
		state[0] = new Integer(orientation==16 ? 0 : 1);
		state[1] = new Integer(childCount);
		Object[] childNodes = new Object[childCount];
		for(int i=0; i<childCount; i++) {
			// The children's own arrays are stored, not copies, so later changes to a child show
			// in the returned state.
			childNodes[i] = group.getChild(i).attributes;
		}
		state[2] = childNodes;
		return state;
	}

}
