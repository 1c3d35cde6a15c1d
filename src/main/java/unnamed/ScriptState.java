package unnamed;

/** The mode scripts set (native 20482). */
public final class ScriptState {
	/**
	 * Starts at 0 until a script sets it through native 20482.
	 */
	public static int mode;
}
