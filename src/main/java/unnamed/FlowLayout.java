package unnamed;

public final class FlowLayout extends LayoutManager {
	public int orientation;
	public int alignment;

	public FlowLayout() {
		orientation = 32;
		alignment = 1;
	}

	public FlowLayout(int orientation, int alignment, int gap) {
		this.orientation = orientation;
		this.alignment = alignment;
		setGap(gap);
	}

	/**
	 * Children are placed one after another from zero, ignoring container padding; alignChildren
	 * then shifts them on the other axis.
	 */
	public final void layout(GroupElement g) {
		int x = 0;
		int childCount = g.getChildCount();
		Size size;
		Widget child;
		// Orientation 32 stacks children downward, so the running offset is used as the second
		// bounds argument; any other value lays them out along the first.
		if(orientation==32) {
			for(int n=0; n<childCount; n++) {
				child = g.getChild(n);
				size = child.computeSize();
				child.setBounds(0, x, size.width, size.height);
				x += size.height + getGap();
			}
		} else {
			for(int n=0; n<childCount; n++) {
				child = g.getChild(n);
				size = child.computeSize();
				child.setBounds(x, 0, size.width, size.height);
				x += size.width + getGap();
			}
		}
		alignChildren(g);
	}

	public final Size measure(GroupElement g) {
		Size size = new Size();
		int childCount = g.getChildCount();
		for(int i=0; i<childCount; i++) {
			Widget child = g.getChild(i);
			Size childSize = child.computeSize();
			if(orientation==16) {
				// The gap is added only between children, so three children 10 wide with gap 2
				// measure 34 before insets.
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
		// The four metric entries per axis are added once to the children's total, so an empty
		// group measures just those insets.
		size.width += g.attributes[19] + g.attributes[20] + g.attributes[15] + g.attributes[17];
		size.height += g.attributes[21] + g.attributes[22] + g.attributes[16] + g.attributes[18];
		return size;
	}

	public final void setChild(Widget child, int constraint) { }

	public final void removeChild(Widget child) { }

	public final int getGap() {
		// The gap is kept in the inherited horizontalGap or verticalGap depending on orientation, so
		// changing orientation after setGap reads the other field.
		return orientation==16 ? horizontalGap : verticalGap;
	}

	public final void setGap(int gap) {
		if(orientation==16)	setWidth(gap); else setHeight(gap);
	}

	public final void alignChildren(GroupElement g) {
		if(orientation==16)
			alignVertical(g); else
			alignHorizontal(g);
	}

	public final void alignHorizontal(GroupElement container) {
		Widget child;
		Size d;
		int width = container.attributes[5] - container.attributes[15] - container.attributes[19] - container.attributes[17] - container.attributes[20];
		// When the container has no usable size yet, its computed size is used as the width to
		// align against, if larger.
		if(container.attributes[5]>1 && container.attributes[6]>=1) {
			;
		} else {
			d = container.computeSize();
			if(d.width>width) {
				width = d.width;
			}
		}
		int childCount = container.getChildCount();
		for(int i=0; i<childCount; i++) {
			child = container.getChild(i);
			switch(alignment) {
			case 1:
				// Alignment 1 centres: a 20 wide child in 100 moves by 40; alignment 8 moves it to
				// the far edge.
				child.attributes[3] += (width-child.attributes[5])/2;
				break;
			case 8:
				child.attributes[3] += width-child.attributes[5];
				break;
			}
			// clear entry 10 of the child's bounds before the container refreshes
			child.attributes[10] = 0;
		}
		container.refreshChildren();
	}

	public final void alignVertical(GroupElement container) {
		Widget child;
		Size d;
		int height = container.attributes[6] - container.attributes[16] - container.attributes[21] - container.attributes[18] - container.attributes[22];
		// This test needs height above 1, while alignHorizontal accepts 1.
		if(container.attributes[5]>1 && container.attributes[6]>1) {
			;
		} else {
			d = container.computeSize();
			if(d.height>height) {
				height = d.height;
			}
		}
		int childCount = container.getChildCount();
		for(int i=0; i<childCount; i++) {
			child = container.getChild(i);
			switch(alignment) {
			case 2:
				child.attributes[4] += (height-child.attributes[6])/2;
				break;
			case 32:
				child.attributes[4] += height-child.attributes[6];
				break;
			}
			// clear entry 10 of the child's bounds before the container refreshes
			child.attributes[10] = 0;
		}
		container.refreshChildren();
	}

	public final Object[] getState(GroupElement g) {
		int childCount = g.getChildCount();
		if(childCount<=0) {
			return null;
		}
		Object[] state = new Object[3];
		// The state records 0 for orientation 16 and 1 for anything else, then the child count and
		// each child's bounds array.
		state[0] = new Integer(orientation==16 ? 0 : 1);
		state[1] = new Integer(childCount);
		Object[] boundList = new Object[childCount];
		for(int i=0; i<childCount; i++) {
			int childBounds[] = g.getChild(i).attributes;
			boundList[i] = childBounds;
		}
		state[2] = boundList;
		return state;
	}

}
