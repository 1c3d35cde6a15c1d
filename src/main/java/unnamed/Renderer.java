/*
 * Holds the single rendering context: the current Graphics and font, two event queues, a camera
 * whose registry supplies border painters, and view coordinates. drawNode gives a widget the next
 * depth from a counter, registers it with the script and applies its border painter. removeNode
 * undoes this recursively, children first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Renderer {
	private SerialCounter depthCounter = new SerialCounter();
	public Graphics graphics;
	public EventQueue mainLayer;
	public EventQueue overlay;
	private Font font;
	public CameraState camera = new CameraState();
	public static Renderer instance = null;
	private Point offset = new Point(0, 0);
	public Point viewPoint = new Point(0, 0);

	/**
	 * Created on the first call, so every later caller shares the same queues and camera.
	 */
	public static final Renderer getInstance() {
		if (instance == null)
			instance = new Renderer();
		return instance;
	}

	private Renderer() {
		offset.x = 0;
		offset.y = 0;
		viewPoint.x = 0;
		viewPoint.y = 0;
		graphics = null;
		depthCounter = new SerialCounter();
		mainLayer = new EventQueue();
		overlay = new EventQueue();
		camera = new CameraState();
	}

	public final void drawNode(ScriptInstance script, Widget widget) {
		widget.setDepth(currentDepth());
		script.registerObject(widget);
		applyCamera(widget);
	}

	public final void removeNode(ScriptInstance script, Widget widget) {
		if (widget.isContainer()) {
			GroupElement group = (GroupElement) widget;
			// each removed child detaches itself, so the first child is taken until none is left
			while (0 < group.getChildCount()) {
				Widget child = group.getChild(0);
				removeNode(script, child);
				// A child that the recursive call did not detach, because it had no parent link,
				// is taken out here so the loop can end.
				if (child.parent == null) {
					group.removeChild(child);
				}
			}
		}
		widget.onRemove();
		ItemCollector collector;
		if ((collector = widget.getCollector()) != null) {
			if (collector.pressedItem == widget) {
				collector.pressedItem = null;
			}
			collector.reset();
		}
		GroupElement parent;
		if ((parent = widget.parent) != null) {
			parent.removeChild(widget);
		}
		script.removeObject(widget);
	}

	public final Widget getNode(ScriptInstance script, int index) {
		return script.findObject(index);
	}

	public final void setGraphics(Graphics g) {
		if (this.graphics == g) {
			return;
		}
		graphics = g;
		// A new Graphics object does not carry the font over, so the font is set again.
		if (font != null) {
			graphics.setFont(font);
		}
	}

	public final void applyCamera(Widget widget) {
		PainterRegistry registry;
		if ((registry = camera.registry) != null) {
			widget.setBorderPainter(registry.get(widget.getId()));
		}
	}

	private int currentDepth() {
		return depthCounter.next();
	}

	public final void setViewport(TouchInput input) {
		Point point = input.point;
		// The previous view point becomes the origin before the input's point replaces it.
		setOrigin(viewPoint.x, viewPoint.y);
		setViewPoint(point.x, point.y);
	}

	public final void setOrigin(int x, int y) {
		offset.x = x;
		offset.y = y;
	}

	public final void setViewPoint(int x, int y) {
		viewPoint.x = x;
		viewPoint.y = y;
	}
}
