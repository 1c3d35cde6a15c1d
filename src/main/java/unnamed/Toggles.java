package unnamed;

/** A switch scripts set and read (natives 20696, 20697). */
public final class Toggles {
	/**
	 * Starts false until a script sets it through native 20696.
	 */
	public static boolean enabled;
}
