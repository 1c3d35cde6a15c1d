package unnamed;

/**
 * The world view's cursor and the history of states opened. `current` follows the player (the
 * position of AppState.current): it centres the view (Offset) on it while tracking, keeps the
 * first position entered, and tells the view whether it runs, takes taps and fires area triggers
 * (Scene.collector).
 */
public final class Navigator {

	public static Navigator current = new Navigator();
	/** The view is centred on every moveTo. */
	public static boolean tracking = true;
	/** Above 0 the world view takes no taps. */
	public static byte lockLevel;
	/** The tapped world point; -1, -1 when there is none. */
	public static int cursorX = -1;
	public static int cursorY = -1;
	/** Ids of the states opened, oldest first. */
	public static int[] history = new int[0];
	/** Index in history of the home state. */
	public static int homeIndex;

	/** The point the view follows: the current state's position (native 20484 centres on it again). */
	public Point anchor = new Point(0, 0);
	/** The first position entered (x, y), kept by native 20629; restore goes back to it, reset forgets it. */
	public int startX;
	public int startY;
	/** The panel that owns the view: the current state or the ScreenGroup holding it. */
	public Panel activeGroup;
	public boolean active = true;
	public boolean enabled = true;
	/** Moving panels fire Scene.collector's area triggers while this is set. */
	public boolean collecting = true;

	public static final void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	/** Adds a state opened to the history. */
	public static final void visit(int id) {
		// Each visit copies the whole array once; a state opened again is recorded again.
		int[] grown = new int[history.length + 1];
		System.arraycopy(history, 0, grown, 0, history.length);
		grown[history.length] = id;
		history = grown;
	}

	/** Follows world point x, y: the view is centred on it while tracking. */
	public final void moveTo(int x, int y) {
		this.anchor.x = x;
		this.anchor.y = y;
		if (tracking) {
			// Offset is the top-left world point, so half the canvas is taken off: x 500 on a 240
			// wide canvas gives Offset.x 380.
			Offset.x = x - ClientConfig.gameCanvas.getWidth() / 2;
			Offset.y = y - ClientConfig.gameCanvas.getHeight() / 2;
		}
	}

	/** Steps back from the last state opened to home. */
	public final int getStepsToHome() {
		// Example: 5 entries and homeIndex 1 give 3; an empty history or a home past the end gives
		// 0.
		return Math.max(0, history.length - 1 - homeIndex);
	}

	/** Makes the first history entry of state id the home; returns its index or -1. */
	public final int firstIndexFor(int id) {
		for (int i = 0; i < history.length; i++) {
			if (history[i] == id) {
				// The first match wins; when there is none, homeIndex keeps its value.
				homeIndex = i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Goes back to home: the history ends there, a step back from the current state leads home,
	 * and the view returns to the first position entered.
	 */
	public final void restore() {
		// Keeps entries 0 to homeIndex, so home ends the history: 5 entries and homeIndex 1 leave
		// 2.
		if (homeIndex < history.length - 1) {
			int[] kept = new int[homeIndex + 1];
			System.arraycopy(history, 0, kept, 0, kept.length);
			history = kept;
		}
		AppState.current.pending = AppState.current.home;
		moveTo(this.startX, this.startY);
	}

	/** Forgets the history, the cursor and the first position entered (the next entry seeds it again). */
	public final void reset() {
		// anchor and Offset are left as they are.
		history = new int[0];
		homeIndex = 0;
		setCursor(-1, -1);
		this.startX = 0;
		this.startY = 0;
	}

	/** Whether the view runs for a script whose lock level is below level. */
	public final boolean runsAt(int level) {
		// lockLevel is shared by every Navigator; a level equal to lockLevel does not run the
		// view.
		return this.enabled && this.active && lockLevel < level;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void activate() {
		this.active = true;
	}

	public final void deactivate() {
		this.active = false;
	}

	public final void pauseEvents() {
		this.collecting = false;
	}

	public final void collectEvents() {
		this.collecting = true;
	}
}
