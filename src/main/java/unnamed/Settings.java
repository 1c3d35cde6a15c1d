package unnamed;

/**
 * debugMode starts false until the cheat sequence toggles it.
 */
public final class Settings {
	/** Toggled by completing ClientConfig.cheatSequence (KeyState.pressKey). */
	public static boolean debugMode;
}
