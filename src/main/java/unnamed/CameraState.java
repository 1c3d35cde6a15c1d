package unnamed;

import java.util.Hashtable;

/**
 * Renderer's camera: the registry the border painters of new widgets come from
 * (Renderer.applyCamera); null gives none.
 */
public final class CameraState {
	public PainterRegistry registry;

	/** The widget made later with this id gets borders, background and image painted. */
	public final void paintBorders(int id) {
		// The registry is made on the first call; repeating an id puts a new painter in its place.
		if (registry == null) {
			registry = new PainterRegistry();
			registry.painters = new Hashtable();
		}
		registry.painters.put(new Integer(id), new BorderPainter());
	}
}
