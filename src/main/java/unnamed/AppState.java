package unnamed;

/**
 * A state (map or screen) of the world view, with the player's place in it: `current` is the one
 * shown and its position is where the view follows (Navigator). A ScreenGroup of the same
 * subtype shows only while this state is current. `home` is where navigation returns; `pending`
 * is the state a step back leads to: the one shown before, or home once Navigator.restore ran.
 */
public final class AppState extends Panel {

	public static AppState current;

	public AppState pending;
	public AppState home;
	/** 0 free, 2 while a ScreenGroup holds the state as its main panel. */
	public int mode;

	public AppState(int id) {
		super(35, id);
	}

	/**
	 * Opens state id drawn as name; it keeps the home of the state shown before (or that state
	 * itself) and leads back to it. The id joins Navigator.history.
	 */
	public static final AppState open(int id, String name) {
		// open does not make the new state current.
		AppState state = new AppState(id);
		state.setName(name);
		// With no current state, the new one has neither home nor pending.
		if (current != null) {
			// home always names the first state of a chain: after A, then B, then C, C.home is A.
			state.home = current.home != null ? current.home : current;
			state.pending = current;
		}
		Navigator.visit(id);
		return state;
	}
}
