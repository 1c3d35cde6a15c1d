package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A node of a script's widget tree. Its state is the script's node array (attributes), shared
 * with the script: [1] id, [2] kind, [3] x, [4] y, [5] width, [6] height (x and y relative to the
 * parent), [10] laid out (0: lay out again), [15..18] margins left, top, right, bottom (also the
 * border thickness), [19..22] paddings left, right, top, bottom, [23] and [24] fixed content size
 * (-1: none), [29..41] handlers, [45] and [46] the offset the parent gives its children.
 */
public class Widget {
	/**
	 * Bits of flags. A new widget has all of them except SELECTED.
	 */
	public static final int ACTIVE = 1;
	public static final int VISIBLE = 2;
	public static final int READY = 4;
	public static final int SELECTED = 8;
	public static final int PICKABLE = 16;

	/** Scratch rects shared by all widgets and painters; each user fills one before reading it. */
	public static Rect origin = new Rect();
	/**
	 * Static: a user that calls into other widgets before reading its rect may find it refilled.
	 */
	public static Rect scratchOrigin = new Rect();
	public static Rect scratchBounds = new Rect();
	public static Rect basePos = new Rect();
	public static Rect drawPos = new Rect();
	public static Rect innerBounds = new Rect();
	public static Rect clipBounds = new Rect();
	public static Rect bounds = new Rect();
	public static Rect gridOrigin = new Rect();

	public int[] attributes;
	public String name;
	public ScriptInstance screen;
	public GroupElement parent;
	/** The command (ItemCollector) whose tree holds this widget; null while detached. */
	public ItemCollector collector;
	/** Only a command has one (ItemCollector sets it); it serves every widget of its tree. */
	public FocusManager focusManager;
	/** Draws the widget (a ScreenPanel in practice); null draws nothing. */
	public Painter panel;
	/** The border painter Renderer.applyCamera hands out; it draws before panel. */
	public BorderPainter borderPainter;
	/** Bit set of ACTIVE, VISIBLE, READY, SELECTED and PICKABLE. */
	public int flags = ACTIVE | VISIBLE | READY | PICKABLE;
	public int depth;
	public Bitmap image;
	/** -1: no background. */
	public int bgColor = -1;
	/** -1: no focus border. */
	public int focusColor = -1;
	/** This widget's content box, filled by getContentBounds. */
	public Rect block = new Rect();

	public Widget() {
	}

	public Widget(ScriptInstance owner, int[] node, String name) {
		this.screen = owner;
		// The script's own array, not a copy: writes through setAttribute are seen by the script
		// at once.
		this.attributes = node;
		this.name = name;
	}

	public final int getAttribute(int index) {
		// No range check; an index past the array throws.
		return this.attributes[index];
	}

	public final void setAttribute(int index, int value) {
		this.attributes[index] = value;
	}

	/** A copy of the node array, for a copied widget. */
	public final int[] getAttributes() {
		int[] copy = new int[this.attributes.length];
		// The copy no longer writes through to this widget's script array.
		System.arraycopy(this.attributes, 0, copy, 0, copy.length);
		return copy;
	}

	/**
	 * Gives a copy this widget's own settings; the node array, owner, parent and command are left
	 * to the caller.
	 */
	public final void copyBaseTo(Widget copy) {
		copy.name = this.name;
		// flags go over as they are, SELECTED included; depth and block stay with each widget.
		copy.flags = this.flags;
		copy.panel = this.panel;
		copy.borderPainter = this.borderPainter;
		copy.image = this.image;
		copy.bgColor = this.bgColor;
		copy.focusColor = this.focusColor;
	}

	public final int getId() {
		return this.attributes[1];
	}

	public final int getKind() {
		return this.attributes[2];
	}

	public final void setKind(int kind) {
		this.attributes[2] = kind;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final void setDepth(int depth) {
		this.depth = depth;
	}

	public final void setParent(GroupElement parent) {
		this.parent = parent;
	}

	public void propagateCollector(ItemCollector collector) {
		this.collector = collector;
	}

	public final ItemCollector getRepaintable() {
		return this.collector;
	}

	public final ItemCollector getCollector() {
		return this.collector;
	}

	public final void setBorderPainter(BorderPainter borderPainter) {
		this.borderPainter = borderPainter;
	}

	// ---- flags ----

	public final boolean isActive() {
		return (this.flags & ACTIVE) != 0;
	}

	public final boolean isVisible() {
		return (this.flags & VISIBLE) != 0;
	}

	public final boolean isReady() {
		return (this.flags & READY) != 0;
	}

	public final boolean isPickable() {
		return (this.flags & PICKABLE) != 0;
	}

	public final boolean isSelected() {
		return (this.flags & SELECTED) != 0;
	}

	public boolean isContainer() {
		return false;
	}

	/** Sets or clears SELECTED; a group hands it to its children instead. */
	public void setSelected(boolean selected, boolean recursive) {
		if (selected) {
			this.flags |= SELECTED;
		} else {
			this.flags &= ~SELECTED;
		}
	}

	// ---- focus, through the command's FocusManager ----

	public final boolean isFocused() {
		// A detached widget (no collector) is never focused or highlighted. The command's
		// FocusManager is used, not this widget's own field.
		return this.collector != null && this.collector.focusManager.isFocused(this);
	}

	/** Highlighted while the pointer is held down on it. */
	public final boolean isHighlighted() {
		return this.collector != null && this.collector.focusManager.isHovered(this);
	}

	/** Takes the focus of its command; detached, nothing happens. */
	public final void requestFocus() {
		if (this.collector != null) {
			this.collector.focusManager.setFocus(this);
		}
	}

	public final void releaseFocus() {
		// Clears only a focus this widget holds, so another widget's focus survives.
		if (isFocused()) {
			this.collector.focusManager.clearFocus();
		}
	}

	/** Called by Renderer.removeNode: gives up the focus and the pointer highlight. */
	public final void onRemove() {
		releaseFocus();
		// Clears the hover only if it points at this widget.
		if (isHighlighted()) {
			this.collector.focusManager.setHover(null);
		}
	}

	// ---- decoration read by BorderPainter ----

	public final boolean hasImage() {
		return this.image != null;
	}

	public final Bitmap getImage() {
		return this.image;
	}

	public final boolean hasBackground() {
		// -1 means none, so a colour int with all bits set cannot serve as a background.
		return this.bgColor != -1;
	}

	public final int backgroundColor() {
		return this.bgColor;
	}

	public final boolean hasFocusBorder() {
		return this.focusColor != -1;
	}

	public final int highlightColor() {
		return this.focusColor;
	}

	// ---- geometry ----

	public final int getX() {
		return this.attributes[3];
	}

	public final int getY() {
		return this.attributes[4];
	}

	public final short getWidth() {
		// Cast to short: values outside -32768..32767 wrap, so 40000 reads as -25536.
		return (short) this.attributes[5];
	}

	public final short getHeight() {
		return (short) this.attributes[6];
	}

	public final Size getSize() {
		return new Size((short) this.attributes[5], (short) this.attributes[6]);
	}

	public final short getContentWidth() {
		return (short) this.attributes[23];
	}

	public final short getContentHeight() {
		return (short) this.attributes[24];
	}

	public final int getOffsetX() {
		return this.attributes[45];
	}

	public final int getOffsetY() {
		return this.attributes[46];
	}

	/** A new Rect of x, y, width and height (relative to the parent, without the offset). */
	public final Rect getBounds() {
		// A fresh Rect, unlike getScreenBounds, which fills the caller's.
		Rect r = new Rect();
		r.x = this.attributes[3];
		r.y = this.attributes[4];
		r.width = this.attributes[5];
		r.height = this.attributes[6];
		return r;
	}

	/**
	 * Fills r with this widget's position on the screen (its own and every ancestor's x, y plus
	 * offsets) and its width and height.
	 */
	public final void getScreenBounds(Rect r) {
		int x = 0;
		int y = 0;
		// Walks to the root; every level adds its own x, y and its own [45], [46], this widget
		// included. A widget at 10, 5 in a parent at 20, 30 with offset 0, -4 gives 30, 31.
		for (Widget w = this; w != null; w = w.parent) {
			x += w.attributes[3] + w.attributes[45];
			y += w.attributes[4] + w.attributes[46];
		}
		r.x = x;
		r.y = y;
		r.width = this.attributes[5];
		r.height = this.attributes[6];
	}

	/**
	 * Fills r with the content box inside margins and paddings, relative to the widget's top-left:
	 * a 100x40 widget with margins 2 and paddings 3 gives 5, 5, 90, 30.
	 */
	public final void getContentBounds(Rect r) {
		// Paddings are stored left, right, top, bottom, so y takes [21] and width takes [20].
		r.x = this.attributes[15] + this.attributes[19];
		r.y = this.attributes[16] + this.attributes[21];
		// Not clamped: margins and paddings wider than the widget give a negative width.
		r.width = this.attributes[5] - r.x - this.attributes[17] - this.attributes[20];
		r.height = this.attributes[6] - r.y - this.attributes[18] - this.attributes[22];
	}

	public final int getMarginLeft() {
		return this.attributes[15];
	}

	public final int getMarginTop() {
		return this.attributes[16];
	}

	public final int getMarginRight() {
		return this.attributes[17];
	}

	public final int getMarginBottom() {
		return this.attributes[18];
	}

	public final int getPaddingLeft() {
		return this.attributes[19];
	}

	public final int getPaddingRight() {
		return this.attributes[20];
	}

	public final int getPaddingTop() {
		return this.attributes[21];
	}

	public final int getPaddingBottom() {
		return this.attributes[22];
	}

	/** The border strips are the margins. */
	public final int getBorderLeft() {
		return this.attributes[15];
	}

	public final int getBorderTop() {
		return this.attributes[16];
	}

	public final int getBorderRight() {
		return this.attributes[17];
	}

	public final int getBorderBottom() {
		return this.attributes[18];
	}

	/** A layout places the widget; a changed size marks it for laying out again. */
	public final void setBounds(int x, int y, int width, int height) {
		// x and y are written without invalidating; only a size change marks the tree.
		this.attributes[3] = x;
		this.attributes[4] = y;
		setSize(width, height);
	}

	/**
	 * Stores width and height; a changed size marks the widget and its ancestors for laying out
	 * again (during a layout pass each group marks itself laid out after its children).
	 */
	public final void setSize(int width, int height) {
		// An equal size does nothing, so a layout that sets the same size keeps the tree laid out.
		if (this.attributes[5] != width || this.attributes[6] != height) {
			this.attributes[5] = width;
			this.attributes[6] = height;
			invalidate();
		}
	}

	/** Takes the size and has the tree laid out again. */
	public final void applySize(int width, int height) {
		setSize(width, height);
		// Invalidates again so the tree is laid out even when the size did not change.
		invalidate();
	}

	/**
	 * Sets the fixed content size ([23], [24]; -1 for none, so the size is measured or taken from
	 * width and height) and has the tree laid out again.
	 */
	public final void setContentSize(int width, int height) {
		this.attributes[23] = width;
		this.attributes[24] = height;
		invalidate();
	}

	/**
	 * The size a layout gives this widget: per axis the fixed content size, or else the current
	 * one. GroupElement asks its layout instead.
	 */
	public Size computeSize() {
		// Each axis falls back on its own: -1 in [23] keeps the current width even when [24] is
		// fixed.
		int width = this.attributes[23] != -1 ? this.attributes[23] : this.attributes[5];
		int height = this.attributes[24] != -1 ? this.attributes[24] : this.attributes[6];
		return new Size((short) width, (short) height);
	}

	public final Size getPreferredSize() {
		return computeSize();
	}

	/** Marks this widget and its ancestors for laying out again. */
	public final void invalidate() {
		// Clears [10] up the parent chain to the root, even where an ancestor is already cleared.
		for (Widget w = this; w != null; w = w.parent) {
			w.attributes[10] = 0;
		}
	}

	/** True while laid out, so a change must invalidate it. */
	public final boolean isLaidOut() {
		return this.attributes[10] != 0;
	}

	/** Marks the widget laid out; GroupElement lays out its children first. */
	public void refreshLayout() {
		// Only this widget: the base class has no children to lay out first.
		this.attributes[10] = 1;
	}

	/** A command is done while its tree is laid out. */
	public final boolean isDone() {
		// Reads the same slot as isLaidOut.
		return this.attributes[10] != 0;
	}

	/** Lays the tree out again where it was invalidated. */
	public final void update() {
		// refreshLayout is overridable, so a GroupElement lays out its children before itself.
		refreshLayout();
	}

	// ---- painting ----

	/** Draws the border painter's decoration, then the panel. */
	public void paint(Graphics g) {
		// Border first, so the panel draws over it.
		if (this.borderPainter != null) {
			this.borderPainter.paintBorders(g, this);
		}
		if (this.panel != null) {
			this.panel.paint(this, g);
		}
	}
}
