package unnamed;

/**
 * Area triggers of the world view. When a watched panel (ids) moves into an area (areas: x, y,
 * width, height per area) the script function handler runs with the panel id and the area index;
 * inside[i] holds 1 while a watched panel is in area i.
 */
public final class Collider {

	private int[] ids;
	private int[] areas;
	private int[] inside;
	private int handler;
	private DebugLog vm;

	public Collider(int[] ids, int[] areas, int[] inside, int handler, DebugLog vm) {
		this.ids = ids;
		this.areas = areas;
		this.inside = inside;
		this.handler = handler;
		this.vm = vm;
	}

	/** Called once a frame after the panels moved, while Navigator.current collects events. */
	public final void update() {
		// While not collecting, the inside flags stay as they are, so an occupied area does not
		// fire again when collecting resumes.
		if (!Navigator.current.collecting) {
			return;
		}
		// Stops at whichever runs out first: inside or complete groups of four in areas.
		for (int i = 0; i < this.inside.length && i * 4 + 3 < this.areas.length; i++) {
			int ax = this.areas[i * 4];
			int ay = this.areas[i * 4 + 1];
			Panel in = null;
			for (int j = 0; j < ObjectRegistry.objects.size() && in == null; j++) {
				Panel p = (Panel) ObjectRegistry.objects.elementAt(j);
				// Right and bottom edges are exclusive; the first watched panel found in the area
				// wins.
				if (watches(p.id) && p.x >= ax && p.y >= ay && p.x < ax + this.areas[i * 4 + 2] && p.y < ay + this.areas[i * 4 + 3]) {
					in = p;
				}
			}
			// The handler fires only when an area goes from empty to occupied, and again only
			// after it has emptied.
			if (in == null) {
				this.inside[i] = 0;
			} else if (this.inside[i] == 0) {
				this.inside[i] = 1;
				this.vm.callFunction(this.handler, new int[] { in.id, i });
			}
		}
	}

	private boolean watches(int id) {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id) {
				return true;
			}
		}
		return false;
	}

	public final void reset() {
		for (int i = 0; i < this.inside.length; i++) {
			this.inside[i] = 0;
		}
	}
}
