package unnamed;

/**
 * A state (map or screen) of the world view. `current` is the one shown; `home` is where
 * navigation returns; `pending` is the state navigation is heading for.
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

	/** Opens state id drawn as name; it keeps the home of the state shown before. */
	public static final AppState open(int id, String name) {
		AppState state = new AppState(id);
		state.setName(name);
		if (current != null) {
			state.home = current.home != null ? current.home : current;
		}
		Navigator.visit(id);
		return state;
	}
}
