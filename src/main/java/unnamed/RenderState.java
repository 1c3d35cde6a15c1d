package unnamed;

/** The render level scripts set (native 20485). */
public final class RenderState {
	/**
	 * Static, so one level holds for the whole program; it starts at 0.
	 */
	public static int level;
}
