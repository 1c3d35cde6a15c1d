package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A game object of the world view: a position, a sprite, child panels and the values scripts
 * keep on it. Every panel registers in ObjectRegistry when it is made and leaves through
 * ObjectRegistry.removeObject.
 */
public class Panel implements Effect, ValueListener {

	/** Side of a map tile in world units (tileX, tileY). */
	public static final int TILE_SIZE = 16;

	public int typeId;
	public int subTypeId;
	public int id;
	public byte kind;
	public int x;
	public int y;
	public int tileX;
	public int tileY;
	public int layer;
	public int depth;
	public int zOrder;
	public int tag;
	public int weight;
	public int rank;
	public int status;
	public int flag;
	public int extra;
	public int level;
	public int minValue;
	public int maxValue;
	public int group;
	public byte alignment;
	public int preferredWidth;
	public int width;
	public Object userData;
	public int userFlags;
	public String[] labels;
	public int[] frameData;
	public int index;
	public int mask;
	public boolean active;
	public boolean visible;
	public boolean removed;
	public boolean dirty;
	public boolean followed;
	public Panel parent;
	public PanelGroup container;
	public Vector children;
	public FocusedPanel focusOwner;
	public Panel focusTarget;
	/** The script VM that made the panel; it runs the panel's callbacks. */
	public DebugLog controller;
	public AnimatedSprite sprite;
	public String name;
	public PathMover mover;
	private Hashtable effects;
	private int lockedIndex;
	private int[] bounds;

	public Panel(int type, int subTypeOrId) {
		this.typeId = type;
		this.subTypeId = subTypeOrId;
		// id and subTypeId start equal; kind is the type cut to a byte, so types above 127 wrap.
		this.id = subTypeOrId;
		this.kind = (byte) type;
		this.children = new Vector();
		this.effects = new Hashtable();
		this.mover = new PathMover();
		this.mover.owner = this;
		this.lockedIndex = -1;
		this.bounds = new int[4];
		this.dirty = true;
		this.visible = true;
		// The panel registers before a subclass constructor body runs and before create sets its
		// position and layer.
		ObjectRegistry.register(this);
	}

	/** Makes the panel class of the type (35 ScreenGroup, 33 FocusedPanel, 2 DataChunk) at x, y on a layer. */
	public static final Panel create(int type, int subTypeOrId, int x, int y, int layer) {
		Panel panel;
		switch (type) {
			case 35:
				panel = new ScreenGroup(subTypeOrId);
				break;
			case 33:
				panel = new FocusedPanel(subTypeOrId);
				break;
			case 2:
				panel = new DataChunk(subTypeOrId);
				break;
			default:
				panel = new Panel(type, subTypeOrId);
				break;
		}
		panel.setPosition(x, y);
		// addChild(child) reads layer, so set it before adding the panel to a parent.
		panel.layer = layer;
		return panel;
	}

	/** The script VM that made the panel runs its callbacks (natives 20497, 22169). */
	public final Panel setController(DebugLog vm) {
		this.controller = vm;
		return this;
	}

	public final AnimatedSprite getSprite() {
		return this.sprite;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Shows the panel as the Layout of that name. The sprite exists once the Layout is read: at
	 * once when the file is cached, else when it arrives (onLoaded).
	 */
	public void setName(String name) {
		if (this.sprite != null) {
			// The old hold is released before the name changes.
			this.sprite.release(this);
			this.sprite = null;
		}
		this.name = name;
		// register may call onLoaded before it returns, so sprite is null and name set beforehand.
		Resources.register(this, name);
	}

	/** Resources hands over the Layout named by setName. */
	public void onLoaded(String key, Object value) {
		// A Layout for a name replaced since is ignored.
		if (!key.equals(this.name)) {
			return;
		}
		this.sprite = new AnimatedSprite(key);
		this.sprite.frames = (Layout) value;
		this.sprite.playing = true;
		// Starts at the current index, so a moveTo made before the Layout arrived shows.
		this.sprite.start(this.index, 0, 0, null, null);
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public final void setFocusOwner(FocusedPanel owner) {
		if (this.focusOwner != null) {
			this.focusOwner.focusTarget = null;
		}
		this.focusOwner = owner;
		if (owner != null) {
			owner.focusTarget = this;
		}
	}

	/** Adds child on its layer: a ScreenGroup shows it in that layer slot of its sprite. */
	public final void addChild(Panel child) {
		addChild(child, child.layer);
	}

	/** Appends child; layer is the slot subclasses show it in. */
	public void addChild(Panel child, int layer) {
		this.children.addElement(child);
		child.parent = this;
		child.depth = this.depth + 1;
	}

	public void removeChild(Panel child) {
		this.children.removeElement(child);
		child.parent = null;
		child.depth = 0;
	}

	/** Queues a script event about this panel in ScriptEventQueue: an int array { panel id, value } in a VM slot. */
	public final void sendEvent(int key, Integer value) {
		// The flag true makes ScriptEventQueue free the VM slot after the event is handed on.
		ScriptEventQueue.enqueue(key, ScriptVm.allocateIn(null, new int[] { this.id, value.intValue() }), true);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		// Division truncates toward zero: x 35 is tile 2, and x -5 is tile 0 like x 5.
		this.tileX = x / TILE_SIZE;
		this.tileY = y / TILE_SIZE;
		this.dirty = true;
		// Only the current state's moves reach the navigator and the view.
		if (this == AppState.current) {
			Navigator.current.moveTo(x, y);
		}
	}

	/**
	 * Shows animation index, moving or standing. A locked index stays shown unless force is set.
	 */
	public final void moveTo(int index, boolean moving, boolean force) {
		if (this.lockedIndex >= 0 && !force) {
			index = this.lockedIndex;
		}
		this.index = index;
		this.status = moving ? 1 : 0;
		if (this.sprite != null) {
			this.sprite.start(index, moving ? 0 : 1, 0, null, null);
		}
	}

	public final void lock(int index) {
		this.lockedIndex = index;
	}

	public final void unlock(int index) {
		// Unlocking with another index leaves the lock in place.
		if (this.lockedIndex == index) {
			this.lockedIndex = -1;
		}
	}

	/** Shows animation index of the sprite as the panel's standing look, past any lock. */
	public final void select(int index) {
		moveTo(index, false, true);
	}

	/** Plays the Layout of that name once over the panel; nothing while its file is still asked for. */
	public final void applyEffect(String name) {
		Layout layout = Resources.load(name);
		// The missing file is asked for, but the effect is not played when it arrives; it takes
		// another call.
		if (layout == null) {
			return;
		}
		AnimatedSprite effect = new AnimatedSprite(name);
		effect.frames = layout;
		effect.playing = true;
		effect.start(0, 1, 0, null, null);
		this.effects.put(name, effect);
	}

	public final AnimatedSprite findEffect(String name) {
		return (AnimatedSprite) this.effects.get(name);
	}

	public void update() {
		if (this.mover.moving) {
			this.mover.step();
		}
		advance();
		Enumeration keys = this.effects.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			AnimatedSprite effect = (AnimatedSprite) this.effects.get(key);
			effect.advance();
			if (effect.finished) {
				this.effects.remove(key);
			}
		}
	}

	/** One animation step. */
	public void advance() {
		if (this.sprite != null) {
			this.sprite.advance();
		}
	}

	/** Fills array with the world bounds x, y, width, height. */
	public int[] writeBounds(int[] array) {
		array[0] = this.x;
		array[1] = this.y;
		// Without a sprite the size is 0, so contains is always false.
		array[2] = 0;
		array[3] = 0;
		if (this.sprite != null) {
			int[] r = this.sprite.getBounds();
			array[0] += r[0];
			array[1] += r[1];
			array[2] = r[2];
			array[3] = r[3];
		}
		return array;
	}

	public final boolean contains(int px, int py) {
		int[] r = writeBounds(this.bounds);
		return px >= r[0] && py >= r[1] && px < r[0] + r[2] && py < r[1] + r[3];
	}

	/** Paints the panel when it is active and visible; viewX, viewY is the world point at the screen's corner. */
	public void paintIfActive(Graphics g, int viewX, int viewY) {
		if (this.active && this.visible) {
			paint(g, viewX, viewY);
		}
	}

	public void paint(Graphics g, int viewX, int viewY) {
		// World to screen: x 500 with viewX 380 is drawn at 120.
		draw(g, this.x - viewX, this.y - viewY, true);
	}

	/** Draws the sprite and its effects at screen x, y; withChildren also paints the child panels. */
	public final void draw(Graphics g, int x, int y, boolean withChildren) {
		if (this.sprite != null) {
			this.sprite.paintAt(g, x, y);
		}
		Enumeration e = this.effects.elements();
		while (e.hasMoreElements()) {
			((AnimatedSprite) e.nextElement()).paintAt(g, x, y);
		}
		if (withChildren) {
			// Children hold world positions; the view point given keeps their offset from this
			// panel: a parent at world 500 drawn at 120 draws a child at world 510 at 130.
			int size = this.children.size();
			for (int i = 0; i < size; i++) {
				((Panel) this.children.elementAt(i)).paintIfActive(g, this.x - x, this.y - y);
			}
		}
	}

	/** Drawn in a layer slot of another panel's sprite. */
	public final void render(Graphics g, int x, int y, boolean withChildren) {
		draw(g, x, y, withChildren);
	}

	/** Grows the rectangle rect (x, y, width, height, relative to the slot) to cover the sprite. */
	public final void transform(int[] rect) {
		if (this.sprite == null) {
			return;
		}
		int[] r = this.sprite.getBounds();
		// right and bottom use the old rect[0] and rect[1], so they come first. Rect 0, 0, 10, 10
		// and sprite -5, 2, 20, 4 give -5, 0, 20, 10.
		int right = Math.max(rect[0] + rect[2], r[0] + r[2]);
		int bottom = Math.max(rect[1] + rect[3], r[1] + r[3]);
		rect[0] = Math.min(rect[0], r[0]);
		rect[1] = Math.min(rect[1], r[1]);
		rect[2] = right - rect[0];
		rect[3] = bottom - rect[1];
	}

	/** An active panel takes the key; subclasses react to it. */
	public boolean handleKeyEvent(int code, boolean keyDown, boolean repeat) {
		return this.active;
	}

	public void relayout() {
		this.dirty = true;
	}

	public final Object getOwner() {
		return this.controller == null ? null : this.controller.screen;
	}

	public final void stop() {
		this.mover.moving = false;
		this.active = false;
	}

	public final boolean shouldRemove() {
		return this.removed;
	}

	/** Removal hook of ObjectRegistry.removeObject. */
	public void dispose() {
		this.removed = true;
		int size = this.children.size();
		// Children only lose their parent link; they are not disposed here.
		for (int i = 0; i < size; i++) {
			((Panel) this.children.elementAt(i)).parent = null;
		}
		this.children.removeAllElements();
		this.effects.clear();
		if (this.sprite != null) {
			this.sprite.release(this);
			this.sprite = null;
		}
	}
}
